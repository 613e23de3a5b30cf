package viewmodel.cell;

import model.dumbstruck.Elicitation;
import model.dumbstruck.Reaction;

/**
 * Captures text, Elicitation and Reaction but no view model, then calls the static
 * _lambda$onShareButtonClicked$540. The String cannot change after capture, and the other two are
 * stored as given.
 */
final class FeedViewModel$$Lambda$34 implements Runnable {
    private final String arg$1;
    private final Elicitation arg$2;
    private final Reaction arg$3;

    private FeedViewModel$$Lambda$34(String text, Elicitation elicitation, Reaction reaction) {
        this.arg$1 = text;
        this.arg$2 = elicitation;
        this.arg$3 = reaction;
    }

    private static Runnable create(String text, Elicitation elicitation, Reaction reaction) {
        return new FeedViewModel$$Lambda$34(text, elicitation, reaction);
    }

    public static Runnable of(String text, Elicitation elicitation, Reaction reaction) {
        return new FeedViewModel$$Lambda$34(text, elicitation, reaction);
    }

    @Override
    public void run() {
        FeedViewModel._lambda$onShareButtonClicked$540(this.arg$1, this.arg$2, this.arg$3);
    }
}

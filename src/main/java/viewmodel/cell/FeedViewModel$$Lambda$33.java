package viewmodel.cell;

import model.dumbstruck.Elicitation;
import model.dumbstruck.Reaction;

/**
 * Holds no view model, only the text, Elicitation and Reaction passed in. run calls the static
 * _lambda$onShareButtonClicked$539 with exactly those three references.
 */
final class FeedViewModel$$Lambda$33 implements Runnable {
    private final String arg$1;
    private final Elicitation arg$2;
    private final Reaction arg$3;

    private FeedViewModel$$Lambda$33(String text, Elicitation elicitation, Reaction reaction) {
        this.arg$1 = text;
        this.arg$2 = elicitation;
        this.arg$3 = reaction;
    }

    private static Runnable create(String text, Elicitation elicitation, Reaction reaction) {
        return new FeedViewModel$$Lambda$33(text, elicitation, reaction);
    }

    public static Runnable of(String text, Elicitation elicitation, Reaction reaction) {
        return new FeedViewModel$$Lambda$33(text, elicitation, reaction);
    }

    @Override
    public void run() {
        FeedViewModel._lambda$onShareButtonClicked$539(this.arg$1, this.arg$2, this.arg$3);
    }
}

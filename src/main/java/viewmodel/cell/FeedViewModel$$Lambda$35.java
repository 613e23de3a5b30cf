package viewmodel.cell;

import model.dumbstruck.Elicitation;
import model.dumbstruck.Reaction;

/**
 * Only the Elicitation and Reaction are captured. run passes them to the static
 * _lambda$onShareButtonClicked$541, so no view model is kept reachable.
 */
final class FeedViewModel$$Lambda$35 implements Runnable {
    private final Elicitation arg$1;
    private final Reaction arg$2;

    private FeedViewModel$$Lambda$35(Elicitation elicitation, Reaction reaction) {
        this.arg$1 = elicitation;
        this.arg$2 = reaction;
    }

    private static Runnable create(Elicitation elicitation, Reaction reaction) {
        return new FeedViewModel$$Lambda$35(elicitation, reaction);
    }

    public static Runnable of(Elicitation elicitation, Reaction reaction) {
        return new FeedViewModel$$Lambda$35(elicitation, reaction);
    }

    @Override
    public void run() {
        FeedViewModel._lambda$onShareButtonClicked$541(this.arg$1, this.arg$2);
    }
}

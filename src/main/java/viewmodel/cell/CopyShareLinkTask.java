package viewmodel.cell;

import model.dumbstruck.Elicitation;
import model.dumbstruck.Reaction;

/**
 * Only the Elicitation and Reaction are captured. run passes them to the static
 * copyShareLinkToClipboard, so no view model is kept reachable.
 */
final class CopyShareLinkTask implements Runnable {
    private final Elicitation elicitation;
    private final Reaction reaction;

    private CopyShareLinkTask(Elicitation elicitation, Reaction reaction) {
        this.elicitation = elicitation;
        this.reaction = reaction;
    }

    private static Runnable create(Elicitation elicitation, Reaction reaction) {
        return new CopyShareLinkTask(elicitation, reaction);
    }

    public static Runnable of(Elicitation elicitation, Reaction reaction) {
        return new CopyShareLinkTask(elicitation, reaction);
    }

    @Override
    public void run() {
        FeedViewModel.copyShareLinkToClipboard(this.elicitation, this.reaction);
    }
}

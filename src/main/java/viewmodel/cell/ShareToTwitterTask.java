package viewmodel.cell;

import model.dumbstruck.Elicitation;
import model.dumbstruck.Reaction;

/**
 * Captures text, Elicitation and Reaction but no view model, then calls the static
 * shareToTwitter. The String cannot change after capture, and the other two are
 * stored as given.
 */
final class ShareToTwitterTask implements Runnable {
    private final String supplement;
    private final Elicitation elicitation;
    private final Reaction reaction;

    private ShareToTwitterTask(String text, Elicitation elicitation, Reaction reaction) {
        this.supplement = text;
        this.elicitation = elicitation;
        this.reaction = reaction;
    }

    private static Runnable create(String text, Elicitation elicitation, Reaction reaction) {
        return new ShareToTwitterTask(text, elicitation, reaction);
    }

    public static Runnable of(String text, Elicitation elicitation, Reaction reaction) {
        return new ShareToTwitterTask(text, elicitation, reaction);
    }

    @Override
    public void run() {
        FeedViewModel.shareToTwitter(this.supplement, this.elicitation, this.reaction);
    }
}

package viewmodel.cell;

import model.dumbstruck.Elicitation;
import model.dumbstruck.Reaction;

/**
 * Holds no view model, only the text, Elicitation and Reaction passed in. run calls the static
 * shareToFacebook with exactly those three references.
 */
final class ShareToFacebookTask implements Runnable {
    private final String supplement;
    private final Elicitation elicitation;
    private final Reaction reaction;

    private ShareToFacebookTask(String text, Elicitation elicitation, Reaction reaction) {
        this.supplement = text;
        this.elicitation = elicitation;
        this.reaction = reaction;
    }

    private static Runnable create(String text, Elicitation elicitation, Reaction reaction) {
        return new ShareToFacebookTask(text, elicitation, reaction);
    }

    public static Runnable of(String text, Elicitation elicitation, Reaction reaction) {
        return new ShareToFacebookTask(text, elicitation, reaction);
    }

    @Override
    public void run() {
        FeedViewModel.shareToFacebook(this.supplement, this.elicitation, this.reaction);
    }
}

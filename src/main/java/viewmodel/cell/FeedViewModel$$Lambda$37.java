package viewmodel.cell;

import model.dumbstruck.Elicitation;

/**
 * The Elicitation reference is fixed when the factory is called. Running later passes that same
 * object to _lambda$onMoreButtonClicked$546 on the captured view model.
 */
final class FeedViewModel$$Lambda$37 implements Runnable {
    private final FeedViewModel arg$1;
    private final Elicitation arg$2;

    private FeedViewModel$$Lambda$37(FeedViewModel feedViewModel, Elicitation elicitation) {
        this.arg$1 = feedViewModel;
        this.arg$2 = elicitation;
    }

    private static Runnable create(FeedViewModel feedViewModel, Elicitation elicitation) {
        return new FeedViewModel$$Lambda$37(feedViewModel, elicitation);
    }

    public static Runnable of(FeedViewModel feedViewModel, Elicitation elicitation) {
        return new FeedViewModel$$Lambda$37(feedViewModel, elicitation);
    }

    @Override
    public void run() {
        this.arg$1._lambda$onMoreButtonClicked$546(this.arg$2);
    }
}

package viewmodel.cell;

import model.dumbstruck.Elicitation;

/**
 * The Elicitation reference and the long are stored at construction, the long by value. Each run
 * passes exactly those to _lambda$setElicitation$531, even if the caller's variables changed.
 */
final class FeedViewModel$$Lambda$26 implements Runnable {
    private final FeedViewModel arg$1;
    private final Elicitation arg$2;
    private final long arg$3;

    private FeedViewModel$$Lambda$26(FeedViewModel feedViewModel, Elicitation elicitation, long longValue) {
        this.arg$1 = feedViewModel;
        this.arg$2 = elicitation;
        this.arg$3 = longValue;
    }

    private static Runnable create(FeedViewModel feedViewModel, Elicitation elicitation, long longValue) {
        return new FeedViewModel$$Lambda$26(feedViewModel, elicitation, longValue);
    }

    public static Runnable of(FeedViewModel feedViewModel, Elicitation elicitation, long longValue) {
        return new FeedViewModel$$Lambda$26(feedViewModel, elicitation, longValue);
    }

    @Override
    public void run() {
        this.arg$1._lambda$setElicitation$531(this.arg$2, this.arg$3);
    }
}

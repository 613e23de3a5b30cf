package viewmodel.cell;

/**
 * Each run calls _lambda$onReactionsChanged$535 on the captured view model. Nothing else is
 * captured, so no per-event data travels.
 */
final class FeedViewModel$$Lambda$30 implements Runnable {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$30(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$30(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$30(feedViewModel);
    }

    @Override
    public void run() {
        this.arg$1._lambda$onReactionsChanged$535();
    }
}

package viewmodel.cell;

/**
 * Each run calls _lambda$onMyLikedReactionsChanged$530. The view model stays reachable until this
 * Runnable itself is released.
 */
final class FeedViewModel$$Lambda$25 implements Runnable {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$25(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$25(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$25(feedViewModel);
    }

    @Override
    public void run() {
        this.arg$1._lambda$onMyLikedReactionsChanged$530();
    }
}

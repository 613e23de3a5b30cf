package viewmodel.cell;

/**
 * Runnable that calls _lambda$onMyReactionsChanged$529 on the captured view model each time it
 * runs. It takes no arguments.
 */
final class FeedViewModel$$Lambda$24 implements Runnable {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$24(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$24(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$24(feedViewModel);
    }

    @Override
    public void run() {
        this.arg$1._lambda$onMyReactionsChanged$529();
    }
}

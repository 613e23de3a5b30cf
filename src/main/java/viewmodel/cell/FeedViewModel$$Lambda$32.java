package viewmodel.cell;

/**
 * Calls _lambda$onReactButtonClicked$538 each time it runs, always on the single view model given
 * to the factory.
 */
final class FeedViewModel$$Lambda$32 implements Runnable {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$32(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$32(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$32(feedViewModel);
    }

    @Override
    public void run() {
        this.arg$1._lambda$onReactButtonClicked$538();
    }
}

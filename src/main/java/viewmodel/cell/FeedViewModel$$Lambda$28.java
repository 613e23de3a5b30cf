package viewmodel.cell;

/**
 * Runnable form of _lambda$onReactionPagePropertyChanged$533, so the call can run later against
 * the same view model.
 */
final class FeedViewModel$$Lambda$28 implements Runnable {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$28(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$28(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$28(feedViewModel);
    }

    @Override
    public void run() {
        this.arg$1._lambda$onReactionPagePropertyChanged$533();
    }
}

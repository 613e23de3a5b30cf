package viewmodel.cell;

/**
 * Captures only the view model. Every run invokes
 * _lambda$onReactionPlayerStatusPropertyChanged$534 with no state of its own.
 */
final class FeedViewModel$$Lambda$29 implements Runnable {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$29(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$29(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$29(feedViewModel);
    }

    @Override
    public void run() {
        this.arg$1._lambda$onReactionPlayerStatusPropertyChanged$534();
    }
}

package viewmodel.cell;

/**
 * Runnable bound to one FeedViewModel. It calls that model's _lambda$onAttached$562, and each
 * factory call builds a new instance.
 */
final class FeedViewModel$$Lambda$49 implements Runnable {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$49(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$49(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$49(feedViewModel);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.arg$1._lambda$onAttached$562();
    }
}

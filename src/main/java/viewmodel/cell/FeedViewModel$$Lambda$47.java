package viewmodel.cell;

/**
 * Runnable bound to one FeedViewModel. It calls that model's _lambda$showRecorder$559, and each
 * factory call builds a new instance.
 */
final class FeedViewModel$$Lambda$47 implements Runnable {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$47(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$47(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$47(feedViewModel);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.arg$1._lambda$showRecorder$559();
    }
}

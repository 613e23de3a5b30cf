package viewmodel.cell;

/**
 * Runnable bound to one FeedViewModel. It calls that model's _lambda$null$555, and each factory
 * call builds a new instance.
 */
final class FeedViewModel$$Lambda$51 implements Runnable {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$51(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$51(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$51(feedViewModel);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.arg$1._lambda$null$555();
    }
}

package viewmodel.cell;

/**
 * Runnable bound to one FeedViewModel. It calls onSelectedStateChanged on it, and each factory
 * call builds a new instance.
 */
final class FeedViewModel$$Lambda$59 implements Runnable {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$59(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$59(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$59(feedViewModel);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.arg$1.onSelectedStateChanged();
    }
}

package viewmodel.cell;

/**
 * Runnable bound to one FeedViewModel. Running it calls closePopup on that model, and each factory
 * call builds a new instance.
 */
final class FeedViewModel$$Lambda$56 implements Runnable {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$56(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$56(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$56(feedViewModel);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.arg$1.closePopup();
    }
}

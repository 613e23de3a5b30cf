package viewmodel.cell;

/**
 * Runnable bound to one FeedViewModel. It calls that model's
 * _lambda$onRevealOverlayIconClicked$556, and each factory call builds a new instance.
 */
final class FeedViewModel$$Lambda$44 implements Runnable {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$44(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$44(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$44(feedViewModel);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.arg$1._lambda$onRevealOverlayIconClicked$556();
    }
}

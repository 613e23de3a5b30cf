package viewmodel.cell;

/**
 * Runnable bound to one FeedViewModel. It calls that model's _lambda$logReactionAnalytics$561, and
 * each factory call builds a fresh instance.
 */
final class FeedViewModel$$Lambda$48 implements Runnable {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$48(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$48(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$48(feedViewModel);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.arg$1._lambda$logReactionAnalytics$561();
    }
}

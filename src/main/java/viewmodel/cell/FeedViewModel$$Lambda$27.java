package viewmodel.cell;

/**
 * Calls _lambda$applyElicitation$532 on the captured view model. Running it repeatedly repeats
 * that call each time.
 */
final class FeedViewModel$$Lambda$27 implements Runnable {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$27(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$27(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$27(feedViewModel);
    }

    @Override
    public void run() {
        this.arg$1._lambda$applyElicitation$532();
    }
}

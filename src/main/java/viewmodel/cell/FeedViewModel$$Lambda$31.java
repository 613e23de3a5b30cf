package viewmodel.cell;

/**
 * Runs _lambda$closePopup$536 on the captured view model. The Runnable holds that reference until
 * it is dropped.
 */
final class FeedViewModel$$Lambda$31 implements Runnable {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$31(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$31(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$31(feedViewModel);
    }

    @Override
    public void run() {
        this.arg$1._lambda$closePopup$536();
    }
}

package viewmodel.cell;

final class FeedViewModel$$Lambda$40 implements Runnable {
    /**
     * Captures nothing, so every of call returns this one shared instance.
     */
    private static final FeedViewModel$$Lambda$40 instance = new FeedViewModel$$Lambda$40();

    private FeedViewModel$$Lambda$40() {
    }

    public static Runnable of() {
        return instance;
    }

    @Override // java.lang.Runnable
    public void run() {
        FeedViewModel._lambda$onMoreButtonClicked$551();
    }
}

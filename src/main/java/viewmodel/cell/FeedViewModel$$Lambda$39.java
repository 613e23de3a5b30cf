package viewmodel.cell;

final class FeedViewModel$$Lambda$39 implements Runnable {
    /**
     * Captures nothing, so every of call returns this one shared instance.
     */
    private static final FeedViewModel$$Lambda$39 instance = new FeedViewModel$$Lambda$39();

    private FeedViewModel$$Lambda$39() {
    }

    public static Runnable of() {
        return instance;
    }

    @Override // java.lang.Runnable
    public void run() {
        FeedViewModel._lambda$onMoreButtonClicked$550();
    }
}

package viewmodel.cell;

/**
 * Runnable bound to one FeedViewModel. It calls that model's flushReactionAnalytics, and
 * each factory call builds a fresh instance.
 */
final class FlushReactionAnalyticsTask implements Runnable {
    private final FeedViewModel viewModel;

    private FlushReactionAnalyticsTask(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new FlushReactionAnalyticsTask(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new FlushReactionAnalyticsTask(feedViewModel);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.viewModel.flushReactionAnalytics();
    }
}

package viewmodel.cell;

/**
 * Runnable bound to one FeedViewModel. It calls that model's showIdleRecorder, and each
 * factory call builds a new instance.
 */
final class ShowIdleRecorderTask implements Runnable {
    private final FeedViewModel viewModel;

    private ShowIdleRecorderTask(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new ShowIdleRecorderTask(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new ShowIdleRecorderTask(feedViewModel);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.viewModel.showIdleRecorder();
    }
}

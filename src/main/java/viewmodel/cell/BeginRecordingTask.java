package viewmodel.cell;

/**
 * Runnable bound to one FeedViewModel. It calls that model's beginRecording, and each
 * factory call builds a new instance.
 */
final class BeginRecordingTask implements Runnable {
    private final FeedViewModel viewModel;

    private BeginRecordingTask(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new BeginRecordingTask(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new BeginRecordingTask(feedViewModel);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.viewModel.beginRecording();
    }
}

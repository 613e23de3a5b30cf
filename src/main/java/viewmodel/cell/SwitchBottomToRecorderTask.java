package viewmodel.cell;

/**
 * Runnable bound to one FeedViewModel. It calls that model's switchBottomToRecorder, and each factory
 * call builds a new instance.
 */
final class SwitchBottomToRecorderTask implements Runnable {
    private final FeedViewModel viewModel;

    private SwitchBottomToRecorderTask(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new SwitchBottomToRecorderTask(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new SwitchBottomToRecorderTask(feedViewModel);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.viewModel.switchBottomToRecorder();
    }
}

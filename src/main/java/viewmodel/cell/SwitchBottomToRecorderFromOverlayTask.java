package viewmodel.cell;

/**
 * Runnable bound to one FeedViewModel. It calls that model's switchBottomToRecorderFromOverlay, and each factory
 * call builds a new instance.
 */
final class SwitchBottomToRecorderFromOverlayTask implements Runnable {
    private final FeedViewModel viewModel;

    private SwitchBottomToRecorderFromOverlayTask(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new SwitchBottomToRecorderFromOverlayTask(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new SwitchBottomToRecorderFromOverlayTask(feedViewModel);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.viewModel.switchBottomToRecorderFromOverlay();
    }
}

package viewmodel.cell;

/**
 * Runnable bound to one FeedViewModel. It calls that model's
 * openPopupToReactFromOverlay, and each factory call builds a new instance.
 */
final class OpenPopupToReactFromOverlayTask implements Runnable {
    private final FeedViewModel viewModel;

    private OpenPopupToReactFromOverlayTask(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new OpenPopupToReactFromOverlayTask(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new OpenPopupToReactFromOverlayTask(feedViewModel);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.viewModel.openPopupToReactFromOverlay();
    }
}

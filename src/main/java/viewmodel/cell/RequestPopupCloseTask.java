package viewmodel.cell;

/**
 * Runs requestPopupClose on the captured view model. The Runnable holds that reference until
 * it is dropped.
 */
final class RequestPopupCloseTask implements Runnable {
    private final FeedViewModel viewModel;

    private RequestPopupCloseTask(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new RequestPopupCloseTask(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new RequestPopupCloseTask(feedViewModel);
    }

    @Override
    public void run() {
        this.viewModel.requestPopupClose();
    }
}

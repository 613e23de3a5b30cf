/*
 * Wraps one FeedViewModel as a Runnable whose run calls that model's closePopup, so closing the
 * popup can be handed to any code that expects a plain Runnable.
 */
package viewmodel.cell;

final class ClosePopupTask implements Runnable {
    private final FeedViewModel viewModel;

    private ClosePopupTask(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new ClosePopupTask(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new ClosePopupTask(feedViewModel);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.viewModel.closePopup();
    }
}

package viewmodel.cell;

import service.Menu;

/**
 * Menu dismiss listener. Each dismissal calls markShareMenuClosed on the captured
 * view model, with no dismissal details passed.
 */
final class ShareMenuDismissListener implements Menu.OnDismissListener {
    private final FeedViewModel viewModel;

    private ShareMenuDismissListener(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static Menu.OnDismissListener create(FeedViewModel feedViewModel) {
        return new ShareMenuDismissListener(feedViewModel);
    }

    public static Menu.OnDismissListener of(FeedViewModel feedViewModel) {
        return new ShareMenuDismissListener(feedViewModel);
    }

    @Override
    public void onDismiss() {
        this.viewModel.markShareMenuClosed();
    }
}

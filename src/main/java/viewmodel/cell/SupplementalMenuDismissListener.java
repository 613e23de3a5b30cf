package viewmodel.cell;

import service.Menu;

/**
 * Menu dismiss listener bound to one FeedViewModel. On dismissal it calls that model's
 * markSupplementalMenuClosed, and each factory call builds a new listener.
 */
final class SupplementalMenuDismissListener implements Menu.OnDismissListener {
    private final FeedViewModel viewModel;

    private SupplementalMenuDismissListener(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static Menu.OnDismissListener create(FeedViewModel feedViewModel) {
        return new SupplementalMenuDismissListener(feedViewModel);
    }

    public static Menu.OnDismissListener of(FeedViewModel feedViewModel) {
        return new SupplementalMenuDismissListener(feedViewModel);
    }

    @Override // service.Menu.OnDismissListener
    public void onDismiss() {
        this.viewModel.markSupplementalMenuClosed();
    }
}

package viewmodel.cell;

import service.Menu;

/**
 * Menu dismiss listener bound to one FeedViewModel. On dismissal it calls that model's
 * _lambda$onMoreButtonClicked$552, and each factory call builds a new listener.
 */
final class FeedViewModel$$Lambda$41 implements Menu.OnDismissListener {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$41(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static Menu.OnDismissListener create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$41(feedViewModel);
    }

    public static Menu.OnDismissListener of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$41(feedViewModel);
    }

    @Override // service.Menu.OnDismissListener
    public void onDismiss() {
        this.arg$1._lambda$onMoreButtonClicked$552();
    }
}

package viewmodel.cell;

import service.Menu;

/**
 * Menu dismiss listener. Each dismissal calls _lambda$onShareButtonClicked$542 on the captured
 * view model, with no dismissal details passed.
 */
final class FeedViewModel$$Lambda$36 implements Menu.OnDismissListener {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$36(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static Menu.OnDismissListener create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$36(feedViewModel);
    }

    public static Menu.OnDismissListener of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$36(feedViewModel);
    }

    @Override
    public void onDismiss() {
        this.arg$1._lambda$onShareButtonClicked$542();
    }
}

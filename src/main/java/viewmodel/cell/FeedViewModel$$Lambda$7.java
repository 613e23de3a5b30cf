package viewmodel.cell;

import android.view.View;

/**
 * Click listener bound to one FeedViewModel. Each click passes the clicked view to
 * onFullscreenClicked, so the view model stays reachable while the listener does.
 */
final class FeedViewModel$$Lambda$7 implements View.OnClickListener {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$7(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static View.OnClickListener create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$7(feedViewModel);
    }

    public static View.OnClickListener of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$7(feedViewModel);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.arg$1.onFullscreenClicked(view);
    }
}

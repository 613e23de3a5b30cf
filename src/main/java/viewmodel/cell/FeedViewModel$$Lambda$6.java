package viewmodel.cell;

import android.view.View;

/**
 * Click listener bound to one FeedViewModel. Each click passes the clicked view to onGridClicked,
 * so the view model stays reachable while the listener does.
 */
final class FeedViewModel$$Lambda$6 implements View.OnClickListener {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$6(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static View.OnClickListener create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$6(feedViewModel);
    }

    public static View.OnClickListener of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$6(feedViewModel);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.arg$1.onGridClicked(view);
    }
}

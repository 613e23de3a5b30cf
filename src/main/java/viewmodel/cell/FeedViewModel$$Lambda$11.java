package viewmodel.cell;

import android.view.View;

/**
 * Forwards each click, with its view, to onInfoClicked. The view model stays reachable as long as
 * this listener does.
 */
final class FeedViewModel$$Lambda$11 implements View.OnClickListener {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$11(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static View.OnClickListener create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$11(feedViewModel);
    }

    public static View.OnClickListener of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$11(feedViewModel);
    }

    @Override
    public void onClick(View view) {
        this.arg$1.onInfoClicked(view);
    }
}

package viewmodel.cell;

import android.view.View;

/**
 * Forwards each click, with the clicked view, to onPlayerDoubleClicked and holds the view model
 * strongly while the listener is registered.
 */
final class FeedViewModel$$Lambda$1 implements View.OnClickListener {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$1(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static View.OnClickListener create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$1(feedViewModel);
    }

    public static View.OnClickListener of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$1(feedViewModel);
    }

    @Override
    public void onClick(View view) {
        this.arg$1.onPlayerDoubleClicked(view);
    }
}

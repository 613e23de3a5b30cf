package viewmodel.cell;

import android.view.View;

/**
 * Forwards each click, with the clicked view, to onReactButtonClicked. The listener keeps the view
 * model reachable while registered.
 */
final class FeedViewModel$$Lambda$3 implements View.OnClickListener {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$3(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static View.OnClickListener create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$3(feedViewModel);
    }

    public static View.OnClickListener of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$3(feedViewModel);
    }

    @Override
    public void onClick(View view) {
        this.arg$1.onReactButtonClicked(view);
    }
}

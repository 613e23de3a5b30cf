package viewmodel.cell;

import android.view.View;

/**
 * Forwards every click, with its view, to onLikeButtonClicked on the one view model captured at
 * construction.
 */
final class FeedViewModel$$Lambda$2 implements View.OnClickListener {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$2(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static View.OnClickListener create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$2(feedViewModel);
    }

    public static View.OnClickListener of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$2(feedViewModel);
    }

    @Override
    public void onClick(View view) {
        this.arg$1.onLikeButtonClicked(view);
    }
}

package viewmodel.cell;

import android.view.View;

/**
 * Click listener bound to one view model. onClick passes the view straight to onReactorClicked
 * with no checks or filtering.
 */
final class FeedViewModel$$Lambda$13 implements View.OnClickListener {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$13(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static View.OnClickListener create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$13(feedViewModel);
    }

    public static View.OnClickListener of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$13(feedViewModel);
    }

    @Override
    public void onClick(View view) {
        this.arg$1.onReactorClicked(view);
    }
}

package viewmodel.cell;

import android.view.View;

final class FeedViewModel$$Lambda$10 implements View.OnClickListener {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$10(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static View.OnClickListener create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$10(feedViewModel);
    }

    /**
     * Returns a new listener on every call. equals is not overridden, so listeners from separate
     * calls never compare equal.
     */
    public static View.OnClickListener of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$10(feedViewModel);
    }

    @Override
    public void onClick(View view) {
        this.arg$1.onClosePopupClicked(view);
    }
}

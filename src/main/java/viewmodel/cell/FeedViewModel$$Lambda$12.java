package viewmodel.cell;

import android.view.View;

/**
 * Each click goes to onElicitorClicked with the clicked view. Every factory call makes a fresh
 * instance, never equal to another.
 */
final class FeedViewModel$$Lambda$12 implements View.OnClickListener {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$12(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static View.OnClickListener create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$12(feedViewModel);
    }

    public static View.OnClickListener of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$12(feedViewModel);
    }

    @Override
    public void onClick(View view) {
        this.arg$1.onElicitorClicked(view);
    }
}

/*
 * Turns a click on a View into a call to onFullscreenClicked on the FeedViewModel given to the
 * factory, forwarding the clicked view; each factory call creates a new listener.
 */
package viewmodel.cell;

import android.view.View;

final class FullscreenClickListener implements View.OnClickListener {
    private final FeedViewModel viewModel;

    private FullscreenClickListener(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static View.OnClickListener create(FeedViewModel feedViewModel) {
        return new FullscreenClickListener(feedViewModel);
    }

    public static View.OnClickListener of(FeedViewModel feedViewModel) {
        return new FullscreenClickListener(feedViewModel);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.viewModel.onFullscreenClicked(view);
    }
}

/*
 * Forwards clicks to onPlayerDoubleClicked on the captured FeedViewModel with the clicked view;
 * this class itself counts no clicks and passes each one straight through.
 */
package viewmodel.cell;

import android.view.View;

final class PlayerDoubleClickListener implements View.OnClickListener {
    private final FeedViewModel viewModel;

    private PlayerDoubleClickListener(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static View.OnClickListener create(FeedViewModel feedViewModel) {
        return new PlayerDoubleClickListener(feedViewModel);
    }

    public static View.OnClickListener of(FeedViewModel feedViewModel) {
        return new PlayerDoubleClickListener(feedViewModel);
    }

    @Override
    public void onClick(View view) {
        this.viewModel.onPlayerDoubleClicked(view);
    }
}

/*
 * A click listener bound to one FeedViewModel that passes each click, with the clicked view, to
 * that model's onClosePopupClicked.
 */
package viewmodel.cell;

import android.view.View;

final class ClosePopupClickListener implements View.OnClickListener {
    private final FeedViewModel viewModel;

    private ClosePopupClickListener(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static View.OnClickListener create(FeedViewModel feedViewModel) {
        return new ClosePopupClickListener(feedViewModel);
    }

    /**
     * Each call builds a new instance, even for the same view model.
     */
    public static View.OnClickListener of(FeedViewModel feedViewModel) {
        return new ClosePopupClickListener(feedViewModel);
    }

    @Override
    public void onClick(View view) {
        this.viewModel.onClosePopupClicked(view);
    }
}

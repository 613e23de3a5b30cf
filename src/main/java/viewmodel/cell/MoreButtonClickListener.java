/*
 * Click listener bound to one FeedViewModel: each click on the view it is attached to calls
 * onMoreButtonClicked with that view, and each factory call builds a separate instance.
 */
package viewmodel.cell;

import android.view.View;

final class MoreButtonClickListener implements View.OnClickListener {
    private final FeedViewModel viewModel;

    private MoreButtonClickListener(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static View.OnClickListener create(FeedViewModel feedViewModel) {
        return new MoreButtonClickListener(feedViewModel);
    }

    public static View.OnClickListener of(FeedViewModel feedViewModel) {
        return new MoreButtonClickListener(feedViewModel);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.viewModel.onMoreButtonClicked(view);
    }
}

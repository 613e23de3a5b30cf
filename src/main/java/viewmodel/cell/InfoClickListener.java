/*
 * Click listener that forwards the clicked view to onInfoClicked on the FeedViewModel captured by
 * the factory, so the view model handles the info action.
 */
package viewmodel.cell;

import android.view.View;

final class InfoClickListener implements View.OnClickListener {
    private final FeedViewModel viewModel;

    private InfoClickListener(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static View.OnClickListener create(FeedViewModel feedViewModel) {
        return new InfoClickListener(feedViewModel);
    }

    public static View.OnClickListener of(FeedViewModel feedViewModel) {
        return new InfoClickListener(feedViewModel);
    }

    @Override
    public void onClick(View view) {
        this.viewModel.onInfoClicked(view);
    }
}

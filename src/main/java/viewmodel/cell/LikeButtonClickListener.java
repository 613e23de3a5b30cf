/*
 * Routes clicks from a View to the captured FeedViewModel's onLikeButtonClicked, passing the
 * clicked view; the view model is fixed at construction and cannot change afterwards.
 */
package viewmodel.cell;

import android.view.View;

final class LikeButtonClickListener implements View.OnClickListener {
    private final FeedViewModel viewModel;

    private LikeButtonClickListener(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static View.OnClickListener create(FeedViewModel feedViewModel) {
        return new LikeButtonClickListener(feedViewModel);
    }

    public static View.OnClickListener of(FeedViewModel feedViewModel) {
        return new LikeButtonClickListener(feedViewModel);
    }

    @Override
    public void onClick(View view) {
        this.viewModel.onLikeButtonClicked(view);
    }
}

/*
 * Binds one FeedViewModel to a View.OnClickListener so that each click calls onReactButtonClicked
 * with the clicked view; the listener stores no state besides that view model.
 */
package viewmodel.cell;

import android.view.View;

final class ReactButtonClickListener implements View.OnClickListener {
    private final FeedViewModel viewModel;

    private ReactButtonClickListener(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static View.OnClickListener create(FeedViewModel feedViewModel) {
        return new ReactButtonClickListener(feedViewModel);
    }

    public static View.OnClickListener of(FeedViewModel feedViewModel) {
        return new ReactButtonClickListener(feedViewModel);
    }

    @Override
    public void onClick(View view) {
        this.viewModel.onReactButtonClicked(view);
    }
}

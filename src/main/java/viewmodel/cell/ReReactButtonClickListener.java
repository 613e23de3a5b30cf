/*
 * Click listener that calls onReReactClicked on the FeedViewModel passed to the factory, handing
 * over the clicked view; the listener holds that view model for as long as it lives.
 */
package viewmodel.cell;

import android.view.View;

final class ReReactButtonClickListener implements View.OnClickListener {
    private final FeedViewModel viewModel;

    private ReReactButtonClickListener(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static View.OnClickListener create(FeedViewModel feedViewModel) {
        return new ReReactButtonClickListener(feedViewModel);
    }

    public static View.OnClickListener of(FeedViewModel feedViewModel) {
        return new ReReactButtonClickListener(feedViewModel);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.viewModel.onReReactClicked(view);
    }
}

/*
 * Adapts a View click into a call to the captured view model's onElicitorClicked, passing along
 * the clicked view so one FeedViewModel can serve as the handler.
 */
package viewmodel.cell;

import android.view.View;

final class ElicitorClickListener implements View.OnClickListener {
    private final FeedViewModel viewModel;

    private ElicitorClickListener(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static View.OnClickListener create(FeedViewModel feedViewModel) {
        return new ElicitorClickListener(feedViewModel);
    }

    public static View.OnClickListener of(FeedViewModel feedViewModel) {
        return new ElicitorClickListener(feedViewModel);
    }

    @Override
    public void onClick(View view) {
        this.viewModel.onElicitorClicked(view);
    }
}

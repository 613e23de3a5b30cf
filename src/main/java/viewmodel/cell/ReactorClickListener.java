/*
 * Click listener that passes the clicked view to onReactorClicked on the FeedViewModel captured
 * when the factory ran; each factory call returns a new, separate listener.
 */
package viewmodel.cell;

import android.view.View;

final class ReactorClickListener implements View.OnClickListener {
    private final FeedViewModel viewModel;

    private ReactorClickListener(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static View.OnClickListener create(FeedViewModel feedViewModel) {
        return new ReactorClickListener(feedViewModel);
    }

    public static View.OnClickListener of(FeedViewModel feedViewModel) {
        return new ReactorClickListener(feedViewModel);
    }

    @Override
    public void onClick(View view) {
        this.viewModel.onReactorClicked(view);
    }
}

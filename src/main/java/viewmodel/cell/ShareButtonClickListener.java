package viewmodel.cell;

import android.view.View;

/**
 * Click listener bound to one FeedViewModel. Each click passes the clicked view to
 * onShareButtonClicked, so the view model stays reachable as long as the listener does.
 */
final class ShareButtonClickListener implements View.OnClickListener {
    private final FeedViewModel viewModel;

    private ShareButtonClickListener(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static View.OnClickListener create(FeedViewModel feedViewModel) {
        return new ShareButtonClickListener(feedViewModel);
    }

    public static View.OnClickListener of(FeedViewModel feedViewModel) {
        return new ShareButtonClickListener(feedViewModel);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.viewModel.onShareButtonClicked(view);
    }
}

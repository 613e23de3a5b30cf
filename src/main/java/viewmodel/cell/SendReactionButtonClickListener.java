package viewmodel.cell;

import android.view.View;

/**
 * Click listener bound to one FeedViewModel. Each click passes the clicked view to
 * onSendReactionClicked, so the view model stays reachable while the listener does.
 */
final class SendReactionButtonClickListener implements View.OnClickListener {
    private final FeedViewModel viewModel;

    private SendReactionButtonClickListener(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static View.OnClickListener create(FeedViewModel feedViewModel) {
        return new SendReactionButtonClickListener(feedViewModel);
    }

    public static View.OnClickListener of(FeedViewModel feedViewModel) {
        return new SendReactionButtonClickListener(feedViewModel);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.viewModel.onSendReactionClicked(view);
    }
}

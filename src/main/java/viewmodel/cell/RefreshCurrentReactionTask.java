package viewmodel.cell;

/**
 * Each run calls refreshCurrentReaction on the captured view model. Nothing else is
 * captured, so no per-event data travels.
 */
final class RefreshCurrentReactionTask implements Runnable {
    private final FeedViewModel viewModel;

    private RefreshCurrentReactionTask(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new RefreshCurrentReactionTask(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new RefreshCurrentReactionTask(feedViewModel);
    }

    @Override
    public void run() {
        this.viewModel.refreshCurrentReaction();
    }
}

package viewmodel.cell;

/**
 * Each run calls refreshLikes. The view model stays reachable until this
 * Runnable itself is released.
 */
final class RefreshLikesTask implements Runnable {
    private final FeedViewModel viewModel;

    private RefreshLikesTask(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new RefreshLikesTask(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new RefreshLikesTask(feedViewModel);
    }

    @Override
    public void run() {
        this.viewModel.refreshLikes();
    }
}

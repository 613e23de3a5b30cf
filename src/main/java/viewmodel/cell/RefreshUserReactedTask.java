package viewmodel.cell;

/**
 * Runnable that calls refreshUserReacted on the captured view model each time it
 * runs. It takes no arguments.
 */
final class RefreshUserReactedTask implements Runnable {
    private final FeedViewModel viewModel;

    private RefreshUserReactedTask(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new RefreshUserReactedTask(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new RefreshUserReactedTask(feedViewModel);
    }

    @Override
    public void run() {
        this.viewModel.refreshUserReacted();
    }
}

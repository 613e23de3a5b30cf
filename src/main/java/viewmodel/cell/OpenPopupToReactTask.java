package viewmodel.cell;

/**
 * Calls openPopupToReact each time it runs, always on the single view model given
 * to the factory.
 */
final class OpenPopupToReactTask implements Runnable {
    private final FeedViewModel viewModel;

    private OpenPopupToReactTask(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new OpenPopupToReactTask(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new OpenPopupToReactTask(feedViewModel);
    }

    @Override
    public void run() {
        this.viewModel.openPopupToReact();
    }
}

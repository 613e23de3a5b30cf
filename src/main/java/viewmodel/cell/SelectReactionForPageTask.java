package viewmodel.cell;

/**
 * Runnable form of selectReactionForPage, so the call can run later against
 * the same view model.
 */
final class SelectReactionForPageTask implements Runnable {
    private final FeedViewModel viewModel;

    private SelectReactionForPageTask(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new SelectReactionForPageTask(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new SelectReactionForPageTask(feedViewModel);
    }

    @Override
    public void run() {
        this.viewModel.selectReactionForPage();
    }
}

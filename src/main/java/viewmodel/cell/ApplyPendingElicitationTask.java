package viewmodel.cell;

/**
 * Calls applyPendingElicitation on the captured view model. Running it repeatedly repeats
 * that call each time.
 */
final class ApplyPendingElicitationTask implements Runnable {
    private final FeedViewModel viewModel;

    private ApplyPendingElicitationTask(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new ApplyPendingElicitationTask(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new ApplyPendingElicitationTask(feedViewModel);
    }

    @Override
    public void run() {
        this.viewModel.applyPendingElicitation();
    }
}

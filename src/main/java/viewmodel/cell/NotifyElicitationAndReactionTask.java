package viewmodel.cell;

/**
 * Runnable bound to one FeedViewModel. It calls that model's notifyElicitationAndReactionChanged, and each
 * factory call builds a new instance.
 */
final class NotifyElicitationAndReactionTask implements Runnable {
    private final FeedViewModel viewModel;

    private NotifyElicitationAndReactionTask(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new NotifyElicitationAndReactionTask(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new NotifyElicitationAndReactionTask(feedViewModel);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.viewModel.notifyElicitationAndReactionChanged();
    }
}

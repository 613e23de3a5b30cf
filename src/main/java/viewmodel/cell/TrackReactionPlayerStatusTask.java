package viewmodel.cell;

/**
 * Captures only the view model. Every run invokes
 * trackReactionPlayerStatus with no state of its own.
 */
final class TrackReactionPlayerStatusTask implements Runnable {
    private final FeedViewModel viewModel;

    private TrackReactionPlayerStatusTask(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new TrackReactionPlayerStatusTask(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new TrackReactionPlayerStatusTask(feedViewModel);
    }

    @Override
    public void run() {
        this.viewModel.trackReactionPlayerStatus();
    }
}

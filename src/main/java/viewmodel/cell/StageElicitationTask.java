package viewmodel.cell;

import model.dumbstruck.Elicitation;

/**
 * The Elicitation reference and the long are stored at construction, the long by value. Each run
 * passes exactly those to stageElicitation, even if the caller's variables changed.
 */
final class StageElicitationTask implements Runnable {
    private final FeedViewModel viewModel;
    private final Elicitation elicitation;
    private final long changeDeltaMs;

    private StageElicitationTask(FeedViewModel feedViewModel, Elicitation elicitation, long longValue) {
        this.viewModel = feedViewModel;
        this.elicitation = elicitation;
        this.changeDeltaMs = longValue;
    }

    private static Runnable create(FeedViewModel feedViewModel, Elicitation elicitation, long longValue) {
        return new StageElicitationTask(feedViewModel, elicitation, longValue);
    }

    public static Runnable of(FeedViewModel feedViewModel, Elicitation elicitation, long longValue) {
        return new StageElicitationTask(feedViewModel, elicitation, longValue);
    }

    @Override
    public void run() {
        this.viewModel.stageElicitation(this.elicitation, this.changeDeltaMs);
    }
}

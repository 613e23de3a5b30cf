package viewmodel.cell;

import model.dumbstruck.Elicitation;

/**
 * The Elicitation reference is fixed when the factory is called. Running later passes that same
 * object to confirmDeletePost on the captured view model.
 */
final class ConfirmDeletePostTask implements Runnable {
    private final FeedViewModel viewModel;
    private final Elicitation post;

    private ConfirmDeletePostTask(FeedViewModel feedViewModel, Elicitation elicitation) {
        this.viewModel = feedViewModel;
        this.post = elicitation;
    }

    private static Runnable create(FeedViewModel feedViewModel, Elicitation elicitation) {
        return new ConfirmDeletePostTask(feedViewModel, elicitation);
    }

    public static Runnable of(FeedViewModel feedViewModel, Elicitation elicitation) {
        return new ConfirmDeletePostTask(feedViewModel, elicitation);
    }

    @Override
    public void run() {
        this.viewModel.confirmDeletePost(this.post);
    }
}

/*
 * Lets a task chain resume with a Boolean result and hand it, through the view model's
 * deletePostIfConfirmed, to the decision about the captured post.
 */
package viewmodel.cell;

import model.dumbstruck.Elicitation;

import threading.TaskFunctionContinuation;

/**
 * Continuation bound to a FeedViewModel and one Elicitation. It returns whatever deletePostIfConfirmed
 * returns for that pair.
 */
final class DeletePostIfConfirmedContinuation implements TaskFunctionContinuation {
    /**
     * View model whose instance method deletePostIfConfirmed receives each chained result.
     */
    private final FeedViewModel viewModel;
    private final Elicitation post;

    private DeletePostIfConfirmedContinuation(FeedViewModel feedViewModel, Elicitation elicitation) {
        this.viewModel = feedViewModel;
        this.post = elicitation;
    }

    private static TaskFunctionContinuation create(FeedViewModel feedViewModel, Elicitation elicitation) {
        return new DeletePostIfConfirmedContinuation(feedViewModel, elicitation);
    }

    public static TaskFunctionContinuation of(FeedViewModel feedViewModel, Elicitation elicitation) {
        return new DeletePostIfConfirmedContinuation(feedViewModel, elicitation);
    }

    @Override // threading.TaskFunctionContinuation
    public Object execute(Object obj) {
        // The incoming value must be a Boolean, or the cast throws ClassCastException; the same
        // post object captured at construction is passed on every execution.
        return this.viewModel.deletePostIfConfirmed(this.post, (Boolean) obj);
    }
}

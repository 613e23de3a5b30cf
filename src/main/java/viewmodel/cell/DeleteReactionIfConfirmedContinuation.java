/*
 * Continuation bound to one Reaction; it hands the chained Boolean result and that reaction to the
 * static FeedViewModel.deleteReactionIfConfirmed and returns that call's value as the
 * continuation's result.
 */
package viewmodel.cell;

import model.dumbstruck.Reaction;

import threading.TaskFunctionContinuation;

final class DeleteReactionIfConfirmedContinuation implements TaskFunctionContinuation {
    private final Reaction reaction;

    private DeleteReactionIfConfirmedContinuation(Reaction reaction) {
        this.reaction = reaction;
    }

    private static TaskFunctionContinuation create(Reaction reaction) {
        return new DeleteReactionIfConfirmedContinuation(reaction);
    }

    public static TaskFunctionContinuation of(Reaction reaction) {
        return new DeleteReactionIfConfirmedContinuation(reaction);
    }

    @Override // threading.TaskFunctionContinuation
    public Object execute(Object obj) {
        // A non-Boolean input throws ClassCastException at this cast.
        return FeedViewModel.deleteReactionIfConfirmed(this.reaction, (Boolean) obj);
    }
}

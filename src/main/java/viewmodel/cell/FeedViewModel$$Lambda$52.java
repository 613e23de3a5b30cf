package viewmodel.cell;

import model.dumbstruck.Reaction;

import threading.TaskFunctionContinuation;

/**
 * Continuation bound only to a Reaction. It calls a static handler, so no FeedViewModel is kept
 * alive by it.
 */
final class FeedViewModel$$Lambda$52 implements TaskFunctionContinuation {
    private final Reaction arg$1;

    private FeedViewModel$$Lambda$52(Reaction reaction) {
        this.arg$1 = reaction;
    }

    private static TaskFunctionContinuation create(Reaction reaction) {
        return new FeedViewModel$$Lambda$52(reaction);
    }

    public static TaskFunctionContinuation of(Reaction reaction) {
        return new FeedViewModel$$Lambda$52(reaction);
    }

    @Override // threading.TaskFunctionContinuation
    public Object execute(Object obj) {
        // The result is cast to Boolean, and other types throw ClassCastException.
        return FeedViewModel._lambda$null$548(this.arg$1, (Boolean) obj);
    }
}

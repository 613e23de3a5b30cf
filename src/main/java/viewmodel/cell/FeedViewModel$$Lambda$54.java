package viewmodel.cell;

import model.dumbstruck.Elicitation;

import threading.TaskFunctionContinuation;

/**
 * Continuation bound to a FeedViewModel and one Elicitation. It returns whatever _lambda$null$545
 * returns for that pair.
 */
final class FeedViewModel$$Lambda$54 implements TaskFunctionContinuation {
    private final FeedViewModel arg$1;
    private final Elicitation arg$2;

    private FeedViewModel$$Lambda$54(FeedViewModel feedViewModel, Elicitation elicitation) {
        this.arg$1 = feedViewModel;
        this.arg$2 = elicitation;
    }

    private static TaskFunctionContinuation create(FeedViewModel feedViewModel, Elicitation elicitation) {
        return new FeedViewModel$$Lambda$54(feedViewModel, elicitation);
    }

    public static TaskFunctionContinuation of(FeedViewModel feedViewModel, Elicitation elicitation) {
        return new FeedViewModel$$Lambda$54(feedViewModel, elicitation);
    }

    @Override // threading.TaskFunctionContinuation
    public Object execute(Object obj) {
        // The incoming result is cast to Boolean, so a non-Boolean, non-null result throws
        // ClassCastException.
        return this.arg$1._lambda$null$545(this.arg$2, (Boolean) obj);
    }
}

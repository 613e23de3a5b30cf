package viewmodel.cell;

import model.appserver.PayloadResponse;

import threading.TaskFunctionContinuation;

/**
 * Continuation bound to one FeedViewModel. It returns whatever _lambda$null$560 returns.
 */
final class FeedViewModel$$Lambda$50 implements TaskFunctionContinuation {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$50(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static TaskFunctionContinuation create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$50(feedViewModel);
    }

    public static TaskFunctionContinuation of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$50(feedViewModel);
    }

    @Override // threading.TaskFunctionContinuation
    public Object execute(Object obj) {
        // The incoming result is cast to PayloadResponse, so any other non-null type throws
        // ClassCastException.
        return this.arg$1._lambda$null$560((PayloadResponse) obj);
    }
}

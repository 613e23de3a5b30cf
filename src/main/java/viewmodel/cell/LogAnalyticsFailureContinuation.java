/*
 * Lets a task chain pass its PayloadResponse result to the view model's logAnalyticsFailure, so
 * that step can sit where a continuation is expected.
 */
package viewmodel.cell;

import model.appserver.PayloadResponse;

import threading.TaskFunctionContinuation;

/**
 * Continuation bound to one FeedViewModel. It returns whatever logAnalyticsFailure returns.
 */
final class LogAnalyticsFailureContinuation implements TaskFunctionContinuation {
    private final FeedViewModel viewModel;

    private LogAnalyticsFailureContinuation(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static TaskFunctionContinuation create(FeedViewModel feedViewModel) {
        return new LogAnalyticsFailureContinuation(feedViewModel);
    }

    public static TaskFunctionContinuation of(FeedViewModel feedViewModel) {
        return new LogAnalyticsFailureContinuation(feedViewModel);
    }

    @Override // threading.TaskFunctionContinuation
    public Object execute(Object obj) {
        // The chained value must be a PayloadResponse, or this cast throws ClassCastException
        // before logAnalyticsFailure is called.
        return this.viewModel.logAnalyticsFailure((PayloadResponse) obj);
    }
}

/*
 * Captures a Stitcher and a TaskCompletionSource so that the call to completeInitialization with
 * that source can be handed around as a Runnable and made later, on whichever thread runs it.
 */
package video;

import threading.TaskCompletionSource;

final class CompleteInitializationRunnable implements Runnable {
    private final Stitcher stitcher;
    private final TaskCompletionSource initCompletion;

    private CompleteInitializationRunnable(Stitcher stitcher, TaskCompletionSource taskCompletionSource) {
        this.stitcher = stitcher;
        this.initCompletion = taskCompletionSource;
    }

    private static Runnable create(Stitcher stitcher, TaskCompletionSource taskCompletionSource) {
        return new CompleteInitializationRunnable(stitcher, taskCompletionSource);
    }

    /**
     * Returns the plain Runnable type, so callers depend only on run; each call builds a new
     * instance.
     */
    public static Runnable of(Stitcher stitcher, TaskCompletionSource taskCompletionSource) {
        return new CompleteInitializationRunnable(stitcher, taskCompletionSource);
    }

    @Override
    public void run() {
        this.stitcher.completeInitialization(this.initCompletion);
    }
}

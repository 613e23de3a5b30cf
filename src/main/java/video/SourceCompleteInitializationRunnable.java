/*
 * Binds one Stitcher.Source and a TaskCompletionSource so that running this Runnable calls
 * completeSourceInitialization on that source with the completion source.
 */
package video;

import threading.TaskCompletionSource;

final class SourceCompleteInitializationRunnable implements Runnable {
    private final Stitcher.Source source;
    /**
     * Passed through unchanged; this runnable neither completes nor inspects it and leaves that to
     * the source's method.
     */
    private final TaskCompletionSource initCompletion;

    private SourceCompleteInitializationRunnable(Stitcher.Source source, TaskCompletionSource taskCompletionSource) {
        this.source = source;
        this.initCompletion = taskCompletionSource;
    }

    private static Runnable create(Stitcher.Source source, TaskCompletionSource taskCompletionSource) {
        return new SourceCompleteInitializationRunnable(source, taskCompletionSource);
    }

    public static Runnable of(Stitcher.Source source, TaskCompletionSource taskCompletionSource) {
        return new SourceCompleteInitializationRunnable(source, taskCompletionSource);
    }

    @Override
    public void run() {
        this.source.completeSourceInitialization(this.initCompletion);
    }
}

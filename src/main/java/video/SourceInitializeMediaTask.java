/*
 * Wraps Stitcher.Source.initializeSourceMedia as a TaskFunction: execute passes the captured
 * completion source to that method and returns its result as the task's value.
 */
package video;

import threading.TaskCompletionSource;
import threading.TaskFunction;

final class SourceInitializeMediaTask implements TaskFunction {
    private final Stitcher.Source source;
    /**
     * Forwarded by reference, so any other holder of this completion source sees what
     * initializeSourceMedia does with it.
     */
    private final TaskCompletionSource initCompletion;

    private SourceInitializeMediaTask(Stitcher.Source source, TaskCompletionSource taskCompletionSource) {
        this.source = source;
        this.initCompletion = taskCompletionSource;
    }

    private static TaskFunction create(Stitcher.Source source, TaskCompletionSource taskCompletionSource) {
        return new SourceInitializeMediaTask(source, taskCompletionSource);
    }

    public static TaskFunction of(Stitcher.Source source, TaskCompletionSource taskCompletionSource) {
        return new SourceInitializeMediaTask(source, taskCompletionSource);
    }

    @Override
    public Object execute() {
        return this.source.initializeSourceMedia(this.initCompletion);
    }
}

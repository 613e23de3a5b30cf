/*
 * Wraps a deferred call to Stitcher.initializeSourcesAndOutput as a TaskFunction. The stitcher,
 * recorder handler and completion source are fixed when the object is built through of. execute
 * later forwards them unchanged and returns whatever the stitcher returns as the task's result.
 */
package video;

import recording.RecorderHandler;

import threading.TaskCompletionSource;
import threading.TaskFunction;

final class InitializeSourcesAndOutputTask implements TaskFunction {
    private final Stitcher stitcher;
    private final RecorderHandler recorderHandler;
    /**
     * Handed through to the stitcher; this class never completes or inspects it itself.
     */
    private final TaskCompletionSource initCompletion;

    private InitializeSourcesAndOutputTask(Stitcher stitcher, RecorderHandler recorderHandler, TaskCompletionSource taskCompletionSource) {
        this.stitcher = stitcher;
        this.recorderHandler = recorderHandler;
        this.initCompletion = taskCompletionSource;
    }

    private static TaskFunction create(Stitcher stitcher, RecorderHandler recorderHandler, TaskCompletionSource taskCompletionSource) {
        return new InitializeSourcesAndOutputTask(stitcher, recorderHandler, taskCompletionSource);
    }

    public static TaskFunction of(Stitcher stitcher, RecorderHandler recorderHandler, TaskCompletionSource taskCompletionSource) {
        return new InitializeSourcesAndOutputTask(stitcher, recorderHandler, taskCompletionSource);
    }

    @Override
    public Object execute() {
        return this.stitcher.initializeSourcesAndOutput(this.recorderHandler, this.initCompletion);
    }
}

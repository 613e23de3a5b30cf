package video;

import recording.RecorderHandler;

import threading.TaskCompletionSource;
import threading.TaskFunction;

/**
 * Task function that binds a Stitcher, a recorder handler and a completion source.
 */
final class Stitcher$$Lambda$15 implements TaskFunction {
    private final Stitcher arg$1;
    private final RecorderHandler arg$2;
    private final TaskCompletionSource arg$3;

    private Stitcher$$Lambda$15(Stitcher stitcher, RecorderHandler recorderHandler, TaskCompletionSource taskCompletionSource) {
        this.arg$1 = stitcher;
        this.arg$2 = recorderHandler;
        this.arg$3 = taskCompletionSource;
    }

    private static TaskFunction create(Stitcher stitcher, RecorderHandler recorderHandler, TaskCompletionSource taskCompletionSource) {
        return new Stitcher$$Lambda$15(stitcher, recorderHandler, taskCompletionSource);
    }

    public static TaskFunction of(Stitcher stitcher, RecorderHandler recorderHandler, TaskCompletionSource taskCompletionSource) {
        return new Stitcher$$Lambda$15(stitcher, recorderHandler, taskCompletionSource);
    }

    @Override
    public Object execute() {
        // Returns the step's result unchanged as this task's value. The recorder handler and
        // completion source go in that order.
        return this.arg$1._lambda$null$699(this.arg$2, this.arg$3);
    }
}

package video;

import android.os.Handler;

import java.io.File;

import lambda.Consumer;

import recording.RecorderHandler;

import threading.TaskAction;
import threading.TaskCompletionSource;

/**
 * Task action that carries the recorder handler, output file, handler, consumer and completion
 * source into one Stitcher step.
 */
final class Stitcher$$Lambda$12 implements TaskAction {
    private final Stitcher arg$1;
    private final RecorderHandler arg$2;
    private final File arg$3;
    private final Handler arg$4;
    private final Consumer arg$5;
    private final TaskCompletionSource arg$6;

    private Stitcher$$Lambda$12(Stitcher stitcher, RecorderHandler recorderHandler, File file, Handler handler, Consumer consumer, TaskCompletionSource taskCompletionSource) {
        this.arg$1 = stitcher;
        this.arg$2 = recorderHandler;
        this.arg$3 = file;
        this.arg$4 = handler;
        this.arg$5 = consumer;
        this.arg$6 = taskCompletionSource;
    }

    private static TaskAction create(Stitcher stitcher, RecorderHandler recorderHandler, File file, Handler handler, Consumer consumer, TaskCompletionSource taskCompletionSource) {
        return new Stitcher$$Lambda$12(stitcher, recorderHandler, file, handler, consumer, taskCompletionSource);
    }

    public static TaskAction of(Stitcher stitcher, RecorderHandler recorderHandler, File file, Handler handler, Consumer consumer, TaskCompletionSource taskCompletionSource) {
        return new Stitcher$$Lambda$12(stitcher, recorderHandler, file, handler, consumer, taskCompletionSource);
    }

    @Override
    public void execute() {
        // Arguments are passed in capture order. The step gets the same completion source object
        // the creator holds, not a copy.
        this.arg$1._lambda$null$703(this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6);
    }
}

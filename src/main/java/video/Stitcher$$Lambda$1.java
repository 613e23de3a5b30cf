package video;

import android.os.Handler;
import android.os.HandlerThread;

import recording.RecorderHandler;

import threading.TaskCompletionSource;

/**
 * Runnable that keeps the six values captured at creation and hands them unchanged to the
 * Stitcher's initialize step. The fields are final, so reassigning the caller's variables later
 * has no effect here.
 */
final class Stitcher$$Lambda$1 implements Runnable {
    private final Stitcher arg$1;
    private final TaskCompletionSource arg$2;
    private final HandlerThread arg$3;
    private final RecorderHandler arg$4;
    private final HandlerThread arg$5;
    private final Handler arg$6;

    private Stitcher$$Lambda$1(Stitcher stitcher, TaskCompletionSource taskCompletionSource, HandlerThread handlerThread, RecorderHandler recorderHandler, HandlerThread handlerThread2, Handler handler) {
        this.arg$1 = stitcher;
        this.arg$2 = taskCompletionSource;
        this.arg$3 = handlerThread;
        this.arg$4 = recorderHandler;
        this.arg$5 = handlerThread2;
        this.arg$6 = handler;
    }

    private static Runnable create(Stitcher stitcher, TaskCompletionSource taskCompletionSource, HandlerThread handlerThread, RecorderHandler recorderHandler, HandlerThread handlerThread2, Handler handler) {
        return new Stitcher$$Lambda$1(stitcher, taskCompletionSource, handlerThread, recorderHandler, handlerThread2, handler);
    }

    /**
     * Each call returns a new instance; nothing is cached or shared between calls.
     */
    public static Runnable of(Stitcher stitcher, TaskCompletionSource taskCompletionSource, HandlerThread handlerThread, RecorderHandler recorderHandler, HandlerThread handlerThread2, Handler handler) {
        return new Stitcher$$Lambda$1(stitcher, taskCompletionSource, handlerThread, recorderHandler, handlerThread2, handler);
    }

    @Override
    public void run() {
        // Argument order must match the target's parameters. The two HandlerThread values are
        // distinct and must not be swapped.
        this.arg$1._lambda$initializeAsync$700(this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6);
    }
}

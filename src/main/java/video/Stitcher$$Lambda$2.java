package video;

import android.os.Handler;

import lambda.Consumer;

import recording.RecorderHandler;

import threading.CancellationToken;
import threading.TaskCompletionSource;

/**
 * Runnable that captures everything the stitch step needs: completion source, handler, consumer,
 * cancellation token, a string and the recorder handler.
 */
final class Stitcher$$Lambda$2 implements Runnable {
    private final Stitcher arg$1;
    private final TaskCompletionSource arg$2;
    private final Handler arg$3;
    private final Consumer arg$4;
    private final CancellationToken arg$5;
    private final String arg$6;
    private final RecorderHandler arg$7;

    private Stitcher$$Lambda$2(Stitcher stitcher, TaskCompletionSource taskCompletionSource, Handler handler, Consumer consumer, CancellationToken cancellationToken, String str, RecorderHandler recorderHandler) {
        this.arg$1 = stitcher;
        this.arg$2 = taskCompletionSource;
        this.arg$3 = handler;
        this.arg$4 = consumer;
        this.arg$5 = cancellationToken;
        this.arg$6 = str;
        this.arg$7 = recorderHandler;
    }

    private static Runnable create(Stitcher stitcher, TaskCompletionSource taskCompletionSource, Handler handler, Consumer consumer, CancellationToken cancellationToken, String str, RecorderHandler recorderHandler) {
        return new Stitcher$$Lambda$2(stitcher, taskCompletionSource, handler, consumer, cancellationToken, str, recorderHandler);
    }

    public static Runnable of(Stitcher stitcher, TaskCompletionSource taskCompletionSource, Handler handler, Consumer consumer, CancellationToken cancellationToken, String str, RecorderHandler recorderHandler) {
        return new Stitcher$$Lambda$2(stitcher, taskCompletionSource, handler, consumer, cancellationToken, str, recorderHandler);
    }

    @Override
    public void run() {
        // The step sees the same token object the caller holds, not a snapshot. Keep the argument
        // order matching the target's parameters.
        this.arg$1._lambda$stitchAsync$704(this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7);
    }
}

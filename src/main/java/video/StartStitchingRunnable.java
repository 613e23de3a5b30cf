/*
 * Wraps one call to the Stitcher's startStitching step in a Runnable so it can be posted to a
 * thread or handler and run later. The constructor stores seven references, and run passes six of
 * them to that Stitcher in a fixed order.
 */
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
final class StartStitchingRunnable implements Runnable {
    private final Stitcher stitcher;
    private final TaskCompletionSource stitchCompletion;
    private final Handler callbackHandler;
    private final Consumer progressCallback;
    private final CancellationToken cancellationToken;
    /**
     * Holds the constructor's str argument, which run hands on as the fifth argument of
     * startStitching.
     */
    private final String destinationPath;
    private final RecorderHandler recorderHandler;

    /**
     * Stores each argument without checks, so a null value reaches startStitching unchanged.
     */
    private StartStitchingRunnable(Stitcher stitcher, TaskCompletionSource taskCompletionSource, Handler handler, Consumer consumer, CancellationToken cancellationToken, String str, RecorderHandler recorderHandler) {
        this.stitcher = stitcher;
        this.stitchCompletion = taskCompletionSource;
        this.callbackHandler = handler;
        this.progressCallback = consumer;
        this.cancellationToken = cancellationToken;
        this.destinationPath = str;
        this.recorderHandler = recorderHandler;
    }

    private static Runnable create(Stitcher stitcher, TaskCompletionSource taskCompletionSource, Handler handler, Consumer consumer, CancellationToken cancellationToken, String str, RecorderHandler recorderHandler) {
        return new StartStitchingRunnable(stitcher, taskCompletionSource, handler, consumer, cancellationToken, str, recorderHandler);
    }

    /**
     * Each call returns a new instance, so separate posts never share captured values.
     */
    public static Runnable of(Stitcher stitcher, TaskCompletionSource taskCompletionSource, Handler handler, Consumer consumer, CancellationToken cancellationToken, String str, RecorderHandler recorderHandler) {
        return new StartStitchingRunnable(stitcher, taskCompletionSource, handler, consumer, cancellationToken, str, recorderHandler);
    }

    /**
     * Running the same instance twice calls startStitching twice with identical arguments.
     */
    @Override
    public void run() {
        // The step sees the same token object the caller holds, not a snapshot. Keep the argument
        // order matching the target's parameters.
        this.stitcher.startStitching(this.stitchCompletion, this.callbackHandler, this.progressCallback, this.cancellationToken, this.destinationPath, this.recorderHandler);
    }
}

/*
 * Bundles a Stitcher with the completion source and the two HandlerThread and handler pairs that
 * initializeOnRecorderThread takes, so that call can be passed as a Runnable and made later on the
 * thread that runs it. The arguments are fixed at construction and are passed through unchanged,
 * in the same order, on every run.
 */
package video;

import android.os.Handler;
import android.os.HandlerThread;

import recording.RecorderHandler;

import threading.TaskCompletionSource;

final class InitializeOnRecorderThreadRunnable implements Runnable {
    private final Stitcher stitcher;
    private final TaskCompletionSource initCompletion;
    private final HandlerThread recorderHandlerThread;
    private final RecorderHandler recorderHandler;
    private final HandlerThread audioMergeHandlerThread;
    private final Handler audioMergeHandler;

    /**
     * The two HandlerThread parameters are easy to swap: the first becomes recorderHandlerThread
     * and the second audioMergeHandlerThread, each paired with the handler that follows it.
     */
    private InitializeOnRecorderThreadRunnable(Stitcher stitcher, TaskCompletionSource taskCompletionSource, HandlerThread handlerThread, RecorderHandler recorderHandler, HandlerThread handlerThread2, Handler handler) {
        this.stitcher = stitcher;
        this.initCompletion = taskCompletionSource;
        this.recorderHandlerThread = handlerThread;
        this.recorderHandler = recorderHandler;
        this.audioMergeHandlerThread = handlerThread2;
        this.audioMergeHandler = handler;
    }

    private static Runnable create(Stitcher stitcher, TaskCompletionSource taskCompletionSource, HandlerThread handlerThread, RecorderHandler recorderHandler, HandlerThread handlerThread2, Handler handler) {
        return new InitializeOnRecorderThreadRunnable(stitcher, taskCompletionSource, handlerThread, recorderHandler, handlerThread2, handler);
    }

    /**
     * Returns the plain Runnable type; each call builds a new instance.
     */
    public static Runnable of(Stitcher stitcher, TaskCompletionSource taskCompletionSource, HandlerThread handlerThread, RecorderHandler recorderHandler, HandlerThread handlerThread2, Handler handler) {
        return new InitializeOnRecorderThreadRunnable(stitcher, taskCompletionSource, handlerThread, recorderHandler, handlerThread2, handler);
    }

    @Override
    public void run() {
        this.stitcher.initializeOnRecorderThread(this.initCompletion, this.recorderHandlerThread, this.recorderHandler, this.audioMergeHandlerThread, this.audioMergeHandler);
    }
}

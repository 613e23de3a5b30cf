/*
 * Lets a preview stop be posted as a Runnable while the caller keeps the TaskCompletionSource,
 * which reaches stopPreviewSyncOnCameraThread only when the runnable runs.
 */
package view;

import threading.TaskCompletionSource;

/**
 * Runnable holding a view and a TaskCompletionSource. Each run hands the same source instance to
 * the view's stopPreviewSyncOnCameraThread.
 */
final class StopCameraPreviewSyncRunnable implements Runnable {
    private final CameraRecorderView recorderView;
    /**
     * The same object the builder passed in, not a copy, so the builder and the view share one
     * completion source.
     */
    private final TaskCompletionSource stoppedCompletion;

    private StopCameraPreviewSyncRunnable(CameraRecorderView cameraRecorderView, TaskCompletionSource taskCompletionSource) {
        this.recorderView = cameraRecorderView;
        this.stoppedCompletion = taskCompletionSource;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView, TaskCompletionSource taskCompletionSource) {
        return new StopCameraPreviewSyncRunnable(cameraRecorderView, taskCompletionSource);
    }

    /**
     * Returns a new instance per call; no preview is stopped until run is invoked.
     */
    public static Runnable of(CameraRecorderView cameraRecorderView, TaskCompletionSource taskCompletionSource) {
        return new StopCameraPreviewSyncRunnable(cameraRecorderView, taskCompletionSource);
    }

    @Override
    public void run() {
        this.recorderView.stopPreviewSyncOnCameraThread(this.stoppedCompletion);
    }
}

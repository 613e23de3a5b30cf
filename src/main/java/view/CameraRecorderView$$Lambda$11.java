package view;

import threading.TaskCompletionSource;

/**
 * Runnable holding a view and a TaskCompletionSource. Each run hands the same source instance to
 * the view's _lambda$stopPreviewSync$295.
 */
final class CameraRecorderView$$Lambda$11 implements Runnable {
    private final CameraRecorderView arg$1;
    private final TaskCompletionSource arg$2;

    private CameraRecorderView$$Lambda$11(CameraRecorderView cameraRecorderView, TaskCompletionSource taskCompletionSource) {
        this.arg$1 = cameraRecorderView;
        this.arg$2 = taskCompletionSource;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView, TaskCompletionSource taskCompletionSource) {
        return new CameraRecorderView$$Lambda$11(cameraRecorderView, taskCompletionSource);
    }

    /**
     * Every call builds a new instance; nothing is cached or shared.
     */
    public static Runnable of(CameraRecorderView cameraRecorderView, TaskCompletionSource taskCompletionSource) {
        return new CameraRecorderView$$Lambda$11(cameraRecorderView, taskCompletionSource);
    }

    @Override
    public void run() {
        this.arg$1._lambda$stopPreviewSync$295(this.arg$2);
    }
}

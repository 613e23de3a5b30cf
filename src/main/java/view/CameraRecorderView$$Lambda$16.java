package view;

import threading.TaskCompletionSource;

/**
 * Holds only a TaskCompletionSource and no view. run passes it to the static
 * _lambda$releaseCameraSync$300.
 */
final class CameraRecorderView$$Lambda$16 implements Runnable {
    private final TaskCompletionSource arg$1;

    private CameraRecorderView$$Lambda$16(TaskCompletionSource taskCompletionSource) {
        this.arg$1 = taskCompletionSource;
    }

    private static Runnable create(TaskCompletionSource taskCompletionSource) {
        return new CameraRecorderView$$Lambda$16(taskCompletionSource);
    }

    public static Runnable of(TaskCompletionSource taskCompletionSource) {
        return new CameraRecorderView$$Lambda$16(taskCompletionSource);
    }

    @Override
    public void run() {
        CameraRecorderView._lambda$releaseCameraSync$300(this.arg$1);
    }
}

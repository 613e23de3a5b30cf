package view;

import threading.TaskAction;

/**
 * TaskAction holding a view and a Runnable fixed at creation.
 */
final class CameraRecorderView$$Lambda$20 implements TaskAction {
    private final CameraRecorderView arg$1;
    private final Runnable arg$2;

    private CameraRecorderView$$Lambda$20(CameraRecorderView cameraRecorderView, Runnable runnable) {
        this.arg$1 = cameraRecorderView;
        this.arg$2 = runnable;
    }

    private static TaskAction create(CameraRecorderView cameraRecorderView, Runnable runnable) {
        return new CameraRecorderView$$Lambda$20(cameraRecorderView, runnable);
    }

    public static TaskAction of(CameraRecorderView cameraRecorderView, Runnable runnable) {
        return new CameraRecorderView$$Lambda$20(cameraRecorderView, runnable);
    }

    @Override
    public void execute() {
        // Passes the stored Runnable to _lambda$pauseRecording$304; this method does not run it
        // itself.
        this.arg$1._lambda$pauseRecording$304(this.arg$2);
    }
}

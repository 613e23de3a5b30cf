package view;

import threading.TaskAction;

/**
 * TaskAction holding a view and an int recorded time.
 */
final class CameraRecorderView$$Lambda$21 implements TaskAction {
    private final CameraRecorderView arg$1;
    private final int arg$2;

    private CameraRecorderView$$Lambda$21(CameraRecorderView cameraRecorderView, int recordedTime) {
        this.arg$1 = cameraRecorderView;
        // The int is copied here, so later changes to the caller's value never reach execute.
        this.arg$2 = recordedTime;
    }

    private static TaskAction create(CameraRecorderView cameraRecorderView, int recordedTime) {
        return new CameraRecorderView$$Lambda$21(cameraRecorderView, recordedTime);
    }

    public static TaskAction of(CameraRecorderView cameraRecorderView, int recordedTime) {
        return new CameraRecorderView$$Lambda$21(cameraRecorderView, recordedTime);
    }

    @Override
    public void execute() {
        this.arg$1._lambda$setRecordedTime$305(this.arg$2);
    }
}

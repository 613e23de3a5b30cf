package view;

import threading.TaskFunction;

/**
 * TaskFunction holding one view. execute returns the result of
 * _lambda$waitForRecordingToFinishStarting$310 unchanged, as an Object.
 */
final class CameraRecorderView$$Lambda$26 implements TaskFunction {
    private final CameraRecorderView arg$1;

    private CameraRecorderView$$Lambda$26(CameraRecorderView cameraRecorderView) {
        this.arg$1 = cameraRecorderView;
    }

    private static TaskFunction create(CameraRecorderView cameraRecorderView) {
        return new CameraRecorderView$$Lambda$26(cameraRecorderView);
    }

    public static TaskFunction of(CameraRecorderView cameraRecorderView) {
        return new CameraRecorderView$$Lambda$26(cameraRecorderView);
    }

    @Override
    public Object execute() {
        return this.arg$1._lambda$waitForRecordingToFinishStarting$310();
    }
}

package view;

import threading.TaskFunction;

/**
 * TaskFunction holding one view. execute returns the result of
 * _lambda$waitForPictureTakingToFinish$311 unchanged, as an Object.
 */
final class CameraRecorderView$$Lambda$27 implements TaskFunction {
    private final CameraRecorderView arg$1;

    private CameraRecorderView$$Lambda$27(CameraRecorderView cameraRecorderView) {
        this.arg$1 = cameraRecorderView;
    }

    private static TaskFunction create(CameraRecorderView cameraRecorderView) {
        return new CameraRecorderView$$Lambda$27(cameraRecorderView);
    }

    public static TaskFunction of(CameraRecorderView cameraRecorderView) {
        return new CameraRecorderView$$Lambda$27(cameraRecorderView);
    }

    @Override
    public Object execute() {
        return this.arg$1._lambda$waitForPictureTakingToFinish$311();
    }
}

/*
 * Lets the request thread wait for a picture. The view runs this through Task.run and awaits that
 * task after picture, settings and shut-down requests.
 */
package view;

import threading.TaskFunction;

/**
 * TaskFunction holding one view. execute returns the result of
 * awaitPictureResult unchanged, as an Object.
 */
final class AwaitCameraPictureTask implements TaskFunction {
    private final CameraRecorderView recorderView;

    private AwaitCameraPictureTask(CameraRecorderView cameraRecorderView) {
        this.recorderView = cameraRecorderView;
    }

    private static TaskFunction create(CameraRecorderView cameraRecorderView) {
        return new AwaitCameraPictureTask(cameraRecorderView);
    }

    public static TaskFunction of(CameraRecorderView cameraRecorderView) {
        return new AwaitCameraPictureTask(cameraRecorderView);
    }

    @Override
    public Object execute() {
        // Blocks for up to five seconds. Returns null when no picture was ever requested, the
        // picture failed or the wait timed out.
        return this.recorderView.awaitPictureResult();
    }
}

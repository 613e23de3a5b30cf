/*
 * Lets the request thread wait until a starting recording has started or failed. It is awaited
 * before stop, cancel, pause, resume and shut-down requests act on the recording.
 */
package view;

import threading.TaskFunction;

/**
 * TaskFunction holding one view. execute returns the result of
 * awaitRecordingStartResult unchanged, as an Object.
 */
final class AwaitCameraRecordingStartTask implements TaskFunction {
    private final CameraRecorderView recorderView;

    private AwaitCameraRecordingStartTask(CameraRecorderView cameraRecorderView) {
        this.recorderView = cameraRecorderView;
    }

    private static TaskFunction create(CameraRecorderView cameraRecorderView) {
        return new AwaitCameraRecordingStartTask(cameraRecorderView);
    }

    public static TaskFunction of(CameraRecorderView cameraRecorderView) {
        return new AwaitCameraRecordingStartTask(cameraRecorderView);
    }

    @Override
    public Object execute() {
        // Blocks for up to five seconds. Returns false when no recording start was ever requested,
        // the start failed or the wait timed out.
        return this.recorderView.awaitRecordingStartResult();
    }
}

/*
 * Wraps a recorded time and its CameraRecorderView in a TaskAction, so the publish step can be
 * queued; executing it passes the time to publishRecordedTimeIfLatest.
 */
package view;

import threading.TaskAction;

final class PublishCameraRecordedTimeTask implements TaskAction {
    private final CameraRecorderView recorderView;
    /**
     * Captured when the task is built, so a later execute passes the value from that moment rather
     * than a current one.
     */
    private final int recordedTimeMs;

    private PublishCameraRecordedTimeTask(CameraRecorderView cameraRecorderView, int recordedTime) {
        this.recorderView = cameraRecorderView;
        this.recordedTimeMs = recordedTime;
    }

    private static TaskAction create(CameraRecorderView cameraRecorderView, int recordedTime) {
        return new PublishCameraRecordedTimeTask(cameraRecorderView, recordedTime);
    }

    public static TaskAction of(CameraRecorderView cameraRecorderView, int recordedTime) {
        return new PublishCameraRecordedTimeTask(cameraRecorderView, recordedTime);
    }

    @Override
    public void execute() {
        this.recorderView.publishRecordedTimeIfLatest(this.recordedTimeMs);
    }
}

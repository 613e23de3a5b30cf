/*
 * Packages a CameraRecorderView and a Runnable as a TaskAction, so a pause request can be queued
 * and run later; executing it hands the Runnable to the view's awaitStartThenPause.
 */
package view;

import threading.TaskAction;

final class PauseCameraRecordingTask implements TaskAction {
    private final CameraRecorderView recorderView;
    private final Runnable pause;

    private PauseCameraRecordingTask(CameraRecorderView cameraRecorderView, Runnable runnable) {
        this.recorderView = cameraRecorderView;
        this.pause = runnable;
    }

    private static TaskAction create(CameraRecorderView cameraRecorderView, Runnable runnable) {
        return new PauseCameraRecordingTask(cameraRecorderView, runnable);
    }

    /**
     * Returns a new instance on every call, typed as TaskAction so callers see only execute.
     */
    public static TaskAction of(CameraRecorderView cameraRecorderView, Runnable runnable) {
        return new PauseCameraRecordingTask(cameraRecorderView, runnable);
    }

    @Override
    public void execute() {
        // Passes the stored Runnable to awaitStartThenPause; this method does not run it
        // itself.
        this.recorderView.awaitStartThenPause(this.pause);
    }
}

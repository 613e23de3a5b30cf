/*
 * Wraps the view's startRecordingOnCameraThread call as a Runnable for queuing; run does no thread
 * switch of its own, so the call takes place on whichever thread runs it.
 */
package view;

/**
 * Runnable holding one CameraRecorderView; every run calls that same view's
 * startRecordingOnCameraThread.
 */
final class StartCameraRecordingRunnable implements Runnable {
    private final CameraRecorderView recorderView;

    private StartCameraRecordingRunnable(CameraRecorderView cameraRecorderView) {
        this.recorderView = cameraRecorderView;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView) {
        return new StartCameraRecordingRunnable(cameraRecorderView);
    }

    /**
     * Every call returns a fresh instance tied to the given view.
     */
    public static Runnable of(CameraRecorderView cameraRecorderView) {
        return new StartCameraRecordingRunnable(cameraRecorderView);
    }

    @Override
    public void run() {
        this.recorderView.startRecordingOnCameraThread();
    }
}

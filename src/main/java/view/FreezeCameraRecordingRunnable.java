/*
 * Defers a freezeRecordingForPause call as a Runnable, which callers obtain through of as a plain
 * Runnable.
 */
package view;

/**
 * Runnable holding one CameraRecorderView; every run calls that same view's
 * freezeRecordingForPause.
 */
final class FreezeCameraRecordingRunnable implements Runnable {
    private final CameraRecorderView recorderView;

    private FreezeCameraRecordingRunnable(CameraRecorderView cameraRecorderView) {
        this.recorderView = cameraRecorderView;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView) {
        return new FreezeCameraRecordingRunnable(cameraRecorderView);
    }

    public static Runnable of(CameraRecorderView cameraRecorderView) {
        return new FreezeCameraRecordingRunnable(cameraRecorderView);
    }

    @Override
    public void run() {
        // The call happens on whichever thread invokes run, and this class adds no threading or
        // guard of its own, so running it twice calls freezeRecordingForPause twice.
        this.recorderView.freezeRecordingForPause();
    }
}

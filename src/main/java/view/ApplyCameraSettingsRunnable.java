/*
 * Captures a CameraRecorderView and two int settings so that running this Runnable calls
 * applyCameraSettingsOnCameraThread with them. It does no thread switching itself and runs on
 * whichever thread executes it.
 */
package view;

final class ApplyCameraSettingsRunnable implements Runnable {
    private final CameraRecorderView recorderView;
    private final int facingDirection;
    private final int mode;

    /**
     * The first int is stored as facingDirection and the second as mode, and run passes them back
     * in that order, so callers of of must keep that order.
     */
    private ApplyCameraSettingsRunnable(CameraRecorderView cameraRecorderView, int firstValue, int secondValue) {
        this.recorderView = cameraRecorderView;
        this.facingDirection = firstValue;
        this.mode = secondValue;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView, int firstValue, int secondValue) {
        return new ApplyCameraSettingsRunnable(cameraRecorderView, firstValue, secondValue);
    }

    public static Runnable of(CameraRecorderView cameraRecorderView, int firstValue, int secondValue) {
        return new ApplyCameraSettingsRunnable(cameraRecorderView, firstValue, secondValue);
    }

    @Override
    public void run() {
        this.recorderView.applyCameraSettingsOnCameraThread(this.facingDirection, this.mode);
    }
}

/*
 * Posted to the camera thread by the settings pass when the mode's flash or torch setting is off.
 * It runs after that pass, on whatever camera is open then.
 */
package view;

/**
 * Runnable holding one CameraRecorderView; every run calls that same view's
 * setFlashModeOff.
 */
final class CameraFlashOffRunnable implements Runnable {
    private final CameraRecorderView recorderView;

    private CameraFlashOffRunnable(CameraRecorderView cameraRecorderView) {
        this.recorderView = cameraRecorderView;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView) {
        return new CameraFlashOffRunnable(cameraRecorderView);
    }

    public static Runnable of(CameraRecorderView cameraRecorderView) {
        return new CameraFlashOffRunnable(cameraRecorderView);
    }

    @Override
    public void run() {
        // Leaves the camera unchanged when none is open or it lacks FLASH_MODE_OFF.
        this.recorderView.setFlashModeOff();
    }
}

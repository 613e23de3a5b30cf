/*
 * Posted to the camera thread by the settings pass in picture mode when picture flash is enabled.
 * It runs after that pass, on whatever camera is open then.
 */
package view;

/**
 * Runnable holding one CameraRecorderView; every run calls that same view's
 * setFlashModeOn.
 */
final class CameraFlashOnRunnable implements Runnable {
    private final CameraRecorderView recorderView;

    private CameraFlashOnRunnable(CameraRecorderView cameraRecorderView) {
        this.recorderView = cameraRecorderView;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView) {
        return new CameraFlashOnRunnable(cameraRecorderView);
    }

    public static Runnable of(CameraRecorderView cameraRecorderView) {
        return new CameraFlashOnRunnable(cameraRecorderView);
    }

    @Override
    public void run() {
        // Leaves the camera unchanged when none is open or it lacks FLASH_MODE_ON.
        this.recorderView.setFlashModeOn();
    }
}

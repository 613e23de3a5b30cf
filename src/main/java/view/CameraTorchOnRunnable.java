/*
 * Defers a setFlashModeTorch call as a Runnable; outside the class it can be made only through of,
 * which returns the plain Runnable type.
 */
package view;

/**
 * Runnable holding one CameraRecorderView; every run calls that same view's
 * setFlashModeTorch.
 */
final class CameraTorchOnRunnable implements Runnable {
    private final CameraRecorderView recorderView;

    private CameraTorchOnRunnable(CameraRecorderView cameraRecorderView) {
        this.recorderView = cameraRecorderView;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView) {
        return new CameraTorchOnRunnable(cameraRecorderView);
    }

    public static Runnable of(CameraRecorderView cameraRecorderView) {
        return new CameraTorchOnRunnable(cameraRecorderView);
    }

    @Override
    public void run() {
        // Runs on whichever thread calls run, since nothing here moves the call to another thread.
        this.recorderView.setFlashModeTorch();
    }
}

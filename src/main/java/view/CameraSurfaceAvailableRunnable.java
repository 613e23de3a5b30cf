/*
 * Defers an initDisplayIfCameraOpen call as a Runnable that can be passed anywhere a Runnable is
 * accepted; callers get it through of, which returns the plain Runnable type.
 */
package view;

/**
 * Runnable holding one CameraRecorderView; every run calls that same view's
 * initDisplayIfCameraOpen.
 */
final class CameraSurfaceAvailableRunnable implements Runnable {
    private final CameraRecorderView recorderView;

    private CameraSurfaceAvailableRunnable(CameraRecorderView cameraRecorderView) {
        this.recorderView = cameraRecorderView;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView) {
        return new CameraSurfaceAvailableRunnable(cameraRecorderView);
    }

    /**
     * of does not check for null, so a null view fails with NullPointerException only once run
     * executes.
     */
    public static Runnable of(CameraRecorderView cameraRecorderView) {
        return new CameraSurfaceAvailableRunnable(cameraRecorderView);
    }

    @Override
    public void run() {
        this.recorderView.initDisplayIfCameraOpen();
    }
}

/*
 * Defers a shutDownOnCameraThread call as a Runnable that can be passed anywhere a Runnable is
 * accepted; callers get instances through of, which returns the plain Runnable type.
 */
package view;

/**
 * Runnable holding one CameraRecorderView; every run calls that same view's
 * shutDownOnCameraThread.
 */
final class CameraShutDownRunnable implements Runnable {
    private final CameraRecorderView recorderView;

    private CameraShutDownRunnable(CameraRecorderView cameraRecorderView) {
        this.recorderView = cameraRecorderView;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView) {
        return new CameraShutDownRunnable(cameraRecorderView);
    }

    public static Runnable of(CameraRecorderView cameraRecorderView) {
        return new CameraShutDownRunnable(cameraRecorderView);
    }

    @Override
    public void run() {
        // No thread switch happens here, so the call runs on whichever thread invokes run.
        this.recorderView.shutDownOnCameraThread();
    }
}

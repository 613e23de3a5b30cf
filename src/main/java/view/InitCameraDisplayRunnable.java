/*
 * Defers an initDisplayOnCameraThread call as a Runnable, which callers obtain through of as a
 * plain Runnable.
 */
package view;

/**
 * Runnable holding one CameraRecorderView; every run calls that same view's
 * initDisplayOnCameraThread.
 */
final class InitCameraDisplayRunnable implements Runnable {
    private final CameraRecorderView recorderView;

    private InitCameraDisplayRunnable(CameraRecorderView cameraRecorderView) {
        this.recorderView = cameraRecorderView;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView) {
        return new InitCameraDisplayRunnable(cameraRecorderView);
    }

    public static Runnable of(CameraRecorderView cameraRecorderView) {
        return new InitCameraDisplayRunnable(cameraRecorderView);
    }

    @Override
    public void run() {
        // Nothing here switches threads, so the method runs on whichever thread calls run; of
        // accepts a null view without complaint, and that shows up here as a NullPointerException.
        this.recorderView.initDisplayOnCameraThread();
    }
}

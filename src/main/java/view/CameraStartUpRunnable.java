/*
 * Defers a startUpOnCameraThread call as a Runnable; callers get it through of, which returns the
 * plain Runnable type so the concrete class stays hidden.
 */
package view;

/**
 * Runnable holding one CameraRecorderView; every run calls that same view's startUpOnCameraThread.
 */
final class CameraStartUpRunnable implements Runnable {
    private final CameraRecorderView recorderView;

    private CameraStartUpRunnable(CameraRecorderView cameraRecorderView) {
        this.recorderView = cameraRecorderView;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView) {
        return new CameraStartUpRunnable(cameraRecorderView);
    }

    /**
     * There is no null check, so of(null) succeeds and the NullPointerException appears only when
     * run is called.
     */
    public static Runnable of(CameraRecorderView cameraRecorderView) {
        return new CameraStartUpRunnable(cameraRecorderView);
    }

    @Override
    public void run() {
        this.recorderView.startUpOnCameraThread();
    }
}

/*
 * Turns the view's startPreviewOnCameraThread call into a Runnable that can be queued; run
 * switches no thread itself, so the call happens on whichever thread runs it.
 */
package view;

/**
 * Runnable holding one CameraRecorderView; every run calls that same view's
 * startPreviewOnCameraThread.
 */
final class StartCameraPreviewRunnable implements Runnable {
    private final CameraRecorderView recorderView;

    private StartCameraPreviewRunnable(CameraRecorderView cameraRecorderView) {
        this.recorderView = cameraRecorderView;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView) {
        return new StartCameraPreviewRunnable(cameraRecorderView);
    }

    /**
     * A new instance per call, keeping a reference to the given view.
     */
    public static Runnable of(CameraRecorderView cameraRecorderView) {
        return new StartCameraPreviewRunnable(cameraRecorderView);
    }

    @Override
    public void run() {
        this.recorderView.startPreviewOnCameraThread();
    }
}

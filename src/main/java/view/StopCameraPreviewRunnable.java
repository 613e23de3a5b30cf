/*
 * Makes the view's stopPreviewOnCameraThread call into a Runnable that can be posted; run adds no
 * thread switch, so the call happens on whichever thread runs it.
 */
package view;

/**
 * Runnable holding one CameraRecorderView; every run calls that same view's
 * stopPreviewOnCameraThread.
 */
final class StopCameraPreviewRunnable implements Runnable {
    private final CameraRecorderView recorderView;

    private StopCameraPreviewRunnable(CameraRecorderView cameraRecorderView) {
        this.recorderView = cameraRecorderView;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView) {
        return new StopCameraPreviewRunnable(cameraRecorderView);
    }

    /**
     * Builds a new instance per call, holding the given view by reference.
     */
    public static Runnable of(CameraRecorderView cameraRecorderView) {
        return new StopCameraPreviewRunnable(cameraRecorderView);
    }

    @Override
    public void run() {
        this.recorderView.stopPreviewOnCameraThread();
    }
}

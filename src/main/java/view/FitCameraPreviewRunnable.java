/*
 * Defers a fitPreviewOnceLaidOut call as a Runnable; callers create it through of, which returns
 * the plain Runnable type, so it can be passed anywhere a Runnable is accepted.
 */
package view;

/**
 * Runnable holding one CameraRecorderView; every run calls that same view's
 * fitPreviewOnceLaidOut.
 */
final class FitCameraPreviewRunnable implements Runnable {
    private final CameraRecorderView recorderView;

    private FitCameraPreviewRunnable(CameraRecorderView cameraRecorderView) {
        this.recorderView = cameraRecorderView;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView) {
        return new FitCameraPreviewRunnable(cameraRecorderView);
    }

    /**
     * There is no null check here, so a null view fails with NullPointerException only when run
     * executes.
     */
    public static Runnable of(CameraRecorderView cameraRecorderView) {
        return new FitCameraPreviewRunnable(cameraRecorderView);
    }

    @Override
    public void run() {
        this.recorderView.fitPreviewOnceLaidOut();
    }
}

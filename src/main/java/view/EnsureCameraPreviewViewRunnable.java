/*
 * Defers an addPreview call as a Runnable that callers get from of, which returns the plain
 * Runnable type.
 */
package view;

/**
 * Runnable holding one CameraRecorderView; every run calls that view's addPreview directly.
 */
final class EnsureCameraPreviewViewRunnable implements Runnable {
    private final CameraRecorderView recorderView;

    private EnsureCameraPreviewViewRunnable(CameraRecorderView cameraRecorderView) {
        this.recorderView = cameraRecorderView;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView) {
        return new EnsureCameraPreviewViewRunnable(cameraRecorderView);
    }

    public static Runnable of(CameraRecorderView cameraRecorderView) {
        return new EnsureCameraPreviewViewRunnable(cameraRecorderView);
    }

    @Override
    public void run() {
        // There is no thread switch or state check, so addPreview runs on the invoking thread
        // every time this runs.
        this.recorderView.addPreview();
    }
}

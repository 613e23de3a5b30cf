/*
 * Packages the view's addPreview call as a Runnable so it can be handed to code that takes
 * Runnables; the call happens on whichever thread runs it.
 */
package view;

/**
 * Runnable holding one CameraRecorderView; every run calls that view's addPreview directly.
 */
final class RestoreCameraPreviewViewRunnable implements Runnable {
    private final CameraRecorderView recorderView;

    private RestoreCameraPreviewViewRunnable(CameraRecorderView cameraRecorderView) {
        this.recorderView = cameraRecorderView;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView) {
        return new RestoreCameraPreviewViewRunnable(cameraRecorderView);
    }

    /**
     * Builds a new instance on each call; nothing is cached.
     */
    public static Runnable of(CameraRecorderView cameraRecorderView) {
        return new RestoreCameraPreviewViewRunnable(cameraRecorderView);
    }

    @Override
    public void run() {
        this.recorderView.addPreview();
    }
}

/*
 * Packages a picture request for one CameraRecorderView as a Runnable, so it can be handed to
 * whatever code runs it later; the view is fixed at construction.
 */
package view;

/**
 * Runnable holding one CameraRecorderView; every run calls that same view's
 * takePictureOnCameraThread.
 */
final class TakeCameraPictureRunnable implements Runnable {
    private final CameraRecorderView recorderView;

    private TakeCameraPictureRunnable(CameraRecorderView cameraRecorderView) {
        this.recorderView = cameraRecorderView;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView) {
        return new TakeCameraPictureRunnable(cameraRecorderView);
    }

    /**
     * Returns a new instance on each call, so runnables for the same view never compare equal.
     */
    public static Runnable of(CameraRecorderView cameraRecorderView) {
        return new TakeCameraPictureRunnable(cameraRecorderView);
    }

    @Override
    public void run() {
        // A runnable built with a null view throws NullPointerException here when run.
        this.recorderView.takePictureOnCameraThread();
    }
}

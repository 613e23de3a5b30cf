/*
 * Binds a CameraRecorderView to an int, so the call fitPreviewAndPublishFunctionality with that
 * int can be posted as a plain Runnable and run later.
 */
package view;

final class PublishCameraFunctionalityRunnable implements Runnable {
    private final CameraRecorderView recorderView;
    private final int functionality;

    private PublishCameraFunctionalityRunnable(CameraRecorderView cameraRecorderView, int value) {
        this.recorderView = cameraRecorderView;
        // Copied at creation; every run passes this same value to fitPreviewAndPublishFunctionality.
        this.functionality = value;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView, int value) {
        return new PublishCameraFunctionalityRunnable(cameraRecorderView, value);
    }

    /**
     * Each call builds a separate instance; the int is fixed per instance, so different values
     * need different runnables.
     */
    public static Runnable of(CameraRecorderView cameraRecorderView, int value) {
        return new PublishCameraFunctionalityRunnable(cameraRecorderView, value);
    }

    @Override
    public void run() {
        this.recorderView.fitPreviewAndPublishFunctionality(this.functionality);
    }
}

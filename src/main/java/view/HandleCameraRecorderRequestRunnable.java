/*
 * Defers a handleNextRequest call as a Runnable; callers create it through of, which returns the
 * plain Runnable type so they never see the concrete class.
 */
package view;

/**
 * Runnable holding one CameraRecorderView; every run calls that same view's
 * handleNextRequest.
 */
final class HandleCameraRecorderRequestRunnable implements Runnable {
    private final CameraRecorderView recorderView;

    private HandleCameraRecorderRequestRunnable(CameraRecorderView cameraRecorderView) {
        this.recorderView = cameraRecorderView;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView) {
        return new HandleCameraRecorderRequestRunnable(cameraRecorderView);
    }

    public static Runnable of(CameraRecorderView cameraRecorderView) {
        return new HandleCameraRecorderRequestRunnable(cameraRecorderView);
    }

    @Override
    public void run() {
        // Each run makes exactly one call, and nothing here loops or checks for pending requests.
        this.recorderView.handleNextRequest();
    }
}

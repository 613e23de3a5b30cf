/*
 * Carries a Camera, a Runnable and their CameraRecorderView, so the call
 * releaseCameraOnCameraThread can be posted and run later as a Runnable.
 */
package view;

import android.hardware.Camera;

final class ReleaseCameraRunnable implements Runnable {
    private final CameraRecorderView recorderView;
    /**
     * Stored at creation and passed on as it is; run does not look up the view's current camera.
     */
    private final Camera camera;
    private final Runnable callback;

    private ReleaseCameraRunnable(CameraRecorderView cameraRecorderView, Camera camera, Runnable runnable) {
        this.recorderView = cameraRecorderView;
        this.camera = camera;
        this.callback = runnable;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView, Camera camera, Runnable runnable) {
        return new ReleaseCameraRunnable(cameraRecorderView, camera, runnable);
    }

    /**
     * Returns a new instance per call; nothing happens to the camera until run is invoked.
     */
    public static Runnable of(CameraRecorderView cameraRecorderView, Camera camera, Runnable runnable) {
        return new ReleaseCameraRunnable(cameraRecorderView, camera, runnable);
    }

    @Override
    public void run() {
        // The camera goes first and the runnable second, the order releaseCameraOnCameraThread takes
        // them in.
        this.recorderView.releaseCameraOnCameraThread(this.camera, this.callback);
    }
}

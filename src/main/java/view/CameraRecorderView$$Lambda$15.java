package view;

import android.hardware.Camera;

/**
 * Runnable holding a view, a Camera and a Runnable, all fixed at creation.
 */
final class CameraRecorderView$$Lambda$15 implements Runnable {
    private final CameraRecorderView arg$1;
    private final Camera arg$2;
    private final Runnable arg$3;

    private CameraRecorderView$$Lambda$15(CameraRecorderView cameraRecorderView, Camera camera, Runnable runnable) {
        this.arg$1 = cameraRecorderView;
        this.arg$2 = camera;
        this.arg$3 = runnable;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView, Camera camera, Runnable runnable) {
        return new CameraRecorderView$$Lambda$15(cameraRecorderView, camera, runnable);
    }

    public static Runnable of(CameraRecorderView cameraRecorderView, Camera camera, Runnable runnable) {
        return new CameraRecorderView$$Lambda$15(cameraRecorderView, camera, runnable);
    }

    @Override
    public void run() {
        // The camera goes first and the runnable second, the order _lambda$releaseCamera$299 takes
        // them in.
        this.arg$1._lambda$releaseCamera$299(this.arg$2, this.arg$3);
    }
}

package view;

/**
 * Runnable holding one CameraRecorderView; every run calls that same view's
 * _lambda$turnOnFlash$296.
 */
final class CameraRecorderView$$Lambda$12 implements Runnable {
    private final CameraRecorderView arg$1;

    private CameraRecorderView$$Lambda$12(CameraRecorderView cameraRecorderView) {
        this.arg$1 = cameraRecorderView;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView) {
        return new CameraRecorderView$$Lambda$12(cameraRecorderView);
    }

    public static Runnable of(CameraRecorderView cameraRecorderView) {
        return new CameraRecorderView$$Lambda$12(cameraRecorderView);
    }

    @Override
    public void run() {
        this.arg$1._lambda$turnOnFlash$296();
    }
}

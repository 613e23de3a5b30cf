package view;

/**
 * Runnable holding one CameraRecorderView; every run calls that same view's
 * _lambda$startPreview$293.
 */
final class CameraRecorderView$$Lambda$9 implements Runnable {
    private final CameraRecorderView arg$1;

    private CameraRecorderView$$Lambda$9(CameraRecorderView cameraRecorderView) {
        this.arg$1 = cameraRecorderView;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView) {
        return new CameraRecorderView$$Lambda$9(cameraRecorderView);
    }

    public static Runnable of(CameraRecorderView cameraRecorderView) {
        return new CameraRecorderView$$Lambda$9(cameraRecorderView);
    }

    @Override
    public void run() {
        this.arg$1._lambda$startPreview$293();
    }
}

package view;

/**
 * Runnable holding one CameraRecorderView; every run calls that view's addPreview directly.
 */
final class CameraRecorderView$$Lambda$28 implements Runnable {
    private final CameraRecorderView arg$1;

    private CameraRecorderView$$Lambda$28(CameraRecorderView cameraRecorderView) {
        this.arg$1 = cameraRecorderView;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView) {
        return new CameraRecorderView$$Lambda$28(cameraRecorderView);
    }

    public static Runnable of(CameraRecorderView cameraRecorderView) {
        return new CameraRecorderView$$Lambda$28(cameraRecorderView);
    }

    @Override
    public void run() {
        this.arg$1.addPreview();
    }
}

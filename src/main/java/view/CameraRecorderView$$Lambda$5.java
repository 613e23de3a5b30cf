package view;

/**
 * Runnable holding one CameraRecorderView; every run calls that same view's _lambda$startItUp$288.
 */
final class CameraRecorderView$$Lambda$5 implements Runnable {
    private final CameraRecorderView arg$1;

    private CameraRecorderView$$Lambda$5(CameraRecorderView cameraRecorderView) {
        this.arg$1 = cameraRecorderView;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView) {
        return new CameraRecorderView$$Lambda$5(cameraRecorderView);
    }

    public static Runnable of(CameraRecorderView cameraRecorderView) {
        return new CameraRecorderView$$Lambda$5(cameraRecorderView);
    }

    @Override
    public void run() {
        this.arg$1._lambda$startItUp$288();
    }
}

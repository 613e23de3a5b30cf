package view;

/**
 * Runnable holding a view and an int.
 */
final class CameraRecorderView$$Lambda$29 implements Runnable {
    private final CameraRecorderView arg$1;
    private final int arg$2;

    private CameraRecorderView$$Lambda$29(CameraRecorderView cameraRecorderView, int value) {
        this.arg$1 = cameraRecorderView;
        // Copied at creation; every run passes this same value to _lambda$null$291.
        this.arg$2 = value;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView, int value) {
        return new CameraRecorderView$$Lambda$29(cameraRecorderView, value);
    }

    public static Runnable of(CameraRecorderView cameraRecorderView, int value) {
        return new CameraRecorderView$$Lambda$29(cameraRecorderView, value);
    }

    @Override
    public void run() {
        this.arg$1._lambda$null$291(this.arg$2);
    }
}

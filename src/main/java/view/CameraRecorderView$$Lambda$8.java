package view;

/**
 * Runnable holding a view and two ints, both copied at creation.
 */
final class CameraRecorderView$$Lambda$8 implements Runnable {
    private final CameraRecorderView arg$1;
    private final int arg$2;
    private final int arg$3;

    private CameraRecorderView$$Lambda$8(CameraRecorderView cameraRecorderView, int firstValue, int secondValue) {
        this.arg$1 = cameraRecorderView;
        this.arg$2 = firstValue;
        this.arg$3 = secondValue;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView, int firstValue, int secondValue) {
        return new CameraRecorderView$$Lambda$8(cameraRecorderView, firstValue, secondValue);
    }

    public static Runnable of(CameraRecorderView cameraRecorderView, int firstValue, int secondValue) {
        return new CameraRecorderView$$Lambda$8(cameraRecorderView, firstValue, secondValue);
    }

    @Override
    public void run() {
        // The order matters: firstValue becomes the first argument and secondValue the second.
        // Swapping them would pass each value where the other is expected.
        this.arg$1._lambda$applyCameraSettings$292(this.arg$2, this.arg$3);
    }
}

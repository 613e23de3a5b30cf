package view;

import android.graphics.Bitmap;

/**
 * Runnable holding a view and a Bitmap. The Bitmap is kept by reference, so any change made to it
 * before run is what the view receives.
 */
final class CameraRecorderView$$Lambda$23 implements Runnable {
    private final CameraRecorderView arg$1;
    private final Bitmap arg$2;

    private CameraRecorderView$$Lambda$23(CameraRecorderView cameraRecorderView, Bitmap bitmap) {
        this.arg$1 = cameraRecorderView;
        this.arg$2 = bitmap;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView, Bitmap bitmap) {
        return new CameraRecorderView$$Lambda$23(cameraRecorderView, bitmap);
    }

    public static Runnable of(CameraRecorderView cameraRecorderView, Bitmap bitmap) {
        return new CameraRecorderView$$Lambda$23(cameraRecorderView, bitmap);
    }

    @Override
    public void run() {
        this.arg$1._lambda$onPictureTaken$307(this.arg$2);
    }
}

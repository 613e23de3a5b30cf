/*
 * Binds a CameraRecorderView to a Bitmap, so publishPictureTaken can be posted as a Runnable and
 * run later.
 */
package view;

import android.graphics.Bitmap;

final class PublishCameraPictureRunnable implements Runnable {
    private final CameraRecorderView recorderView;
    /**
     * Holds the reference it was given and passes it on each run as it is, so a null bitmap
     * reaches publishPictureTaken as null.
     */
    private final Bitmap picture;

    private PublishCameraPictureRunnable(CameraRecorderView cameraRecorderView, Bitmap bitmap) {
        this.recorderView = cameraRecorderView;
        this.picture = bitmap;
    }

    private static Runnable create(CameraRecorderView cameraRecorderView, Bitmap bitmap) {
        return new PublishCameraPictureRunnable(cameraRecorderView, bitmap);
    }

    public static Runnable of(CameraRecorderView cameraRecorderView, Bitmap bitmap) {
        return new PublishCameraPictureRunnable(cameraRecorderView, bitmap);
    }

    @Override
    public void run() {
        this.recorderView.publishPictureTaken(this.picture);
    }
}

/*
 * Forwards a bitmap delivered by a camera view event, along with the bound property, to
 * CameraRecorderView's static picture-taken handler.
 */
package view;

import android.graphics.Bitmap;

import binding.PropertyToSource;

import event.EventTarget;

final class CameraPictureTakenToSourceTarget implements EventTarget {
    /**
     * Set at construction, so every accepted event is routed to this same binding.
     */
    private final PropertyToSource source;

    private CameraPictureTakenToSourceTarget(PropertyToSource propertyToSource) {
        this.source = propertyToSource;
    }

    private static EventTarget create(PropertyToSource propertyToSource) {
        return new CameraPictureTakenToSourceTarget(propertyToSource);
    }

    public static EventTarget of(PropertyToSource propertyToSource) {
        return new CameraPictureTakenToSourceTarget(propertyToSource);
    }

    @Override
    public void accept(Object target, Object value) {
        // A null bitmap passes the cast unchanged and reaches the handler as null.
        CameraRecorderView.passPictureTakenToSource(this.source, (CameraRecorderView) target, (Bitmap) value);
    }
}

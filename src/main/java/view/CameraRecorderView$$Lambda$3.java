package view;

import android.graphics.Bitmap;

import binding.PropertyToSource;

import event.EventTarget;

/**
 * Event target holding one PropertyToSource; each accept passes it with the target and a Bitmap
 * value to the static handler.
 */
final class CameraRecorderView$$Lambda$3 implements EventTarget {
    private final PropertyToSource arg$1;

    private CameraRecorderView$$Lambda$3(PropertyToSource propertyToSource) {
        this.arg$1 = propertyToSource;
    }

    private static EventTarget create(PropertyToSource propertyToSource) {
        return new CameraRecorderView$$Lambda$3(propertyToSource);
    }

    public static EventTarget of(PropertyToSource propertyToSource) {
        return new CameraRecorderView$$Lambda$3(propertyToSource);
    }

    @Override
    public void accept(Object target, Object value) {
        // Throws ClassCastException unless target is a CameraRecorderView and value is a Bitmap or
        // null.
        CameraRecorderView._lambda$setPictureTakenToSource$286(this.arg$1, (CameraRecorderView) target, (Bitmap) value);
    }
}

/*
 * Passes a camera view's integer status from an event to CameraRecorderView's static status
 * handler, pairing it with the property binding given at creation.
 */
package view;

import binding.PropertyToSource;

import event.EventTarget;

final class CameraStatusToSourceTarget implements EventTarget {
    private final PropertyToSource source;

    private CameraStatusToSourceTarget(PropertyToSource propertyToSource) {
        this.source = propertyToSource;
    }

    private static EventTarget create(PropertyToSource propertyToSource) {
        return new CameraStatusToSourceTarget(propertyToSource);
    }

    public static EventTarget of(PropertyToSource propertyToSource) {
        return new CameraStatusToSourceTarget(propertyToSource);
    }

    @Override
    public void accept(Object target, Object value) {
        // The target must be a CameraRecorderView and the value an Integer, or the casts fail.
        CameraRecorderView.passStatusToSource(this.source, (CameraRecorderView) target, (Integer) value);
    }
}

package view;

import binding.PropertyToSource;

import event.EventTarget;

/**
 * Event target holding one PropertyToSource; each accept passes it with the target and value to
 * CameraRecorderView's static handler.
 */
final class CameraRecorderView$$Lambda$2 implements EventTarget {
    private final PropertyToSource arg$1;

    private CameraRecorderView$$Lambda$2(PropertyToSource propertyToSource) {
        this.arg$1 = propertyToSource;
    }

    private static EventTarget create(PropertyToSource propertyToSource) {
        return new CameraRecorderView$$Lambda$2(propertyToSource);
    }

    public static EventTarget of(PropertyToSource propertyToSource) {
        return new CameraRecorderView$$Lambda$2(propertyToSource);
    }

    @Override
    public void accept(Object target, Object value) {
        // Throws ClassCastException unless target is a CameraRecorderView and value is an Integer
        // or null.
        CameraRecorderView._lambda$setRecordedTimeMsToSource$285(this.arg$1, (CameraRecorderView) target, (Integer) value);
    }
}

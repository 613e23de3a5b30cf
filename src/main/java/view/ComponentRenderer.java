package view;

import android.graphics.Rect;

/**
 * A component renderer reports a component's bounds by id and notifies a callback when its
 * component layout changes.
 */
public interface ComponentRenderer {
    boolean findComponentById(int id, Rect resultRect);

    void setOnComponentLayoutChanged(OnComponentLayoutChangedCallback callback);

    interface OnComponentLayoutChangedCallback{
        void onComponentLayoutChanged(ComponentRenderer componentRenderer);
    }
}

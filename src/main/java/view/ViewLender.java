/*
 * Contract for taking back a view from its screen frame, returning a Task.
 */
package view;

import android.graphics.Rect;
import android.view.View;

import threading.Task;

public interface ViewLender<T extends View> {
    Task<Void> collect(T view, Rect frameOnScreen);
}

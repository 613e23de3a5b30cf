/*
 * Contract for receiving a loaned view and its screen frame, returning a Task.
 */
package view;

import android.graphics.Rect;
import android.view.View;

import threading.Task;

public interface ViewBorrower<T extends View> {
    Task<Void> loan(T view, Rect frameOnScreen);
}

/*
 * Forwards each WindowManager call to a wrapped instance, so that subclasses can override single
 * methods such as addView. A null wrapped manager turns the void methods into no-ops and makes the
 * getters return null.
 */
package context;

import android.graphics.Region;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class WindowManagerWrapper implements WindowManager {
    /**
     * Protected so that subclasses can reach the wrapped manager directly.
     */
    protected final WindowManager wrappedWm;

    public WindowManagerWrapper(WindowManager wrappedWm) {
        this.wrappedWm = wrappedWm;
    }

    /**
     * This and requestAppKeyboardShortcuts are abstract in the newer framework the host runs.
     */
    @Override
    public Region getCurrentImeTouchRegion() {
        return wrappedWm != null ? wrappedWm.getCurrentImeTouchRegion() : null;
    }

    @Override
    public void requestAppKeyboardShortcuts(KeyboardShortcutsReceiver receiver, int deviceId) {
        if (wrappedWm != null) {
            wrappedWm.requestAppKeyboardShortcuts(receiver, deviceId);
        }
    }

    @Override
    public Display getDefaultDisplay() {
        return wrappedWm != null ? wrappedWm.getDefaultDisplay() : null;
    }

    @Override
    public void removeViewImmediate(View view) {
        if (wrappedWm != null) {
            wrappedWm.removeViewImmediate(view);
        }
    }

    @Override
    public void addView(View view, ViewGroup.LayoutParams params) {
        if (wrappedWm != null) {
            // A subclass's addView reaches the real manager through this call, or through
            // updateViewLayout below.
            wrappedWm.addView(view, params);
        }
    }

    @Override
    public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
        if (wrappedWm != null) {
            wrappedWm.updateViewLayout(view, params);
        }
    }

    @Override
    public void removeView(View view) {
        if (wrappedWm != null) {
            wrappedWm.removeView(view);
        }
    }
}

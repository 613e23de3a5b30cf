/*
 * Adds windows through a wrapped WindowManager so that they match the fullscreen state of a given
 * root view. The addView override reads the root view's window system UI visibility and copies the
 * fullscreen bit into the new window's flags and view. It then adds the window with focus blocked
 * and turns focus back on through updateViewLayout. Every other call goes straight to the parent's
 * forwarding methods.
 */
package context;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class PreserveUiVisibilityWindowManager extends WindowManagerWrapper {
    private final View rootView;

    public PreserveUiVisibilityWindowManager(WindowManager wrappedWm, View rootView) {
        super(wrappedWm);
        // rootView may be null, in which case addView passes every view and its params through
        // unchanged.
        this.rootView = rootView;
    }

    @Override
    public void addView(View view, ViewGroup.LayoutParams params) {
        if (rootView != null && view != null) {
            WindowManager.LayoutParams lp;
            if (params instanceof WindowManager.LayoutParams) {
                lp = (WindowManager.LayoutParams) params;
            } else {
                // Only width and height carry over, and every other layout field keeps the
                // constructor's defaults. When params is already a WindowManager.LayoutParams,
                // that same object is changed in place, so the caller sees the added flags
                // afterwards.
                lp = new WindowManager.LayoutParams(params.width, params.height);
            }

            if (lp != null) {
                int rootUiVisibility = rootView.getWindowSystemUiVisibility();
                boolean fullscreen = (rootUiVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
                if (fullscreen) {
                    lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    // This replaces the view's whole system UI visibility with just the fullscreen
                    // flag. For example, a root value of FULLSCREEN plus HIDE_NAVIGATION gives the
                    // view FULLSCREEN alone.
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
                // add the view unfocusable, then make it focusable again unless the caller
                // asked for it to be unfocusable
                boolean callerNotFocusable =
                        (lp.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0;
                // The caller's own focus choice must be read before this line forces the flag on,
                // or it would be lost.
                lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

                super.addView(view, lp);

                if (!callerNotFocusable) {
                    lp.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    // Goes through the inherited updateViewLayout, which reaches the same wrapped
                    // manager that the view was just added to.
                    updateViewLayout(view, lp);
                }
                return;
            }
        }
        super.addView(view, params);
    }
}

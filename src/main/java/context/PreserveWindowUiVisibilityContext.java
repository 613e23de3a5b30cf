/*
 * Hands out a window manager that keeps added windows in step with a root view's fullscreen state.
 * When rootView is set, any WindowManager service is wrapped in a proxy, and other services are
 * returned unchanged.
 */
package context;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.WindowManager;

public class PreserveWindowUiVisibilityContext extends ContextWrapper {
    private final View rootView;

    public PreserveWindowUiVisibilityContext(Context base, View rootView) {
        super(base);
        this.rootView = rootView;
    }

    @Override
    public Object getSystemService(String name) {
        Object srv = super.getSystemService(name);
        if (rootView != null && srv instanceof WindowManager) {
            // Each call creates a new proxy around whatever the base context returned.
            srv = PreserveUiVisibilityWindowManagerProxy.newInstance((WindowManager) srv, rootView);
        }
        return srv;
    }
}

/*
 * Builds a dynamic proxy around a ViewManager that gives added windows the same fullscreen and
 * focus handling. invoke sends calls matching addView(View, LayoutParams) to the local addView.
 * That method adjusts the params and calls the original Method reflectively on the target. Every
 * other call passes to the target unchanged. Exceptions thrown inside the target are unwrapped, so
 * callers see them directly.
 */
package context;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class PreserveUiVisibilityWindowManagerProxy implements InvocationHandler {
    private ViewManager vm;
    private final View rootView;

    public static Object newInstance(ViewManager vm, View rootView) {
        // The proxy implements only the interfaces declared by the target's own class, and it is
        // defined in that class's loader.
        return Proxy.newProxyInstance(vm.getClass().getClassLoader(), vm.getClass().getInterfaces(),
                new PreserveUiVisibilityWindowManagerProxy(vm, rootView));
    }

    private PreserveUiVisibilityWindowManagerProxy(ViewManager vm, View rootView) {
        this.vm = vm;
        this.rootView = rootView;
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        try {
            Object result;
            // Matches by name and argument types. A call whose view or params is null fails the
            // instanceof tests and goes to the target untouched.
            if (m.getName().equals("addView") &&
                    args != null &&
                    args.length == 2 &&
                    args[0] instanceof View &&
                    args[1] instanceof ViewGroup.LayoutParams) {
                addView(m, (View)args[0], (ViewGroup.LayoutParams)args[1]);
                // addView has no return value, so the proxy call yields null.
                result = null;
            } else {
                result = m.invoke(vm, args);
            }
            return result;
        } catch (InvocationTargetException e) {
            // Rethrows the exception that the target itself threw, in place of the reflection
            // wrapper around it.
            throw e.getTargetException();
        } catch (Exception e) {
            // Any other Exception reaching here, such as a reflective access failure, becomes a
            // RuntimeException that carries only its message.
            throw new RuntimeException("unexpected invocation exception: " + e.getMessage());
        }
    }

    protected void addView(Method addViewMethod, View view, ViewGroup.LayoutParams params) throws Throwable {
        if (rootView != null && view != null) {
            WindowManager.LayoutParams lp;
            if (params instanceof WindowManager.LayoutParams) {
                lp = (WindowManager.LayoutParams) params;
            } else {
                lp = new WindowManager.LayoutParams(params.width, params.height);
            }

            if (lp != null) {
                int rootUiVisibility = rootView.getWindowSystemUiVisibility();
                boolean fullscreen = (rootUiVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
                if (fullscreen) {
                    lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
                // add the view unfocusable, then make it focusable again unless it was requested unfocusable
                boolean wasNotFocusable = (lp.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0;
                lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

                // Passes the adjusted lp, which is the caller's own object whenever it was already
                // a WindowManager.LayoutParams.
                addViewMethod.invoke(vm, view, lp);

                if (!wasNotFocusable) {
                    lp.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    // Called directly on the target, not through the proxy, so this update does
                    // not pass through invoke again.
                    vm.updateViewLayout(view, lp);
                }
                return;
            }
        }
        // Reached when rootView or view is null, and params is forwarded as given.
        addViewMethod.invoke(vm, view, params);
    }
}

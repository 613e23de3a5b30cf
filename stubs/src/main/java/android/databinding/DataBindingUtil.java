// Stand-in for the data-binding runtime's DataBindingUtil (the runtime is not served by any registry
// here): written from the generated binding classes and the app's calls, with only the members
// they use.
package android.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Inflates and binds the app's binding layouts through the app's DataBinderMapper. A layout that is
 * not a binding layout gives null.
 */
public class DataBindingUtil {
    private static DataBindingComponent sDefaultComponent = null;

    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, sDefaultComponent);
    }

    /**
     * When attached to parent, binds the view(s) the layout added to it; otherwise the inflated
     * root.
     */
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent, DataBindingComponent bindingComponent) {
        boolean useChildren = parent != null && attachToParent;
        int startChildren = useChildren ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (useChildren) {
            return bindToAddedViews(bindingComponent, parent, startChildren, layoutId);
        }
        return bind(bindingComponent, view, layoutId);
    }

    /**
     * The binding of root: the one it already has, else a new one for the layout its tag names.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root) {
        T binding = getBinding(root);
        if (binding != null) {
            return binding;
        }
        Object tagObj = root.getTag();
        if (!(tagObj instanceof String)) {
            throw new IllegalArgumentException("View is not a binding layout");
        }
        int layoutId = Mapper.get().getLayoutId((String) tagObj);
        if (layoutId == 0) {
            throw new IllegalArgumentException("View is not a binding layout. Tag: " + tagObj);
        }
        return (T) Mapper.get().getDataBinder(sDefaultComponent, root, layoutId);
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        return (T) Mapper.get().getDataBinder(bindingComponent, root, layoutId);
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View[] roots, int layoutId) {
        return (T) Mapper.get().getDataBinder(bindingComponent, roots, layoutId);
    }

    /**
     * The binding whose root is view, or null if view is not a binding root.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T getBinding(View view) {
        return (T) ViewDataBinding.getBinding(view);
    }

    /**
     * Sets the activity's content to the layout and binds it.
     */
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        View decorView = activity.getWindow().getDecorView();
        ViewGroup contentView = (ViewGroup) decorView.findViewById(android.R.id.content);
        return bindToAddedViews(sDefaultComponent, contentView, 0, layoutId);
    }

    private static <T extends ViewDataBinding> T bindToAddedViews(DataBindingComponent component, ViewGroup parent,
            int startChildren, int layoutId) {
        int endChildren = parent.getChildCount();
        int childrenAdded = endChildren - startChildren;
        if (childrenAdded == 1) {
            return bind(component, parent.getChildAt(endChildren - 1), layoutId);
        }
        View[] children = new View[childrenAdded];
        for (int i = 0; i < childrenAdded; i++) {
            children[i] = parent.getChildAt(i + startChildren);
        }
        return bind(component, children, layoutId);
    }

    /**
     * The app's DataBinderMapper (package android.databinding, made with new DataBinderMapper()).
     * It is reached by reflection so that this runtime compiles on its own, without the 62 binding
     * classes the mapper names.
     */
    private static final class Mapper {
        private static Mapper sInstance;
        private final Object mMapper;
        private final Method mGetDataBinder;
        private final Method mGetDataBinderRoots;
        private final Method mGetLayoutId;

        private Mapper() throws ReflectiveOperationException {
            Class<?> mapperClass = Class.forName("android.databinding.DataBinderMapper");
            java.lang.reflect.Constructor<?> constructor = mapperClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            mMapper = constructor.newInstance();
            mGetDataBinder = mapperClass.getDeclaredMethod("getDataBinder", DataBindingComponent.class, View.class,
                    int.class);
            mGetDataBinderRoots = mapperClass.getDeclaredMethod("getDataBinder", DataBindingComponent.class,
                    View[].class, int.class);
            mGetLayoutId = mapperClass.getDeclaredMethod("getLayoutId", String.class);
            mGetDataBinder.setAccessible(true);
            mGetDataBinderRoots.setAccessible(true);
            mGetLayoutId.setAccessible(true);
        }

        static synchronized Mapper get() {
            if (sInstance == null) {
                try {
                    sInstance = new Mapper();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("DataBinderMapper is not available", e);
                }
            }
            return sInstance;
        }

        ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
            return (ViewDataBinding) invoke(mGetDataBinder, bindingComponent, view, layoutId);
        }

        ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] roots, int layoutId) {
            return (ViewDataBinding) invoke(mGetDataBinderRoots, bindingComponent, roots, layoutId);
        }

        int getLayoutId(String tag) {
            return (Integer) invoke(mGetLayoutId, tag);
        }

        private Object invoke(Method method, Object... args) {
            try {
                return method.invoke(mMapper, args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new IllegalStateException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

package util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Walks view trees. Searches that go down include the root itself; searches that go up start at
 * the view's parent.
 */
public class ViewUtil {

    /**
     * The root and all its descendants, parents before their children.
     */
    public static List<View> getAllChildren(ViewGroup root) {
        List<View> views = new ArrayList<>();
        addAllOfType(root, Object.class, null, views);
        return views;
    }

    public static Collection<View> getAllChildrenOfType(View root, Class<?> type) {
        return getAllChildrenOfType(root, type, null);
    }

    /**
     * Like the two-argument form, but the subtree of exclude (exclude included) is skipped.
     */
    public static Collection<View> getAllChildrenOfType(View root, Class<?> type, ViewGroup exclude) {
        List<View> views = new ArrayList<>();
        addAllOfType(root, type, exclude, views);
        return views;
    }

    private static void addAllOfType(View view, Class<?> type, ViewGroup exclude, List<View> views) {
        if (view == null || view == exclude) {
            return;
        }

        if (type.isInstance(view)) {
            views.add(view);
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                addAllOfType(group.getChildAt(i), type, exclude, views);
            }
        }
    }

    public static ArrayList<View> getDirectChildrenOfType(ViewGroup parent, Class<?> type) {
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) {
                views.add(parent.getChildAt(i));
            }
        }
        return views;
    }

    /**
     * The nearest ancestor that is a type, or null.
     */
    public static <T> T findParentOfType(View view, Class<T> type) {
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
        }
        return null;
    }

    /**
     * The nearest ancestor view with the given id, or null.
     */
    public static View findParentWithId(View view, int id) {
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (((View) parent).getId() == id) {
                return (View) parent;
            }
        }
        return null;
    }

    /**
     * All ancestors that are a type, nearest first; none for no view (a form with no focused
     * child asks with null).
     */
    public static <T> List<T> getParentsOfType(View view, Class<T> type) {
        List<T> parents = new ArrayList<>();
        for (ViewParent parent = view != null ? view.getParent() : null; parent != null; parent = parent.getParent()) {
            if (type.isInstance(parent)) {
                parents.add(type.cast(parent));
            }
        }
        return parents;
    }

    public static List<ViewGroup> getParentViewGroups(View view) {
        return getParentsOfType(view, ViewGroup.class);
    }

    /**
     * Of the visible views in root's tree with the given id, the one drawn on top: later
     * siblings draw over earlier ones, and children over their parent. Null if there is none.
     */
    public static View findTopMostViewById(View root, int id) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }

        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findTopMostViewById(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }

        return root.getId() == id ? root : null;
    }

    /**
     * The visible direct child of root whose hit rectangle, grown by slop on every side, holds the
     * point (x, y) in root's coordinates. The child drawn on top wins. Null if there is none.
     */
    public static View findViewAtPoint(ViewGroup root, float x, float y, float slop) {
        Rect hitRect = new Rect();
        int inset = -Math.round(slop);

        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            View child = root.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(hitRect);
                hitRect.inset(inset, inset);
                if (hitRect.contains(Math.round(x), Math.round(y))) {
                    return child;
                }
            }
        }
        return null;
    }
}

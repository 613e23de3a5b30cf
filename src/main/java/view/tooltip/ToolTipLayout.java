/*
 * A FrameLayout that hosts tooltips: each call builds a new ToolTipView, binds it to a tooltip and
 * an anchor view, and adds it as a child, so repeated calls stack several tooltips. The caller
 * gets the new view back to keep or remove.
 */
package view.tooltip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ToolTipLayout extends FrameLayout {
    public ToolTipLayout(Context context) {
        super(context);
    }

    public ToolTipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolTipLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ToolTipView showToolTipForView(ToolTip toolTip, View forView) {
        ToolTipView toolTipView = new ToolTipView(getContext());
        toolTipView.setToolTip(toolTip, forView);
        addView(toolTipView);
        return toolTipView;
    }

    /**
     * Same as the two-argument form, but it also passes forRect to setToolTip.
     */
    public ToolTipView showToolTipForView(ToolTip toolTip, View forView, Rect forRect) {
        ToolTipView toolTipView = new ToolTipView(getContext());
        toolTipView.setToolTip(toolTip, forView, forRect);
        addView(toolTipView);
        return toolTipView;
    }

    /**
     * Looks up the anchor in the activity's decor view. Nothing is added and null is returned when
     * the id is not found, the view has zero width or height, or its visibility is not VISIBLE
     * (0).
     */
    public ToolTipView showToolTipForViewResId(Activity activity, ToolTip toolTip, int resId) {
        ToolTipView toolTipView = new ToolTipView(getContext());
        View decorView = activity.getWindow().getDecorView();
        View view = decorView.findViewById(resId);
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0 || view.getVisibility() != 0) {
            toolTipView = null;
        } else {
            toolTipView.setToolTip(toolTip, view);
            addView(toolTipView);
        }
        return toolTipView;
    }
}

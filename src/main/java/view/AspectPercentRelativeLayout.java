package view;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A percent relative layout whose children may also take their height from their width through
 * an aspect ratio plus an extra vertical size (see {@link AspectLayoutHelper}).
 */
public class AspectPercentRelativeLayout extends PercentRelativeLayout {

    private final AspectLayoutHelper aspectHelper = new AspectLayoutHelper(this);

    public AspectPercentRelativeLayout(Context context) {
        super(context);
    }

    public AspectPercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectPercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Heights are set before the percent pass, which leaves them alone when no height
        // percent is given, and before the relative layout measures the children.
        aspectHelper.adjustChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        aspectHelper.restoreOriginalParams();
    }

    public static class LayoutParams extends PercentRelativeLayout.LayoutParams
            implements AspectLayoutHelper.AspectLayoutParams {

        private AspectLayoutHelper.AspectLayoutInfo aspectLayoutInfo;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            aspectLayoutInfo = AspectLayoutHelper.getAspectLayoutInfo(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        /**
         * Never null: code that builds params sets the fields of the returned info directly.
         */
        @Override
        public AspectLayoutHelper.AspectLayoutInfo getAspectLayoutInfo() {
            if (aspectLayoutInfo == null) {
                aspectLayoutInfo = new AspectLayoutHelper.AspectLayoutInfo();
            }
            return aspectLayoutInfo;
        }
    }
}

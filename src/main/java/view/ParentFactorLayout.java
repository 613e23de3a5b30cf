package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.evdevo.dumbstruck.R;

/**
 * A FrameLayout sized as a fraction of its parent's content area, e.g. a third of a grid's width.
 * A factor of 0 or less leaves that side to the usual measuring.
 */
public class ParentFactorLayout extends FrameLayout {

    private float widthFactor;
    private float heightFactor;

    public ParentFactorLayout(Context context) {
        this(context, null);
    }

    public ParentFactorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParentFactorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ParentFactorLayout, defStyle, 0);
        try {
            widthFactor = a.getFloat(R.styleable.ParentFactorLayout_parentWidthFactor, widthFactor);
            heightFactor = a.getFloat(R.styleable.ParentFactorLayout_parentHeightFactor, heightFactor);
        } finally {
            a.recycle();
        }
    }

    public void setWidthFactor(float widthFactor) {
        this.widthFactor = widthFactor;
        requestLayout();
    }

    public void setHeightFactor(float heightFactor) {
        this.heightFactor = heightFactor;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewParent parent = getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            // The parent's current size is used: a RecyclerView or grid has been measured before
            // it measures its children.
            int parentWidth = parentView.getMeasuredWidth() - parentView.getPaddingLeft() - parentView.getPaddingRight();
            int parentHeight = parentView.getMeasuredHeight() - parentView.getPaddingTop() - parentView.getPaddingBottom();
            if (widthFactor > 0 && parentWidth > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(parentWidth * widthFactor), MeasureSpec.EXACTLY);
            }
            if (heightFactor > 0 && parentHeight > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(parentHeight * heightFactor), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

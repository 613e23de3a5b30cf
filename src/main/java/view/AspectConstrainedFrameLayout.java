package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evdevo.dumbstruck.R;

/**
 * A FrameLayout whose width divided by its height stays at the aspect ratio. The side that the
 * parent fixes exactly drives the other one; when both or neither are fixed, the layout takes the
 * largest size with that ratio that fits the space it is offered.
 */
public class AspectConstrainedFrameLayout extends FrameLayout {

    /**
     * Width / height. 0 or less leaves the layout unconstrained.
     */
    private float aspectRatio = 1f;

    public AspectConstrainedFrameLayout(Context context) {
        this(context, null);
    }

    public AspectConstrainedFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectConstrainedFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectConstrainedFrameLayout, defStyle, 0);
        try {
            aspectRatio = a.getFloat(R.styleable.AspectConstrainedFrameLayout_aspectRatio, aspectRatio);
        } finally {
            a.recycle();
        }
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int width;
            int height;

            if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
                // Width drives: for example 300 px wide at 1.5 gives 200 px, capped by AT_MOST.
                width = widthSize;
                height = Math.round(width / aspectRatio);
                if (heightMode == MeasureSpec.AT_MOST) {
                    height = Math.min(height, heightSize);
                }
            } else if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
                // Height drives, as for a square filler whose height comes from a layout weight.
                height = heightSize;
                width = Math.round(height * aspectRatio);
                if (widthMode == MeasureSpec.AT_MOST) {
                    width = Math.min(width, widthSize);
                }
            } else if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            } else {
                // Fit inside the offered box; an unspecified side does not limit.
                width = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize;
                height = heightMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : heightSize;
                if (width / aspectRatio <= height) {
                    height = Math.round(width / aspectRatio);
                } else {
                    width = Math.round(height * aspectRatio);
                }
            }

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

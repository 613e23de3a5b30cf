package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.percent.PercentLayoutHelper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evdevo.dumbstruck.R;

/**
 * Companion of {@link PercentLayoutHelper} for layouts whose children may take their height from
 * their width: height = width / aspectRatio + extraVerticalSize. The host calls
 * {@link #adjustChildren} before measuring its children and {@link #restoreOriginalParams} after
 * laying them out.
 */
public class AspectLayoutHelper {

    private final ViewGroup host;

    public AspectLayoutHelper(ViewGroup host) {
        this.host = host;
    }

    /**
     * Reads the aspect attributes of a child's layout params, or returns null when it has none.
     */
    public static AspectLayoutInfo getAspectLayoutInfo(Context context, AttributeSet attrs) {
        AspectLayoutInfo info = null;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectLayout_Layout);
        try {
            float aspectRatio = a.getFloat(R.styleable.AspectLayout_Layout_layout_heightAspectRatio, 0f);
            int extraVerticalSize = a.getDimensionPixelSize(R.styleable.AspectLayout_Layout_layout_extraVerticalSize, 0);
            if (aspectRatio > 0 || extraVerticalSize != 0) {
                info = new AspectLayoutInfo();
                info.aspectRatio = aspectRatio;
                info.extraVerticalSize = extraVerticalSize;
            }
        } finally {
            a.recycle();
        }
        return info;
    }

    /**
     * Sets the height of each child that has an aspect ratio from the width it will get: its
     * percent width of the host's content width, else its fixed or MATCH_PARENT width. For example
     * a full-width child in a 720 px host at 9/8 with a 112 px extra gets 640 + 112 = 752 px.
     */
    public void adjustChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int widthHint = View.MeasureSpec.getSize(widthMeasureSpec) - host.getPaddingLeft() - host.getPaddingRight();
        for (int i = 0, count = host.getChildCount(); i < count; i++) {
            View child = host.getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (!(params instanceof AspectLayoutParams)) {
                continue;
            }
            AspectLayoutInfo info = ((AspectLayoutParams) params).getAspectLayoutInfo();
            if (info == null || info.aspectRatio <= 0) {
                continue;
            }

            int width = -1;
            if (params instanceof PercentLayoutHelper.PercentLayoutParams) {
                PercentLayoutHelper.PercentLayoutInfo percentInfo =
                        ((PercentLayoutHelper.PercentLayoutParams) params).getPercentLayoutInfo();
                if (percentInfo != null && percentInfo.widthPercent >= 0) {
                    width = Math.round(widthHint * percentInfo.widthPercent);
                }
            }
            if (width < 0 && params.width >= 0) {
                width = params.width;
            } else if (width < 0 && params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                width = widthHint;
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                    width -= margins.leftMargin + margins.rightMargin;
                }
            }
            // A WRAP_CONTENT width is not known before measuring, so such a child is left alone.
            if (width >= 0) {
                if (!info.adjusted) {
                    info.preservedHeight = params.height;
                    info.adjusted = true;
                }
                params.height = Math.round(width / info.aspectRatio) + info.extraVerticalSize;
            }
        }
    }

    /**
     * Gives back the heights the children had before {@link #adjustChildren}.
     */
    public void restoreOriginalParams() {
        for (int i = 0, count = host.getChildCount(); i < count; i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof AspectLayoutParams) {
                AspectLayoutInfo info = ((AspectLayoutParams) params).getAspectLayoutInfo();
                if (info != null && info.adjusted) {
                    params.height = info.preservedHeight;
                    info.adjusted = false;
                }
            }
        }
    }

    /**
     * Implemented by layout params that carry aspect information.
     */
    public interface AspectLayoutParams {
        AspectLayoutInfo getAspectLayoutInfo();
    }

    /**
     * Aspect information of one child. An aspect ratio of 0 or less turns the adjustment off.
     */
    public static class AspectLayoutInfo {
        /**
         * Width / height of the child, not counting the extra vertical size.
         */
        public float aspectRatio;
        /**
         * Pixels added to the height that the aspect ratio gives.
         */
        public int extraVerticalSize;

        int preservedHeight;
        boolean adjusted;
    }
}

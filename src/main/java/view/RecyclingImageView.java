/*
 * An ImageView that tells recycling drawables when they start and stop being shown. On each
 * drawable change it unwraps rounded and scale wrappers to compare what lies beneath. Only if that
 * differs does it mark the new drawable shown and the old one not shown. Marking walks through
 * wrappers and every layer of a layer drawable to reach each RecyclingDrawable.
 */
package view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import drawable.AnimatedScaleDrawable;
import drawable.RecyclingDrawable;
import drawable.RoundedBitmapDrawable;

public class RecyclingImageView extends android.widget.ImageView {

    private boolean isAttached;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        isAttached = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        isAttached = true;
        super.onAttachedToWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Taken before the super call, which replaces it.
        Drawable prev = getDrawable();
        super.setImageDrawable(drawable);

        Drawable prevFinal = getWrappedDrawable(prev);
        Drawable currentFinal = getWrappedDrawable(getDrawable());
        // Comparing unwrapped drawables means that swapping only the wrapper around the same
        // source leaves the display state alone.
        if (prevFinal != currentFinal) {
            notifyDrawable(drawable, true);
            notifyDrawable(prev, false);
        }
    }

    /**
     * Follows nested wrappers down to the first drawable that is neither kind; null stays null.
     */
    protected static Drawable getWrappedDrawable(Drawable drawable) {
        if(drawable instanceof RoundedBitmapDrawable) {
            final RoundedBitmapDrawable roundedDrawable = (RoundedBitmapDrawable) drawable;
            return getWrappedDrawable(roundedDrawable.getSourceDrawable());
        } else if(drawable instanceof AnimatedScaleDrawable) {
            return getWrappedDrawable(((AnimatedScaleDrawable) drawable).getDrawable());
        } else {
            return drawable;

        }
    }

    /**
     * Drawables of other kinds, and null, are ignored. A rounded drawable is updated before its
     * source is notified.
     */
    protected static void notifyDrawable(Drawable drawable, final boolean isDisplayed) {
        if(drawable instanceof RecyclingDrawable) {
            ((RecyclingDrawable) drawable).setIsDisplayed(isDisplayed);
        } else if(drawable instanceof RoundedBitmapDrawable) {
            final RoundedBitmapDrawable roundedDrawable = (RoundedBitmapDrawable) drawable;
            roundedDrawable.update();
            notifyDrawable(roundedDrawable.getSourceDrawable(), isDisplayed);
        } else if(drawable instanceof AnimatedScaleDrawable) {
            notifyDrawable(((AnimatedScaleDrawable) drawable).getDrawable(), isDisplayed);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            int layerCount = layerDrawable.getNumberOfLayers();
            for (int i = 0; i < layerCount; i++) {
                notifyDrawable(layerDrawable.getDrawable(i), isDisplayed);
            }
        }
    }
}

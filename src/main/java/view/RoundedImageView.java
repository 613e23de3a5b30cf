package view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import drawable.RoundedBitmapDrawable;

/**
 * An image view that draws its image, and on request its background, with rounded corners or as
 * an oval, optionally with a border. While any rounding or border is set, each drawable it is
 * given is wrapped in a {@link RoundedBitmapDrawable}, which then does the scaling for the view's
 * scale type; without one, drawables are shown as they are.
 */
public class RoundedImageView extends RecyclingImageView {

    /**
     * Top left, top right, bottom left, bottom right.
     */
    private final float[] cornerRadii = new float[] {0f, 0f, 0f, 0f};
    private float borderWidth;
    private ColorStateList borderColor = ColorStateList.valueOf(Color.BLACK);
    private boolean isOval;
    private boolean mutateBackground;
    /**
     * Assigned in the constructor from what the superclass constructor set, so it has no initializer.
     */
    private ScaleType scaleType;
    private boolean initialized;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The superclass constructor may already have set a scale type and drawables from XML.
        scaleType = super.getScaleType();
        initialized = true;
        updateDrawables();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(wrap(drawable));
        if (initialized) {
            applyScaleType();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageDrawable(bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null);
    }

    @Override
    public void setImageResource(int resId) {
        setImageDrawable(resId != 0 ? getContext().getDrawable(resId) : null);
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(mutateBackground ? wrap(background) : background);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(initialized && mutateBackground ? wrap(background) : background);
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType != null ? scaleType : super.getScaleType();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != null) {
            this.scaleType = scaleType;
            if (initialized) {
                updateDrawables();
            } else {
                super.setScaleType(scaleType);
            }
        }
    }

    public void setCornerRadius(float radius) {
        setCornerRadius(radius, radius, radius, radius);
    }

    public void setCornerRadius(float topLeft, float topRight, float bottomLeft, float bottomRight) {
        if (cornerRadii[0] != topLeft || cornerRadii[1] != topRight
                || cornerRadii[2] != bottomLeft || cornerRadii[3] != bottomRight) {
            cornerRadii[0] = topLeft;
            cornerRadii[1] = topRight;
            cornerRadii[2] = bottomLeft;
            cornerRadii[3] = bottomRight;
            updateDrawables();
        }
    }

    public void setOval(boolean oval) {
        if (isOval != oval) {
            isOval = oval;
            updateDrawables();
        }
    }

    /**
     * @param width The border width in pixels.
     */
    public void setBorderWidth(int width) {
        setBorderWidth((float) width);
    }

    public void setBorderWidth(float width) {
        if (borderWidth != width) {
            borderWidth = width;
            updateDrawables();
        }
    }

    public void setBorderColor(int color) {
        borderColor = ColorStateList.valueOf(color);
        updateDrawables();
    }

    /**
     * When true the background is rounded and bordered like the image.
     */
    public void mutateBackground(boolean mutate) {
        if (mutateBackground != mutate) {
            mutateBackground = mutate;
            setBackground(unwrap(getBackground()));
        }
    }

    private boolean isRounded() {
        return isOval || borderWidth > 0 || cornerRadii[0] > 0 || cornerRadii[1] > 0
                || cornerRadii[2] > 0 || cornerRadii[3] > 0;
    }

    /**
     * Wraps a drawable while rounding is on, or returns its source while it is off. A drawable
     * that is already wrapped only gets the current attributes.
     */
    private Drawable wrap(Drawable drawable) {
        if (!initialized || drawable == null) {
            return drawable;
        }
        if (!isRounded()) {
            return unwrap(drawable);
        }
        RoundedBitmapDrawable rounded = drawable instanceof RoundedBitmapDrawable
                ? (RoundedBitmapDrawable) drawable : new RoundedBitmapDrawable(drawable);
        rounded.setScaleType(scaleType);
        // The drawable takes its corners clockwise: top left, top right, bottom right, bottom left.
        rounded.setCornerRadius(cornerRadii[0], cornerRadii[1], cornerRadii[3], cornerRadii[2]);
        rounded.setBorderWidth(borderWidth);
        rounded.setBorderColor(borderColor);
        rounded.setOval(isOval);
        return rounded;
    }

    private static Drawable unwrap(Drawable drawable) {
        return drawable instanceof RoundedBitmapDrawable ? ((RoundedBitmapDrawable) drawable).getSourceDrawable() : drawable;
    }

    /**
     * A wrapped image fills the view and scales itself; an unwrapped one is scaled by the view.
     */
    private void applyScaleType() {
        if (getDrawable() instanceof RoundedBitmapDrawable && scaleType != ScaleType.MATRIX) {
            super.setScaleType(ScaleType.FIT_XY);
        } else {
            super.setScaleType(scaleType);
        }
    }

    /**
     * Re-applies the attributes to the image and, when mutated, to the background.
     */
    private void updateDrawables() {
        if (!initialized) {
            return;
        }
        Drawable drawable = getDrawable();
        Drawable updated = wrap(drawable);
        if (updated != drawable) {
            super.setImageDrawable(updated);
        }
        applyScaleType();
        if (mutateBackground) {
            Drawable background = getBackground();
            Drawable updatedBackground = wrap(background);
            if (updatedBackground != background) {
                super.setBackground(updatedBackground);
            }
        }
        invalidate();
    }
}

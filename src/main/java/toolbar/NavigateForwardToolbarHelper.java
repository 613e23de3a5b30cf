/*
 * Drives a forward ImageView for a toolbar: enabled state, visibility and icon. The constructors
 * resolve a pressed alpha and a disabled tint color and store them before XML attributes are
 * applied, because the attribute pass calls the setters that read them. A plain bitmap icon is
 * wrapped in a BitmapColorFilterStateDrawable that fades it when pressed and tints it when
 * disabled. The last drawable set is kept for the next animated change. Setters do nothing when
 * the button is null.
 */
package toolbar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.evdevo.dumbstruck.R;

import drawable.BitmapColorFilterStateDrawable;

public class NavigateForwardToolbarHelper {
    /**
     * Half opacity, which becomes the alpha mask 0x80000000 (round(255 × 0.5) = 128 in the top
     * byte).
     */
    public static final float DEFAULT_PRESSED_ALPHA = 0.5f;
    public static final @ColorRes int DEFAULT_DISABLED_TINT_COLOR_RES = R.color.grey;

    protected ImageView imageButton;
    protected Drawable forwardDrawable;
    protected float pressedAlpha;
    protected int pressedAlphaMask;
    protected Integer disabledTintColor;

    private final int IMAGE_CHANGE_ANIMATION_DURATION = 200;

    public NavigateForwardToolbarHelper(ImageView imageButton, AttributeSet attrs) {
        this(imageButton, attrs, DEFAULT_PRESSED_ALPHA, DEFAULT_DISABLED_TINT_COLOR_RES);
    }

    /**
     * @param pressedAlpha value between 0f and 1f
     */
    public NavigateForwardToolbarHelper(ImageView imageButton, AttributeSet attrs, float pressedAlpha) {
        this(imageButton, attrs, pressedAlpha, DEFAULT_DISABLED_TINT_COLOR_RES);
    }

    public NavigateForwardToolbarHelper(ImageView imageButton, AttributeSet attrs, @ColorRes int disabledTintColorRes) {
        this(imageButton, attrs, DEFAULT_PRESSED_ALPHA, disabledTintColorRes);
    }

    /**
     * @param pressedAlpha value between 0f and 1f
     */
    public NavigateForwardToolbarHelper(ImageView imageButton, AttributeSet attrs, float pressedAlpha, @ColorRes int disabledTintColorRes) {
        // A 0 resource or a null button gives a null color, which leaves disabled icons untinted.
        this(imageButton, attrs, pressedAlpha,
             (disabledTintColorRes != 0 && imageButton != null) ? imageButton.getResources().getColor(disabledTintColorRes) : null);
    }

    /**
     * @param pressedAlpha value between 0f and 1f
     * @param disabledTintColor color to use to tint the image button when disabled; null to disable tinting
     */
    public NavigateForwardToolbarHelper(ImageView imageButton, AttributeSet attrs, float pressedAlpha, @ColorInt Integer disabledTintColor) {
        this.imageButton = imageButton;
        this.pressedAlpha = pressedAlpha;
        // Alpha goes in the top byte with RGB zero. A pressedAlpha of 0 gives mask 0, and then no
        // pressed state is added.
        this.pressedAlphaMask = Math.round(0xFF * pressedAlpha) << 24;
        this.disabledTintColor = disabledTintColor;

        // Runs after the fields above are set, because the icon setter reached from the attribute
        // pass reads them.
        if (imageButton != null && attrs != null) {
            configureFromAttributes(imageButton.getContext(), attrs);
        }
    }

    protected void configureFromAttributes(Context context, AttributeSet attrs) {
        TypedValue typedValue = new TypedValue();
        // Only values on the view's XML tag or its style attribute apply, since no default style
        // is given.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigateForwardToolbar, 0, 0);
        int count = a.getIndexCount();

        for (int i = 0; i < count; ++i) {
            final int index = a.getIndex(i);
            a.getValue(index, typedValue);

            switch (index) {
                // visibility
                case 2:
                    // Applied only for a float or integer value; values of other types are
                    // skipped.
                    if (typedValue.type == TypedValue.TYPE_FLOAT || typedValue.type == TypedValue.TYPE_INT_DEC || typedValue.type == TypedValue.TYPE_INT_HEX) {
                        setForwardVisibility(a.getInt(index, View.VISIBLE));
                    }
                    break;

                // enabled
                case 0:
                    // Only boolean-typed values are applied.
                    if (typedValue.type == TypedValue.TYPE_INT_BOOLEAN) {
                        setForwardEnabled(a.getBoolean(index, true));
                    }
                    break;

                // icon drawable
                case 1:
                    setForwardIconDrawable(a.getDrawable(index), false);
                    break;
            }
        }

        a.recycle();
    }

    public void setForwardEnabled(boolean enable) {
        if (imageButton != null) {
            imageButton.setEnabled(enable);
        }
    }

    public boolean isForwardEnabled() {
        return imageButton != null && imageButton.isEnabled();
    }

    public void setForwardIcon(int iconId, boolean animate) {
        if (imageButton != null) {
            Resources resources = imageButton.getResources();
            Drawable forwardIconDrawable = resources.getDrawable(iconId);

            setForwardIconDrawable(forwardIconDrawable, animate);
        }
    }

    public void setForwardIconDrawable(Drawable forwardIconDrawable, boolean animate) {
        if (imageButton != null) {
            // Only a plain, non-stateful BitmapDrawable is wrapped; other drawables and null are
            // used as given.
            if (forwardIconDrawable != null && !forwardIconDrawable.isStateful() && forwardIconDrawable instanceof BitmapDrawable) {
                Bitmap backIconBitmap = ((BitmapDrawable) forwardIconDrawable).getBitmap();
                BitmapColorFilterStateDrawable toolbarDrawable = new BitmapColorFilterStateDrawable(imageButton.getResources(), backIconBitmap);
                if (pressedAlphaMask != 0) {
                    // DST_IN scales the icon by the mask's alpha, so 0x80000000 draws the pressed
                    // icon at about half opacity.
                    toolbarDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                                             new PorterDuffColorFilter(pressedAlphaMask, PorterDuff.Mode.DST_IN));
                }
                toolbarDrawable.addState(new int[] {android.R.attr.state_enabled}, null);
                if (disabledTintColor != null) {
                    // SRC_IN fills the icon's opaque area with the tint color while the button is
                    // disabled.
                    toolbarDrawable.addState(StateSet.WILD_CARD, new PorterDuffColorFilter(disabledTintColor, PorterDuff.Mode.SRC_IN));
                } else {
                    toolbarDrawable.addState(StateSet.WILD_CARD, null);
                }
                forwardIconDrawable = toolbarDrawable;
            }

            if (animate && forwardDrawable != null && forwardIconDrawable != null) {
                // Cross-fade is not enabled, so the new icon fades in over the old one, which
                // stays fully drawn beneath it.
                TransitionDrawable imageChange = new TransitionDrawable(new Drawable[] {forwardDrawable, forwardIconDrawable});
                imageButton.setImageDrawable(imageChange);
                imageChange.startTransition(IMAGE_CHANGE_ANIMATION_DURATION);
            } else {
                imageButton.setImageDrawable(forwardIconDrawable);
            }

            // Keeps the icon itself rather than the TransitionDrawable, so the next animation
            // starts from it. After null is stored, the next change is set without animation.
            forwardDrawable = forwardIconDrawable;
        }
    }

    public void setForwardVisibility(int visibility) {
        if (imageButton != null) {
            // No divider here, so only the button's visibility changes.
            imageButton.setVisibility(visibility);
        }
    }
}

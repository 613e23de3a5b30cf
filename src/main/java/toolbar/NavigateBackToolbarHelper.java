/*
 * Drives a back ImageView and an optional divider ImageView for a toolbar: enabled state,
 * visibility and icon. The constructors resolve a pressed alpha and a disabled tint color and
 * store them before XML attributes are applied, because the attribute pass calls the same setters
 * that read those fields. A plain bitmap icon is wrapped in a BitmapColorFilterStateDrawable that
 * fades it when pressed and tints it when disabled. The last drawable set is kept so the next
 * change can cross-fade from it. Setters that touch the button do nothing when it is null.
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

public class NavigateBackToolbarHelper {
    /**
     * Half opacity, which the constructor turns into the alpha mask 0x80000000 (round(255 × 0.5) =
     * 128 in the top byte).
     */
    public static final float DEFAULT_PRESSED_ALPHA = 0.5f;
    public static final @ColorRes int DEFAULT_DISABLED_TINT_COLOR_RES = R.color.grey;

    protected ImageView imageButton;
    protected ImageView divider;
    protected Drawable backDrawable;
    protected float pressedAlpha;
    protected int pressedAlphaMask;
    protected Integer disabledTintColor;

    /**
     * Length, in milliseconds, of an animated icon change.
     */
    private final int IMAGE_CHANGE_ANIMATION_DURATION = 200;

    public NavigateBackToolbarHelper(ImageView imageButton, ImageView dividerView, AttributeSet attrs) {
        this(imageButton, dividerView, attrs, DEFAULT_PRESSED_ALPHA, DEFAULT_DISABLED_TINT_COLOR_RES);
    }

    /**
     * @param pressedAlpha value between 0f and 1f
     */
    public NavigateBackToolbarHelper(ImageView imageButton, ImageView dividerView, AttributeSet attrs, float pressedAlpha) {
        this(imageButton, dividerView, attrs, pressedAlpha, DEFAULT_DISABLED_TINT_COLOR_RES);
    }

    public NavigateBackToolbarHelper(ImageView imageButton, ImageView dividerView, AttributeSet attrs, @ColorRes int disabledTintColorRes) {
        this(imageButton, dividerView, attrs, DEFAULT_PRESSED_ALPHA, disabledTintColorRes);
    }

    /**
     * @param pressedAlpha value between 0f and 1f
     */
    public NavigateBackToolbarHelper(ImageView imageButton, ImageView dividerView, AttributeSet attrs, float pressedAlpha, @ColorRes int disabledTintColorRes) {
        // Turns the color resource into a color int. A 0 resource or a null button gives null,
        // which leaves disabled icons untinted.
        this(imageButton, dividerView, attrs, pressedAlpha,
             (disabledTintColorRes != 0 && imageButton != null) ? imageButton.getResources().getColor(disabledTintColorRes) : null);
    }

    /**
     * @param pressedAlpha value between 0f and 1f
     * @param disabledTintColor color to use to tint the image button when disabled; null to disable tinting
     */
    public NavigateBackToolbarHelper(ImageView imageButton, ImageView dividerView, AttributeSet attrs, float pressedAlpha, @ColorInt Integer disabledTintColor) {
        this.imageButton = imageButton;
        this.divider = dividerView;
        this.pressedAlpha = pressedAlpha;
        // Alpha goes in the top byte and RGB is zero, so 0.5 gives 128 << 24. A pressedAlpha of 0
        // gives mask 0, and then no pressed state is registered.
        this.pressedAlphaMask = Math.round(0xFF * pressedAlpha) << 24;
        this.disabledTintColor = disabledTintColor;

        // Runs last, so icons built from XML already see the mask and tint fields set above.
        if (imageButton != null && attrs != null) {
            configureFromAttributes(imageButton.getContext(), attrs);
        }
    }

    protected void configureFromAttributes(Context context, AttributeSet attrs) {
        TypedValue typedValue = new TypedValue();
        // There is no default style attribute or resource, so only values on the view's XML tag or
        // its style attribute apply.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigateBackToolbar, 0, 0);
        int count = a.getIndexCount();

        for (int i = 0; i < count; ++i) {
            final int index = a.getIndex(i);
            a.getValue(index, typedValue);

            switch (index) {
                // visibility
                case 2:
                    // Applied only when the value is a float or an integer; values of other types
                    // are skipped.
                    if (typedValue.type == TypedValue.TYPE_FLOAT || typedValue.type == TypedValue.TYPE_INT_DEC || typedValue.type == TypedValue.TYPE_INT_HEX) {
                        setBackVisibility(a.getInt(index, View.VISIBLE));
                    }
                    break;

                // enabled
                case 0:
                    if (typedValue.type == TypedValue.TYPE_INT_BOOLEAN) {
                        setBackEnabled(a.getBoolean(index, true));
                    }
                    break;

                // icon drawable
                case 1:
                    setBackIconDrawable(a.getDrawable(index), false);
                    break;
            }
        }

        // Recycled after the loop; the setters have already used the values they read.
        a.recycle();
    }

    public void setBackEnabled(boolean enable) {
        if (imageButton != null) {
            imageButton.setEnabled(enable);
        }
    }

    public boolean isBackEnabled() {
        return imageButton != null && imageButton.isEnabled();
    }

    public void setBackIcon(int iconId, boolean animate) {
        if (imageButton != null) {
            Resources resources = imageButton.getResources();
            Drawable backIconDrawable = resources.getDrawable(iconId);

            setBackIconDrawable(backIconDrawable, animate);
        }
    }

    public void setBackIconDrawable(Drawable backIconDrawable, boolean animate) {
        if (imageButton != null) {
            // Only a plain, non-stateful BitmapDrawable is wrapped. Stateful drawables, other
            // types and null pass through unchanged and get no pressed fade or disabled tint.
            if (backIconDrawable != null && !backIconDrawable.isStateful() && backIconDrawable instanceof BitmapDrawable) {
                Bitmap backIconBitmap = ((BitmapDrawable) backIconDrawable).getBitmap();
                BitmapColorFilterStateDrawable toolbarDrawable = new BitmapColorFilterStateDrawable(imageButton.getResources(), backIconBitmap);
                if (pressedAlphaMask != 0) {
                    // DST_IN keeps the icon's pixels scaled by the mask's alpha, so a mask of
                    // 0x80000000 draws the pressed icon at about half opacity.
                    toolbarDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                                             new PorterDuffColorFilter(pressedAlphaMask, PorterDuff.Mode.DST_IN));
                }
                toolbarDrawable.addState(new int[] {android.R.attr.state_enabled}, null);
                if (disabledTintColor != null) {
                    // SRC_IN paints the tint color wherever the icon has alpha, so a disabled icon
                    // shows as a solid silhouette in that color.
                    toolbarDrawable.addState(StateSet.WILD_CARD, new PorterDuffColorFilter(disabledTintColor, PorterDuff.Mode.SRC_IN));
                } else {
                    toolbarDrawable.addState(StateSet.WILD_CARD, null);
                }
                backIconDrawable = toolbarDrawable;
            }

            // The first icon, a cleared icon, or any change without animate, is set directly.
            if (animate && backDrawable != null && backIconDrawable != null) {
                backIconDrawable.setAlpha(0);
                TransitionDrawable imageChange = new TransitionDrawable(new Drawable[] {backDrawable, backIconDrawable});
                // Cross-fade makes the old icon fade out while the new one fades in, instead of
                // staying drawn underneath it.
                imageChange.setCrossFadeEnabled(true);
                imageButton.setImageDrawable(imageChange);
                imageChange.startTransition(IMAGE_CHANGE_ANIMATION_DURATION);
            } else {
                imageButton.setImageDrawable(backIconDrawable);
            }

            // Stores the wrapped icon, not the TransitionDrawable, so the next animated change
            // fades from it. When null is stored, the next change is set without animation.
            backDrawable = backIconDrawable;
        }
    }

    public void setBackVisibility(int visibility) {
        if (imageButton != null) {
            // The divider mirrors the button's visibility.
            imageButton.setVisibility(visibility);

            if (divider != null) {
                divider.setVisibility(visibility);
            }
        }
    }

    public ImageView getDivider() {
        return divider;
    }

    public void setDivider(ImageView divider) {
        // Reference check, so setting the same view again does nothing. A new non-null divider
        // takes the button's current visibility; null only detaches the old divider and leaves its
        // visibility unchanged.
        if (this.divider != divider) {
            this.divider = divider;

            if (this.imageButton != null && divider != null) {
                divider.setVisibility(imageButton.getVisibility());
            }
        }
    }
}

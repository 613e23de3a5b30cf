/*
 * Extends TextView with a custom font family, a text style and a colored text outline, all
 * readable from XML, plus an optional shrink-to-fit mode. The constructor merges attributes from a
 * referenced text appearance, the default style and the view's own attributes into a
 * TextAppearanceProperties holder, then applies it. onMeasure shrinks the paint's text size one
 * pixel at a time until the laid-out text fits the height, and records the resulting scale. onDraw
 * draws the text twice: first stroked in the outline color with a width scaled by that factor,
 * then filled in the normal colors, with invalidation suppressed while it swaps colors.
 */
package view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.evdevo.dumbstruck.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import util.TypefaceUtil;

public class TypefaceTextView extends TextView {

    /**
     * Indexed by APPEARANCE_STYLEABLE_INDEX and VIEW_STYLEABLE_INDEX; the same attribute sits at
     * different indices in the two styleables.
     */
    protected static final int[][] TEXT_APPEARANCE_STYLEABLES = new int[][]{R.styleable.TypefaceTextAppearance, R.styleable.TypefaceTextView};

    protected static final int APPEARANCE_STYLEABLE_INDEX = 0;
    protected static final int VIEW_STYLEABLE_INDEX = 1;

    /**
     * Both masks live above bit 31, so OR-ing in an attribute index never touches them. Appearance
     * is 2 << 32 and view is 3 << 32, which readTextAppearance rebuilds as (index ^ 2) << 32:
     * index 0 gives 2 and index 1 gives 3.
     */
    protected static final long APPEARANCE_STYLEABLE_MASK = 0x1L << 33;
    protected static final long VIEW_STYLEABLE_MASK = 0x3L << 32;

    // Each key combines a styleable mask with the attribute's index inside that styleable
    protected static final Set<Long> FONT_FAMILY_MASKED_ATTRS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(APPEARANCE_STYLEABLE_MASK | 1, VIEW_STYLEABLE_MASK | 2)));
    protected static final Set<Long> TEXT_STYLE_MASKED_ATTRS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(APPEARANCE_STYLEABLE_MASK | 0, VIEW_STYLEABLE_MASK | 1)));
    protected static final Set<Long> TEXT_OUTLINE_COLOR_MASKED_ATTRS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(APPEARANCE_STYLEABLE_MASK | 2, VIEW_STYLEABLE_MASK | 4)));
    protected static final Set<Long> TEXT_OUTLINE_WIDTH_MASKED_ATTRS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(APPEARANCE_STYLEABLE_MASK | 3, VIEW_STYLEABLE_MASK | 5)));

    public TypefaceTextView(Context context) {
        this(context, null);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Needed before the outline width default below is converted to pixels.
        density = context.getResources().getDisplayMetrics().density;
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        TextAppearanceProperties appearanceProps = new TextAppearanceProperties();
        // Field initializers have run by now, so textOutlineWidth is still its 1f default and the
        // starting outline width is 1 dp in pixels; an outline width attribute read below replaces
        // it.
        appearanceProps.textOutlineWidth = textOutlineWidth * density;
        TypedValue typedValue = new TypedValue();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView, defStyleAttr, 0);
        // Index 0 of the view styleable is the text appearance reference
        int appearanceResId = typedArray.getResourceId(0, -1);
        // Sources are read from weakest to strongest, and each readTextAppearance overwrites only
        // the properties it finds. The appearance reference therefore loses to the default style,
        // which loses to attributes set on the view itself.
        if (appearanceResId != -1) {
            readTextAppearance(appearanceResId, APPEARANCE_STYLEABLE_INDEX, appearanceProps);
        }
        // The default style is read only when defStyleAttr is non-zero and the theme resolves it
        // to a real resource; it is read against the view styleable, not the appearance one.
        if (defStyleAttr != 0 && context.getTheme().resolveAttribute(defStyleAttr, typedValue, true) && typedValue.resourceId != 0) {
            readTextAppearance(typedValue.resourceId, VIEW_STYLEABLE_INDEX, appearanceProps);
        }
        readTextAppearance(typedArray, VIEW_STYLEABLE_INDEX, appearanceProps);
        int attrCount = typedArray.getIndexCount();
        for (int i = 0; i < attrCount; i++) {
            int attr = typedArray.getIndex(i);
            typedArray.getValue(attr, typedValue);
            switch (attr) {
                // Size-to-fit flag
                case 3:
                    // sizeToFit is still false here, so a missing value leaves size-to-fit off.
                    setSizeToFit(typedArray.getBoolean(attr, sizeToFit));
                    break;
            }
        }
        typedArray.recycle();
        setTextAppearanceProperties(appearanceProps);
    }

    private void readTextAppearance(int styleResId, int appearanceStyleableIdx, TextAppearanceProperties outProps) {
        // Indices outside TEXT_APPEARANCE_STYLEABLES are ignored and outProps is left untouched.
        if (appearanceStyleableIdx >= 0 && appearanceStyleableIdx < TEXT_APPEARANCE_STYLEABLES.length) {
            TypedArray ta = getContext().obtainStyledAttributes(styleResId, TEXT_APPEARANCE_STYLEABLES[appearanceStyleableIdx]);
            readTextAppearance(ta, appearanceStyleableIdx, outProps);
            ta.recycle();
        }
    }

    private void readTextAppearance(TypedArray attrs, int appearanceStyleableIdx, TextAppearanceProperties outProps) {
        if (outProps != null && attrs != null) {
            // Turns the styleable index into the same high-bit mask used in the lookup sets.
            long styleableMask = (long) (appearanceStyleableIdx ^ 0x2) << 32;
            final int n = attrs.getIndexCount();
            for (int i = 0; i < n; ++i) {
                int attr = attrs.getIndex(i);
                // Example: font family at index 1 of the appearance styleable gives (2 << 32) | 1,
                // found in FONT_FAMILY_MASKED_ATTRS. The same attribute in the view styleable is
                // at index 2 and gives (3 << 32) | 2. An index that matches no set is skipped.
                long attrMask = attr | styleableMask;
                if (FONT_FAMILY_MASKED_ATTRS.contains(attrMask)) {
                    outProps.fontFamily = attrs.getString(attr);
                } else if (TEXT_STYLE_MASKED_ATTRS.contains(attrMask)) {
                    // -1 marks an unset style, the same as the holder's default.
                    outProps.textStyle = attrs.getInt(attr, -1);
                } else if (TEXT_OUTLINE_COLOR_MASKED_ATTRS.contains(attrMask)) {
                    // A color resolved as a ColorDrawable gives its color directly. Otherwise
                    // getColor is tried, falling back first to an outline color read from an
                    // earlier source and then to the view's current one.
                    Drawable colorDrawable = attrs.getDrawable(attr);
                    if (colorDrawable != null && colorDrawable instanceof ColorDrawable) {
                        outProps.textOutlineColor = ((ColorDrawable) colorDrawable).getColor();
                    } else {
                        outProps.textOutlineColor = attrs.getColor(attr, outProps.textOutlineColor != null ? outProps.textOutlineColor : textOutlineColor);
                    }
                } else if (TEXT_OUTLINE_WIDTH_MASKED_ATTRS.contains(attrMask)) {
                    // getDimension returns pixels; without a value the width from the earlier
                    // source, or the 1 dp default, is kept.
                    outProps.textOutlineWidth = attrs.getDimension(attr, outProps.textOutlineWidth);
                }
            }
        }
    }

    /**
     * A null font family leaves the typeface alone and a null outline color keeps the view's
     * current color, while the outline width is always applied.
     */
    private void setTextAppearanceProperties(TextAppearanceProperties props) {
        setTypeface(props.fontFamily, props.textStyle);
        if (props.textOutlineColor != null) {
            setTextOutlineColor(props.textOutlineColor);
        }
        setTextOutlineWidth(props.textOutlineWidth);
    }

    /**
     * Holds the merged result; null and -1 mean the attribute was never found.
     */
    private static class TextAppearanceProperties {
        public String fontFamily = null;
        public int textStyle = -1;
        public Integer textOutlineColor = null;
        private float textOutlineWidth;
    }

    /**
     * Does nothing for a null family. A typeface from TypefaceUtil is preferred; otherwise the
     * platform creates one by family name with the style applied.
     */
    public void setTypeface(String familyName, int style) {
        if (familyName != null) {
            Typeface tf = TypefaceUtil.getTypeface(familyName);
            if (tf == null) {
                tf = Typeface.create(familyName, style);
            }
            super.setTypeface(tf, style);
        }
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        // This holder starts with an outline width of 0, not 1 dp. A style without an outline
        // width attribute therefore sets the width to 0, which switches the outline pass off.
        TextAppearanceProperties props = new TextAppearanceProperties();
        readTextAppearance(resId, APPEARANCE_STYLEABLE_INDEX, props);
        setTextAppearanceProperties(props);
    }

    /**
     * Values measured on the last auto-size pass. needToAutoSize compares against them, so the
     * shrink loop reruns only when height, padding or text height has changed.
     */
    private int autoSizePadding;
    private int autoSizeViewHeight;
    private int autoSizeTextHeight;
    private float autoSizeTextSize;
    /**
     * The text size before shrinking. It is restored at the start of each pass so repeated passes
     * do not keep shrinking text that was already shrunk.
     */
    private float preservedAutoSizeTextSize;
    /**
     * Ratio of shrunk to original text size, used by onDraw to scale the outline width.
     */
    private float autoSizeScale = 1f;
    /**
     * While true, invalidate() is dropped; onDraw sets it so its color swaps do not schedule
     * another draw.
     */
    private boolean blockInvalidate;
    private boolean sizeToFit;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Auto-sizing runs after the normal measure so that a layout exists to measure text height
        // from.
        if (needToAutoSize(heightMeasureSpec)) {
            calcAutoSize(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Block the invalidate calls triggered by the color changes below
        blockInvalidate = true;

        // Saved so the fill pass can restore them after the outline pass overwrites the colors.
        ColorStateList textColor = getTextColors();
        ColorStateList hintColorList = getHintTextColors();
        int hintColor = getCurrentHintTextColor();

        // STROKE TEXT
        if (Color.alpha(textOutlineColor) > 0 && textOutlineWidth > 0) {
            // The stroke pass runs only when the outline color is not fully transparent and the
            // width is positive. The default color 0 has alpha 0, so no outline is drawn until a
            // color is set.
            setTextColor(textOutlineColor);
            setHintTextColor(textOutlineColor);
            // Scales with the auto-size shrink: a 2 px outline on text shrunk from 30 to 24 px
            // becomes 2 × 0.8 = 1.6 px.
            float outlineStroke = textOutlineWidth * autoSizeScale;
            getPaint().setStrokeWidth(outlineStroke);
            getPaint().setStyle(Paint.Style.STROKE);

            super.onDraw(canvas);
        }
        setTextColor(textColor);
        // Without a hint color list, falls back to the single hint color saved above.
        if (hintColorList != null) {
            setHintTextColor(hintColorList);
        } else {
            setHintTextColor(hintColor);
        }
        // Resets the paint so the second pass fills instead of stroking.
        getPaint().setStrokeWidth(0);
        getPaint().setStyle(Paint.Style.FILL);

        // FILL TEXT
        blockInvalidate = false;
        // Invalidation is already re-enabled for this fill pass.
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        if (!blockInvalidate) {
            super.invalidate();
        }
    }

    private int getVerticalPadding() {
        return getCompoundPaddingTop() + getCompoundPaddingBottom();
    }

    /**
     * Falls back to one line height before a layout exists.
     */
    private int getTextHeight() {
        if (getLayout() != null) {
            return getLayout().getHeight();
        } else {
            return getLineHeight();
        }
    }

    private boolean needToAutoSize(int heightMeasureSpec) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Auto-sizes only when size-to-fit is on, the height spec and text size are positive, and
        // a measured input differs from the last pass.
        return sizeToFit && heightSize > 0 && getTextSize() > 0 && (heightSize != autoSizeViewHeight || getVerticalPadding() != autoSizePadding || getTextHeight() != autoSizeTextHeight);
    }

    @SuppressLint("WrongCall")
    private void calcAutoSize(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        float currTextSize = getPaint().getTextSize();
        // If the paint still holds the size from the last shrink, the original size is restored so
        // this pass starts from it.
        if (autoSizeTextSize > 0 && getPaint().getTextSize() == autoSizeTextSize) {
            currTextSize = preservedAutoSizeTextSize;
            getPaint().setTextSize(currTextSize);
        }

        autoSizeViewHeight = heightSize;
        autoSizePadding = getVerticalPadding();
        autoSizeTextHeight = getTextHeight();
        autoSizeTextSize = currTextSize;
        preservedAutoSizeTextSize = currTextSize;

        // Example: a height of 100 with 10 px of padding leaves 90 px, so text 120 px high must
        // shrink.
        int availHeight = (autoSizeViewHeight - autoSizePadding);
        if (autoSizeTextHeight > availHeight) {
            currTextSize -= 1;
            getPaint().setTextSize(currTextSize);
            // Widens the current layout by one pixel before super.onMeasure re-measures with the
            // smaller size.
            getLayout().increaseWidthTo(getLayout().getWidth() + 1);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Keeps stepping down by 1 px until the text height fits or the size reaches 1 px. The
            // last height stays in autoSizeTextHeight for the next needToAutoSize check.
            while ((autoSizeTextHeight = getTextHeight()) > availHeight && currTextSize > 1f) {
                currTextSize -= 1;
                getPaint().setTextSize(currTextSize);
                getLayout().increaseWidthTo(getLayout().getWidth() + 1);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

            autoSizeTextSize = currTextSize;
            // Example: a 30 px size shrunk to 24 px gives 0.8.
            autoSizeScale = autoSizeTextSize / preservedAutoSizeTextSize;
        } else {
            // Text that already fits keeps its size and its full outline width.
            autoSizeScale = 1f;
        }
    }

    private float density;

    protected void setRawTextSize(float size) {
        // Takes a size in pixels rather than in scaled units.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private int textOutlineColor;
    /**
     * In pixels; the constructor replaces this default with 1 dp scaled by density.
     */
    private float textOutlineWidth = 1f;

    public int getTextOutlineColor() {
        return textOutlineColor;
    }

    public void setTextOutlineColor(int textOutlineColor) {
        this.textOutlineColor = textOutlineColor;
    }

    public float getTextOutlineWidth() {
        return textOutlineWidth;
    }

    /**
     * Only stores the value; nothing here triggers a redraw.
     */
    public void setTextOutlineWidth(float textOutlineWidth) {
        this.textOutlineWidth = textOutlineWidth;
    }

    public boolean getSizeToFit() {
        return sizeToFit;
    }

    public void setSizeToFit(boolean sizeToFit) {
        this.sizeToFit = sizeToFit;
    }
}

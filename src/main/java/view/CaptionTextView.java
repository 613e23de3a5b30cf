/*
 * Implements an editable caption text field that draws its text with an optional coloured outline
 * and can shrink its text to fit the space it is given. Styling comes from three sources read in
 * order (a caption text-appearance resource, the default style, then the view's own attributes),
 * so later values win. Editing runs as a begin/end cycle driven by focus changes and the Back and
 * Enter keys, and listeners are told through two events. Measuring and drawing share state:
 * measuring caches sizes and an auto-size scale, and the outline stroke width in onDraw is
 * multiplied by that scale.
 */
package view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.EditText;

import caption.CaptionEditingEndedArgs;
import caption.EditableCaption;

import com.evdevo.dumbstruck.R;

import event.Event;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import text.TextLineLimiter;

import util.KeyboardUtil;
import util.TypefaceUtil;

public class CaptionTextView extends EditText implements EditableCaption {

    protected static final int APPEARANCE_STYLEABLE_INDEX = 0;
    /**
     * XOR, not a power: index 0 gives 2 and index 1 gives 3, shifted into the upper 32 bits so
     * each styleable's attribute indices get their own tag.
     */
    protected static final long APPEARANCE_STYLEABLE_MASK = (long) (APPEARANCE_STYLEABLE_INDEX ^ 2) << 32;
    protected static final int VIEW_STYLEABLE_INDEX = 1;
    protected static final long VIEW_STYLEABLE_MASK = (long) (VIEW_STYLEABLE_INDEX ^ 2) << 32;

    protected static final int[][] TEXT_APPEARANCE_STYLEABLES = new int[][]{
            R.styleable.CaptionTextAppearance,
            R.styleable.CaptionTextView
    };

    /**
     * Each set holds one masked index per styleable, so the same property is found whether it came
     * from the appearance array or the view array.
     */
    protected static final Set<Long> FONT_FAMILY_MASKED_ATTRS = Collections
            .unmodifiableSet(new HashSet<>(Arrays.asList(
                    APPEARANCE_STYLEABLE_MASK | 1L,
                    VIEW_STYLEABLE_MASK | 2L
            )));
    protected static final Set<Long> TEXT_STYLE_MASKED_ATTRS = Collections
            .unmodifiableSet(new HashSet<>(Arrays.asList(
                    APPEARANCE_STYLEABLE_MASK | 0L,
                    VIEW_STYLEABLE_MASK | 1L
            )));
    protected static final Set<Long> TEXT_OUTLINE_COLOR_MASKED_ATTRS = Collections
            .unmodifiableSet(new HashSet<>(Arrays.asList(
                    APPEARANCE_STYLEABLE_MASK | 2L,
                    VIEW_STYLEABLE_MASK | 4L
            )));
    protected static final Set<Long> TEXT_OUTLINE_WIDTH_MASKED_ATTRS = Collections
            .unmodifiableSet(new HashSet<>(Arrays.asList(
                    APPEARANCE_STYLEABLE_MASK | 3L,
                    VIEW_STYLEABLE_MASK | 5L
            )));


    /**
     * isEditing is true between beginEditing and endEditing; isEditingActive decides whether
     * gaining focus starts editing at all.
     */
    private boolean isEditing;
    private boolean isEditingActive;
    private float density;

    /**
     * Saved while editing so the hint and ellipsize can be put back exactly as they were.
     */
    private CharSequence preservedHintText;
    private TextUtils.TruncateAt preservedEllipsize;


    /** Outline color. **/
    private int textOutlineColor;
    /** Border size. **/
    private float textOutlineWidth = 1.0f;

    /** Enable autosize text feature */
    private boolean sizeToFit;
    /**
     * Values cached by the last calcAutoSize; needToAutoSize compares against them to skip
     * repeated shrinking.
     */
    private int autoSizeHorizontalPadding;
    private int autoSizeVerticalPadding;
    private int autoSizeTextWidth;
    private int autoSizeTextHeight;
    private int autoSizeViewWidth;
    private int autoSizeViewHeight;
    private float autoSizeTextSize;
    /**
     * Paint text size before any shrinking, so each new fit starts from the full size.
     */
    private float preservedAutoSizeTextSize;
    /**
     * Shrunk size divided by the original size, used to scale the outline stroke.
     */
    private float autoSizeScale = 1.0f;

    /**
     * Set when editing begins and cleared around the end event, so a focus change a listener
     * causes does not hide the keyboard.
     */
    private boolean needToHideKeyboard;
    /**
     * Suppresses invalidate while onDraw temporarily swaps colours.
     */
    private boolean blockInvalidate;
    private boolean canEnterNewLine;

    public EditingBeganEvent editingBeganEventHandler = new EditingBeganEvent();
    public EditingEndedEvent editingEndedEventHandler = new EditingEndedEvent();

    private final Rect textBounds = new Rect();

    @Override
    public Event<EditableCaption, Void> getEditingBeganEventHandler() {
        return editingBeganEventHandler;
    }

    @Override
    public Event<EditableCaption, CaptionEditingEndedArgs> getEditingEndedEventHandler() {
        return editingEndedEventHandler;
    }

    public CaptionTextView(Context context) {
        this(context, null);
    }

    public CaptionTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Turns the default outline width of 1 into pixels, e.g. 1 × 2.0 density gives a 2 px
        // default.
        density = context.getResources().getDisplayMetrics().density;

        setLayerType(LAYER_TYPE_SOFTWARE, null);
        TextAppearanceProperties appearanceProps = new TextAppearanceProperties();
        appearanceProps.textOutlineWidth = textOutlineWidth * density;

        setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        // The limiter attaches itself to this view.
        new TextLineLimiter(this);

        TypedValue mTmpValue = new TypedValue();
        // The view's own attributes; the entry at APPEARANCE_STYLEABLE_INDEX is read as a
        // text-appearance resource id, with -1 when it is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CaptionTextView, defStyleAttr, 0);

        int captionTextAppearance = a.getResourceId(APPEARANCE_STYLEABLE_INDEX, -1);
        if (captionTextAppearance != -1) {
            readTextAppearance(captionTextAppearance, APPEARANCE_STYLEABLE_INDEX, appearanceProps);
        }
        if (defStyleAttr != 0 && context.getTheme().resolveAttribute(defStyleAttr, mTmpValue, true) && mTmpValue.resourceId != 0) {
            readTextAppearance(mTmpValue.resourceId, VIEW_STYLEABLE_INDEX, appearanceProps);
        }
        // Read last, so attributes set directly on the view override both styles.
        readTextAppearance(a, VIEW_STYLEABLE_INDEX, appearanceProps);

        // Only the two boolean flags are handled here; the appearance properties were collected
        // above.
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++)
        {
            // Get the data out.
            int attr = a.getIndex(i);
            a.getValue(attr, mTmpValue);

            switch (attr)
            {
                case 3:
                    setSizeToFit(a.getBoolean(attr, sizeToFit));
                    break;
                case 6:
                    setCanEnterNewLine(a.getBoolean(attr, canEnterNewLine));
                    break;
            }
        }
        a.recycle();

        // Applied once, after all sources have been merged into appearanceProps.
        setTextAppearanceProperties(appearanceProps);
    }

    /**
     * Null or -1 marks a value that no source set; textOutlineColor stays null so an unset colour
     * does not overwrite the field.
     */
    private static class TextAppearanceProperties {
        public String fontFamily = null;
        public int textStyle = -1;
        public Integer textOutlineColor = null;
        private float textOutlineWidth;
    }

    private void readTextAppearance(int styleResId, int appearanceStyleableIdx, TextAppearanceProperties outProps) {
        // An index outside the styleable table is ignored, leaving outProps unchanged.
        if (appearanceStyleableIdx < 0 || appearanceStyleableIdx >= TEXT_APPEARANCE_STYLEABLES.length) {
            return;
        }
        TypedArray a = getContext().obtainStyledAttributes(styleResId, TEXT_APPEARANCE_STYLEABLES[appearanceStyleableIdx]);
        readTextAppearance(a, appearanceStyleableIdx, outProps);
        a.recycle();
    }

    private void readTextAppearance(TypedArray a, int appearanceStyleableIdx, TextAppearanceProperties outProps) {
        if (outProps == null || a == null) {
            return;
        }
        // Tag attribute indices with their styleable so both arrays share the lookup sets.
        long appearanceMask = (long) (appearanceStyleableIdx ^ 2) << 32;
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            // Get the data out.
            int attr = a.getIndex(i);
            // Example: attribute 2 read from the view array (mask 3 << 32) matches only the
            // font-family set.
            long maskedAttr = appearanceMask | (long) attr;

            if (FONT_FAMILY_MASKED_ATTRS.contains(maskedAttr)) {
                outProps.fontFamily = a.getString(attr);
            } else if (TEXT_STYLE_MASKED_ATTRS.contains(maskedAttr)) {
                outProps.textStyle = a.getInt(attr, -1);
            } else if (TEXT_OUTLINE_COLOR_MASKED_ATTRS.contains(maskedAttr)) {
                // A plain colour is taken from its ColorDrawable; otherwise getColor is used,
                // falling back to the colour already collected or the current field.
                Drawable colorDrawable = a.getDrawable(attr);
                if (colorDrawable != null && colorDrawable instanceof ColorDrawable) {
                    outProps.textOutlineColor = ((ColorDrawable) colorDrawable).getColor();
                } else {
                    outProps.textOutlineColor = a.getColor(attr,
                            outProps.textOutlineColor != null ? outProps.textOutlineColor : textOutlineColor);
                }
            } else if (TEXT_OUTLINE_WIDTH_MASKED_ATTRS.contains(maskedAttr)) {
                // The default is the width gathered so far, so a source without this attribute
                // keeps the earlier value.
                outProps.textOutlineWidth = a.getDimension(attr, outProps.textOutlineWidth);
            }
        }
    }

    private void setTextAppearanceProperties(TextAppearanceProperties props) {
        // Runs even when fontFamily is null, but setTypeface then does nothing.
        setTypeface(props.fontFamily, props.textStyle);
        if (props.textOutlineColor != null) {
            setTextOutlineColor(props.textOutlineColor);
        }
        setTextOutlineWidth(props.textOutlineWidth);
    }

    public void setTypeface(String familyName, int style) {
        // With a null family nothing changes, not even the style.
        if (familyName != null) {
            Typeface tf = TypefaceUtil.getTypeface(familyName);
            // A family not found by TypefaceUtil is created by name from the system with the given
            // style.
            if (tf == null) {
                tf = Typeface.create(familyName, style);
            }
            super.setTypeface(tf, style);
        }
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        // Only the appearance styleable is read here; the new props start without the
        // density-based default width.
        TextAppearanceProperties props = new TextAppearanceProperties();
        readTextAppearance(resId, APPEARANCE_STYLEABLE_INDEX, props);
        setTextAppearanceProperties(props);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        // Auto-size has priority; the width shrink below only runs when no auto-size pass is
        // needed.
        if (needToAutoSize(widthMeasureSpec, heightMeasureSpec)) {
            calcAutoSize(widthMeasureSpec, heightMeasureSpec);
        } else if (getMaxLines() > 1 && widthMode != MeasureSpec.EXACTLY) {
            Layout layout = getLayout();
            if (layout != null) {
                int width = (int) Math.ceil(getMaxLineWidth(layout)) + getCompoundPaddingLeft() + getCompoundPaddingRight();
                setMeasuredDimension(width, getMeasuredHeight());
            }
        }
    }

    /**
     * Returns 0 for a layout without lines.
     */
    private float getMaxLineWidth(Layout layout) {
        float max_width = 0.0f;
        int lines = layout.getLineCount();
        for (int i = 0; i < lines; i++) {
            if (layout.getLineWidth(i) > max_width) {
                max_width = layout.getLineWidth(i);
            }
        }
        return max_width;
    }


    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {

        // Focus alone does not start editing; setEditingActive(true) must be called first.
        if (focused && isEnabled()) {
            if (isEditingActive) {
                beginEditing();
                KeyboardUtil.showKeyboard(this);
            }
        } else {
            // Losing focus or being disabled ends editing without a return key press.
            endEditing(false);
            if (needToHideKeyboard) {
                KeyboardUtil.hideKeyboard(this);
            }
        }

        // Runs after the editing state has changed, so the superclass sees the final state.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyPreIme (int keyCode, KeyEvent event) {
        // Catching the key before the input method lets Back end editing before the keyboard
        // consumes it.
        return onKey(keyCode, event) || super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return onKey(keyCode, event) || super.onKeyDown(keyCode, event);
    }


    /**
     * Returns true only for keys it acts on while editing; other keys go on to the superclass.
     */
    protected boolean onKey(int keyCode, KeyEvent event) {

        boolean handled = false;

        if (isEditing) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    endEditing(false);
                    handled = true;
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Enter ends editing when new lines are not allowed, the line limit is already
                    // reached, or the text is empty; otherwise it falls through and inserts a line
                    // break.
                    if (!canEnterNewLine || getLineCount() == getMaxLines() || TextUtils.isEmpty(getText())) {
                        endEditing(true);
                        handled = true;
                    }
                }
            }
        }

        return handled;
    }

    private void beginEditing() {
        if (!isEditing) {
            // The guard makes repeated focus gains fire the began event once per editing cycle.
            isEditing = true;

            needToHideKeyboard = true;
            clearHint();
            clearEllipsize();

            // Moves the cursor to the end so typing continues the existing caption.
            if (!TextUtils.isEmpty(getText())) {
                setSelection(getText().length());
            }
            editingBeganEventHandler.trigger(this, null);
        }
    }

    private void endEditing(boolean withReturn) {
        // Guarded so the clearFocus call below, which re-enters through onFocusChanged, does
        // nothing the second time.
        if (isEditing) {
            isEditing = false;

            // Trailing line breaks typed before the final Enter are removed, e.g. "Hi\n\n" becomes
            // "Hi".
            removeBlankLines();
            restoreHint();
            restoreEllipsize();

            boolean neededToHideKeyboard = needToHideKeyboard;
            needToHideKeyboard = false;

            CaptionEditingEndedArgs args = new CaptionEditingEndedArgs(withReturn);
            // A listener may mark the arguments to say the focused input stays, which skips the
            // keyboard and focus handling below.
            editingEndedEventHandler.trigger(this, args);

            if (!args.isFocusedInputRemains()) {
                needToHideKeyboard = neededToHideKeyboard;
                // If focus is already gone the keyboard is hidden here; otherwise clearFocus leads
                // onFocusChanged to hide it using the restored flag.
                if (!isFocused()) {
                    if (neededToHideKeyboard) {
                        KeyboardUtil.hideKeyboard(this);
                    }
                } else {
                    clearFocus();
                }
            }

        }
    }

    /**
     * setHint("") is used rather than null, so the hint is blank while the saved text is kept.
     */
    private void clearHint() {
        preservedHintText = getHint();
        setHint("");
    }

    private void restoreHint() {
        setHint(preservedHintText);
    }

    private void clearEllipsize() {
        preservedEllipsize = getEllipsize();
        setEllipsize(null);
    }

    private void restoreEllipsize() {
        setEllipsize(preservedEllipsize);
    }

    private void removeBlankLines() {
        // Replaces the text with a plain String, so any spans in it are dropped.
        setText(StringUtils.stripEnd(getText().toString(), "\n"));
    }

    @Override
    public void onDraw(Canvas canvas) {

        // setTextColor and setHintTextColor invalidate the view; blocking stops drawing from
        // scheduling another draw.
        blockInvalidate = true;

        // Saved before the outline pass overwrites the colours, then restored for the fill pass.
        ColorStateList textColor = getTextColors();
        ColorStateList hintColorList = getHintTextColors();
        int hintColor = getCurrentHintTextColor();

        // The outline pass runs only for a colour with some alpha and a positive width, and draws
        // a stroke under the normal fill.
        if (Color.alpha(textOutlineColor) > 0 && textOutlineWidth > 0) {
            setTextColor(textOutlineColor);
            setHintTextColor(textOutlineColor);
            // Scaled so the outline shrinks with auto-sized text, e.g. 4 px at scale 0.75 gives 3
            // px.
            float outlineStroke = textOutlineWidth * autoSizeScale;
            getPaint().setStrokeWidth(outlineStroke);
            getPaint().setStyle(Paint.Style.STROKE);

            super.onDraw(canvas);
        }
        setTextColor(textColor);
        // Restores the whole hint colour list when there is one, otherwise the single current hint
        // colour.
        if (hintColorList != null) {
            setHintTextColor(hintColorList);
        } else {
            setHintTextColor(hintColor);
        }
        // Resets the paint so the second pass and later measuring use normal fill.
        getPaint().setStrokeWidth(0);
        getPaint().setStyle(Paint.Style.FILL);

        blockInvalidate = false;

        // Invalidation is allowed again before this pass, so the normal text draw behaves as
        // usual.
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        if (!blockInvalidate) {
            super.invalidate();
        }
    }

    private int getHorizontalPadding() {
        return getCompoundPaddingLeft() + getCompoundPaddingRight();
    }

    private int getVerticalPadding() {
        return getCompoundPaddingTop() + getCompoundPaddingBottom();
    }

    /**
     * Uses the layout width when there is a layout; before that it measures the text bounds with
     * the paint.
     */
    private int getTextWidth() {
        int width;
        if (getLayout() != null) {
            width = getLayout().getWidth();
        } else {
            getPaint().getTextBounds(getText().toString(), 0, getText().length(), textBounds);
            width = textBounds.width();
        }
        return width;
    }

    private int getTextHeight() {
        return getLayout() != null ? getLayout().getHeight() : getLineHeight();
    }

    /**
     * Recalculates only when auto-size is on, the text size is positive, and some spec size,
     * padding or text dimension differs from the values cached by calcAutoSize.
     */
    private boolean needToAutoSize(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        return sizeToFit && getTextSize() > 0 && 
                (
                (widthSize > 0 && (widthSize != autoSizeViewWidth || getHorizontalPadding() != autoSizeHorizontalPadding || getTextWidth() != autoSizeTextWidth))
                || (heightSize > 0 && (heightSize != autoSizeViewHeight || getVerticalPadding() != autoSizeVerticalPadding || getTextHeight() != autoSizeTextHeight))
                );
    }

    @SuppressLint("WrongCall")
    private void calcAutoSize(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        float currTextSize = getPaint().getTextSize();
        // If the paint still holds the last shrunk size, restores the original size and
        // re-measures first, so the text can grow back when more room appears.
        if (autoSizeTextSize > 0 && getPaint().getTextSize() == autoSizeTextSize) {
            currTextSize = preservedAutoSizeTextSize;
            getPaint().setTextSize(currTextSize);
            getLayout().increaseWidthTo(getLayout().getWidth() + 1);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        autoSizeViewWidth = widthSize;
        autoSizeViewHeight = heightSize;
        autoSizeHorizontalPadding = getHorizontalPadding();
        autoSizeVerticalPadding = getVerticalPadding();
        autoSizeTextWidth = getTextWidth();
        autoSizeTextHeight = getTextHeight();
        autoSizeTextSize = currTextSize;
        preservedAutoSizeTextSize = currTextSize;
        // A spec size of 0 or less is treated as no limit on that axis.
        int availWidth = autoSizeViewWidth <= 0 ? Integer.MAX_VALUE : autoSizeViewWidth - autoSizeHorizontalPadding;
        int availHeight = autoSizeViewHeight <= 0 ? Integer.MAX_VALUE : autoSizeViewHeight - autoSizeVerticalPadding;
        if (autoSizeTextWidth > availWidth || autoSizeTextHeight > availHeight) {
            // Shrinks 1 px per step and re-measures until the text fits or the size reaches 1.
            // Example: original 40 px fitting at 30 px gives a scale of 0.75.
            while ((autoSizeTextWidth > availWidth || autoSizeTextHeight > availHeight) && currTextSize > 1) {
                currTextSize -= 1;
                getPaint().setTextSize(currTextSize);
                getLayout().increaseWidthTo(getLayout().getWidth() + 1);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                autoSizeTextWidth = getTextWidth();
                autoSizeTextHeight = getTextHeight();
            }
            autoSizeTextSize = currTextSize;
            autoSizeScale = autoSizeTextSize / preservedAutoSizeTextSize;
        } else {
            // Text that already fits keeps its size and an unscaled outline.
            autoSizeScale = 1.0f;
        }
    }

    @Override
    public boolean isEditingActive() {
        return isEditingActive;
    }

    @Override
    public void setEditingActive(boolean editingActive) {
        // Activating puts back a hint saved earlier; deactivating hides the current hint and saves
        // it.
        if (isEditingActive != editingActive) {
            isEditingActive = editingActive;
            if (editingActive) {
                if (!TextUtils.isEmpty(preservedHintText)) {
                    restoreHint();
                }
            } else if (!TextUtils.isEmpty(getHint())) {
                clearHint();
            }
        }
    }

    protected void setRawTextSize (float size) {
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so size is taken in raw pixels.
        this.setTextSize(0, size);
    }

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
     * Takes pixels; the value is used as the stroke width in onDraw, where 0 or less turns the
     * outline off.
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

    public boolean canEnterNewLine() {
        return canEnterNewLine;
    }

    public void setCanEnterNewLine(boolean canEnterNewLine) {
        this.canEnterNewLine = canEnterNewLine;
    }

    /**
     * Redeclaring trigger in a nested class lets the enclosing view call it.
     */
    public static class EditingBeganEvent extends Event<EditableCaption, Void> {
        @Override
        protected void trigger(EditableCaption caption, Void args) {
            super.trigger(caption, args);
        }
    }

    public static class EditingEndedEvent extends Event<EditableCaption, CaptionEditingEndedArgs> {
        @Override
        protected void trigger(EditableCaption caption, CaptionEditingEndedArgs args) {
            super.trigger(caption, args);
        }
    }
}

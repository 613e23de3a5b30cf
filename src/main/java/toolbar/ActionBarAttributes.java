/*
 * Reads an action bar style once, at construction, into final fields that the getters return. The
 * style is the caller's resource id or, when that is 0, the theme's actionBarStyle, with
 * R.style.ActionBarStyle as the fallback. Each value is read from a TypedArray built against
 * R.styleable.ActionBar by a fixed index, and the array is then recycled, so no field keeps a
 * reference to the Context.
 */
package toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.evdevo.dumbstruck.R;

public class ActionBarAttributes {

    private static final int[] attrs = new int[]{
            android.R.attr.background, android.R.attr.displayOptions, android.R.attr.divider, android.R.attr.height, android.R.attr.paddingStart,
            android.R.attr.paddingTop, android.R.attr.paddingEnd, android.R.attr.paddingBottom, android.R.attr.itemPadding,
            android.R.attr.titleTextStyle, android.R.attr.subtitleTextStyle, android.R.attr.progressBarStyle,
            android.R.attr.indeterminateProgressStyle, android.R.attr.homeLayout
    };

    private final Drawable background;
    private final int displayOptions;
    private final Drawable divider;
    private final float height;
    private final float paddingStart;
    private final float paddingTop;
    private final float paddingEnd;
    private final float paddingBottom;
    private final float itemPadding;
    private final int titleTextStyleRes;
    private final int subTitleTextStyleRes;
    private final int progressBarStyleRes;
    private final int indeterminateProgressStyleRes;
    private final int homeLayoutRes;

    /**
     * Same as passing 0, which picks the style from the theme.
     */
    public ActionBarAttributes(final Context context) {
        this(context, 0);
    }

    public ActionBarAttributes(final Context context, final int attrActionBarStyle) {
        int styleResId = attrActionBarStyle;
        // For a 0 id, getResourceId returns the fallback R.style.ActionBarStyle when the theme has
        // no actionBarStyle reference.
        if (styleResId == 0) {
            TypedArray styleAttr = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarStyle});
            styleResId = styleAttr.getResourceId(0, R.style.ActionBarStyle);
            // Recycled right after its single read, before the second TypedArray is obtained.
            styleAttr.recycle();
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Each read below takes a fixed position in R.styleable.ActionBar. Those positions must
        // match the order of that styleable, or fields receive the values of other attributes.
        TypedArray styledAttributes = context.obtainStyledAttributes(styleResId, R.styleable.ActionBar);

        background = styledAttributes.getDrawable(1);
        displayOptions = styledAttributes.getInt(6, 0);
        divider = styledAttributes.getDrawable(4);
        // getDimension returns pixels. With no value in the style, the default is 48 dp scaled by
        // density; for example, a density of 2.0 gives 96 px.
        height = styledAttributes.getDimension(5, 48 * density);
        // Paddings missing from the style come back as 0 px.
        paddingStart = styledAttributes.getDimension(12, 0);
        paddingTop = styledAttributes.getDimension(2, 0);
        paddingEnd = styledAttributes.getDimension(13, 0);
        paddingBottom = styledAttributes.getDimension(3, 0);
        itemPadding = styledAttributes.getDimension(11, 0);
        // A result of 0 means the style names no resource for that slot.
        titleTextStyleRes = styledAttributes.getResourceId(7, 0);
        subTitleTextStyleRes = styledAttributes.getResourceId(8, 0);
        progressBarStyleRes = styledAttributes.getResourceId(0, 0);
        indeterminateProgressStyleRes = styledAttributes.getResourceId(9, 0);
        homeLayoutRes = styledAttributes.getResourceId(10, 0);

        // Must follow the last read, because a recycled TypedArray cannot be read again.
        styledAttributes.recycle();
    }

    public Drawable getBackground() {
        return background;
    }

    public int getDisplayOptions() {
        return displayOptions;
    }

    public Drawable getDivider() {
        return divider;
    }

    /**
     * Height in pixels, already scaled by density.
     */
    public float getHeight() {
        return height;
    }

    public float getPaddingStart() {
        return paddingStart;
    }

    public float getPaddingTop() {
        return paddingTop;
    }

    public float getPaddingEnd() {
        return paddingEnd;
    }

    public float getPaddingBottom() {
        return paddingBottom;
    }

    public float getItemPadding() {
        return itemPadding;
    }

    public int getTitleTextStyleRes() {
        return titleTextStyleRes;
    }

    public int getSubTitleTextStyleRes() {
        return subTitleTextStyleRes;
    }

    public int getProgressBarStyleRes() {
        return progressBarStyleRes;
    }

    public int getIndeterminateProgressStyleRes() {
        return indeterminateProgressStyleRes;
    }

    public int getHomeLayoutRes() {
        return homeLayoutRes;
    }
}

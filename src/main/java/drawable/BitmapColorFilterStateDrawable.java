/*
 * A BitmapDrawable that swaps its color filter to match the view state and draws the bitmap
 * aspect-fit and centred inside a padded, optionally shrunk area. Entries are tried in the order
 * they were added, and the first match wins. setState applies the matching filter through
 * setColorFilter and remembers it in currentStateColorFilter, so a repeated state reports no
 * change. Setting or clearing a filter by hand drops that memory, so the next setState applies the
 * state's filter again.
 */
package drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Pair;
import android.util.StateSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 每个状态都有对应的 colorFilter 支持的 ColorStateDrawable
 */
public class BitmapColorFilterStateDrawable extends BitmapDrawable {
    /**
     * The same padding is taken from all four sides in draw.
     */
    private int padding;

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    /**
     * Fraction of the padded width or height that the drawing area keeps, centred; zero or below
     * leaves that axis unchanged.
     */
    private float widthPercent;
    private float heightPercent;

    public float getWidthPercent() {
        return widthPercent;
    }

    public void setWidthPercent(float widthPercent) {
        this.widthPercent = widthPercent;
    }

    public float getHeightPercent() {
        return heightPercent;
    }

    public void setHeightPercent(float heightPercent) {
        this.heightPercent = heightPercent;
    }

    public BitmapColorFilterStateDrawable(Bitmap bitmap) {
        super(bitmap);
    }




    public BitmapColorFilterStateDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * Searched in insertion order with the first match winning, so a WILD_CARD entry must be added
     * last or it hides every later entry.
     */
    private List<Pair<int[], ColorFilter>> stateColorFilters = new ArrayList<>();
    /**
     * The filter that setState last applied; null when no state filter is in effect or another
     * filter replaced it.
     */
    private ColorFilter currentStateColorFilter;

    public static BitmapColorFilterStateDrawable create(Bitmap bitmap,
                                                        ColorFilter colorFilterSelected,
                                                        ColorFilter colorFilterPressed,
                                                        ColorFilter colorFilterNormal) {
        BitmapColorFilterStateDrawable colorStateDrawable =
                new BitmapColorFilterStateDrawable(bitmap);

        // Selected is registered before pressed, so a view that is both selected and pressed gets
        // the selected filter.
        colorStateDrawable.addState(new int[]{android.R.attr.state_selected}, colorFilterSelected);
        colorStateDrawable.addState(new int[]{android.R.attr.state_pressed}, colorFilterPressed);
        colorStateDrawable.addState(StateSet.WILD_CARD, colorFilterNormal);

        return colorStateDrawable;
    }

    public static BitmapColorFilterStateDrawable create(Resources res, Bitmap bitmap,
                                                        ColorFilter colorFilterSelected,
                                                        ColorFilter colorFilterPressed,
                                                        ColorFilter colorFilterNormal) {
        BitmapColorFilterStateDrawable colorStateDrawable =
                new BitmapColorFilterStateDrawable(res, bitmap);

        colorStateDrawable.addState(new int[]{android.R.attr.state_selected}, colorFilterSelected);
        colorStateDrawable.addState(new int[]{android.R.attr.state_pressed}, colorFilterPressed);
        colorStateDrawable.addState(StateSet.WILD_CARD, colorFilterNormal);

        return colorStateDrawable;
    }


    /**
     * Always reports true so the framework passes every state change to setState.
     */
    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        super.setColorFilter(cf);
        // setState stores the new filter before calling this, so the match keeps it; any other
        // filter drops it.
        if (cf != currentStateColorFilter) {
            currentStateColorFilter = null;
        }
    }

    @Override
    public void setColorFilter(int color, PorterDuff.Mode mode) {
        super.setColorFilter(color, mode);
        currentStateColorFilter = null;
    }

    @Override
    public void clearColorFilter() {
        super.clearColorFilter();
        currentStateColorFilter = null;
    }

    @Override
    public boolean setState(int[] stateSet) {
        // Stays null when no entry matches or the matching entry holds a null filter.
        ColorFilter stateColorFilter = null;
        for (Pair<int[], ColorFilter> stateColorFilterPair : stateColorFilters) {
            if (StateSet.stateSetMatches(stateColorFilterPair.first, stateSet)) {
                stateColorFilter = stateColorFilterPair.second;
                break;
            }
        }

        boolean stateChange = false;
        // With no match, the filter is cleared only if a state filter was applied; otherwise a
        // filter set from outside is left alone.
        if (stateColorFilter == null) {
            if (currentStateColorFilter != null) {
                stateChange = true;
                clearColorFilter();
            }
        } else if (stateColorFilter != currentStateColorFilter) {
            stateChange = true;
            // Must be assigned before setColorFilter, whose override would otherwise reset it to
            // null.
            currentStateColorFilter = stateColorFilter;
            setColorFilter(stateColorFilter);
        }


        // True only when the applied filter changed, telling the caller a redraw is needed.
        return stateChange;
    }

    public void addState(int[] stateSpec, ColorFilter colorFilter) {
        stateColorFilters.add(new Pair<>(stateSpec, colorFilter));
    }


    /**
     * Reused on every draw, so draw allocates no rectangles.
     */
    private final Rect drawingRect = new Rect();
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();

    @Override
    public void draw(Canvas canvas) {
        if (getBitmap() != null) {
            int leftPadding = getPadding();
            int topPadding = getPadding();
            int rightPadding = getPadding();
            int bottomPadding = getPadding();

            // Example: bounds width 100, padding 10, widthPercent 0.5 gives makeWidth 80 and
            // resultWidth 40, so 20 is added on each side and the drawing area is 40 wide.
            if (widthPercent > 0F || heightPercent > 0F) {
                if (widthPercent > 0F) {
                    int makeWidth = getBounds().width() - leftPadding - rightPadding;
                    int resultWidth = (int) (makeWidth * widthPercent);

                    // Left rounds the half while right truncates, so an odd leftover goes to the
                    // left: a leftover of 41 adds 21 on the left and 20 on the right, totalling
                    // exactly 41.
                    leftPadding += Math.round(((makeWidth - resultWidth) / 2.0F));
                    rightPadding += (makeWidth - resultWidth) / 2;
                }
                if (heightPercent > 0F) {
                    int makeHeight = getBounds().height() - topPadding - bottomPadding;
                    int resultHeight = (int) (makeHeight * heightPercent);
                    topPadding += Math.round(((makeHeight - resultHeight) / 2.0F));
                    bottomPadding += (makeHeight - resultHeight) / 2;
                }
            }

            // 指定 padding；将绘制限制在 padding 范围内
            drawingRect.set(
                    getBounds().left + leftPadding,
                    getBounds().top + topPadding,
                    getBounds().right - rightPadding,
                    getBounds().bottom - bottomPadding);

            float drawableWidthHeightRatio = (float) drawingRect.width() / (float) drawingRect.height();
            float bitmapWidthHeightRatio = (float) getBitmap().getWidth() / (float) getBitmap().getHeight();

            srcRect.set(0, 0, getBitmap().getWidth(), getBitmap().getHeight());
            // Bitmap relatively wider than the area: it takes the full width and is centred
            // vertically. Example: a 100x100 area with a 200x100 bitmap gives newHeight 50 and a
            // top offset of 25.
            if (bitmapWidthHeightRatio > drawableWidthHeightRatio) {
                int newHeight = (int) (((float) drawingRect.width() / bitmapWidthHeightRatio));
                dstRect.set(drawingRect.left, drawingRect.top + (drawingRect.height() - newHeight) / 2
                        , drawingRect.right, drawingRect.top + (drawingRect.height() - newHeight) / 2 + newHeight);

            } else {
                // Otherwise it takes the full height, the width scales by the bitmap ratio, and
                // the bitmap is centred horizontally.
                int newWidth = (int) (((float) drawingRect.height() * bitmapWidthHeightRatio));
                dstRect.set(drawingRect.left + (drawingRect.width() - newWidth) / 2
                        , drawingRect.top, drawingRect.left + (drawingRect.width() - newWidth) / 2 + newWidth
                        , drawingRect.bottom);
            }

            // The whole bitmap is scaled into dstRect, and the paint carries whichever color
            // filter is applied.
            canvas.drawBitmap(getBitmap(), srcRect, dstRect, getPaint());
        }
    }
}

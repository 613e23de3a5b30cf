/*
 * Computes scroll offsets and visible amounts for RecyclerView children along the layout manager's
 * axis. getOrientation picks the axis, and the amount, center and size methods dispatch on it to X
 * or Y variants. Those variants measure a child's decorated bounds plus margins against the padded
 * area and pass the numbers to the pure integer helpers calculateDtToFit and calculateAmtVisible.
 * An unknown layout manager, or an axis the manager cannot scroll, yields 0.
 */
package util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tonicartos.superslim.LayoutManager;

public class LayoutManagerUtil {
    /**
     * Snap preferences for calculateDtToFit: align the item's start with the box start, align its
     * end with the box end, or move it only as far as needed. Any other value makes
     * calculateDtToFit throw.
     */
    public static final int SNAP_TO_START = -1;
    public static final int SNAP_TO_ANY   =  0;
    public static final int SNAP_TO_END   =  1;

    /**
     * Returns -1 for managers that are neither a LinearLayoutManager (subclasses included) nor a
     * superslim LayoutManager. Callers compare against HORIZONTAL and VERTICAL, and -1 matches
     * neither, so they fall through to 0.
     */
    public static int getOrientation(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager)layoutManager).getOrientation();
        } else {
            if (layoutManager instanceof LayoutManager) {
                // Super slim has no single orientation so the horizontal orientation is used as the default
                return RecyclerView.HORIZONTAL;
            } else {
                return -1;
            }
        }
    }

    /**
     * itemPosition goes to getChildAt, so it is an index among the currently attached child views,
     * not an adapter position. The same holds for the other position overloads.
     */
    public static int calculateAmtToMakeVisible(RecyclerView.LayoutManager layoutManager, int itemPosition, int snapPreference) {
        return LayoutManagerUtil.calculateAmtToMakeVisible(layoutManager, layoutManager.getChildAt(itemPosition), snapPreference);
    }

    /**
     * Returns the signed scroll distance along the layout axis, or 0 when the orientation is
     * unknown.
     */
    public static int calculateAmtToMakeVisible(RecyclerView.LayoutManager layoutManager, View v, int snapPreference) {
        int amount = 0;

        final int orientation = LayoutManagerUtil.getOrientation(layoutManager);
        if (orientation == RecyclerView.HORIZONTAL) {
            amount = LayoutManagerUtil.calculateDxToMakeVisible(layoutManager, v, snapPreference);
        } else if (orientation == RecyclerView.VERTICAL) {
            amount = LayoutManagerUtil.calculateDyToMakeVisible(layoutManager, v, snapPreference);
        }

        return amount;
    }

    public static int calculateAmtVisible(RecyclerView.LayoutManager layoutManager, int itemPosition) {
        return LayoutManagerUtil.calculateAmtVisible(layoutManager, layoutManager.getChildAt(itemPosition));
    }

    public static int calculateAmtVisible(RecyclerView.LayoutManager layoutManager, View v) {
        int visibleAmt = 0;

        final int orientation = LayoutManagerUtil.getOrientation(layoutManager);
        if (orientation == RecyclerView.HORIZONTAL) {
            visibleAmt = LayoutManagerUtil.calculateXAmtVisible(layoutManager, v);
        } else if (orientation == RecyclerView.VERTICAL) {
            visibleAmt = LayoutManagerUtil.calculateYAmtVisible(layoutManager, v);
        }

        return visibleAmt;
    }

    /**
     * Half of the full width or height, with padding ignored. For example, a horizontal list 1080
     * px wide gives 540. Unknown orientations give 0.
     */
    public static int calculateCenter(RecyclerView.LayoutManager layoutManager) {
        int center = 0;

        final int orientation = LayoutManagerUtil.getOrientation(layoutManager);
        switch (orientation) {
            case RecyclerView.HORIZONTAL:
                center = layoutManager.getWidth() / 2;
                break;
            case RecyclerView.VERTICAL:
                center = layoutManager.getHeight() / 2;
                break;
        }

        return center;
    }

    public static int calculateSize(RecyclerView.LayoutManager layoutManager, int itemPosition) {
        return LayoutManagerUtil.calculateSize(layoutManager, layoutManager.getChildAt(itemPosition));
    }

    public static int calculateSize(RecyclerView.LayoutManager layoutManager, View v) {
        int size = 0;

        final int orientation = LayoutManagerUtil.getOrientation(layoutManager);
        switch (orientation) {
            case RecyclerView.HORIZONTAL:
                size = v.getWidth();
                break;
            case RecyclerView.VERTICAL:
                size = v.getHeight();
                break;
        }

        return size;
    }

    /**
     * The top and bottom include item decorations and margins, and the box is the height minus top
     * and bottom padding. A manager that cannot scroll vertically gives 0 even when v is on
     * screen.
     */
    public static int calculateYAmtVisible(RecyclerView.LayoutManager layoutManager, View v) {
        int visibleAmount = 0;

        if (layoutManager.canScrollVertically()) {
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) v.getLayoutParams();
            final int top = layoutManager.getDecoratedTop(v) - layoutParams.topMargin;
            final int bottom = layoutManager.getDecoratedBottom(v) + layoutParams.bottomMargin;
            final int start = layoutManager.getPaddingTop();
            final int end = layoutManager.getHeight() - layoutManager.getPaddingBottom();
            visibleAmount = LayoutManagerUtil.calculateAmtVisible(top, bottom, start, end);
        }

        return visibleAmount;
    }

    public static int calculateXAmtVisible(RecyclerView.LayoutManager layoutManager, View v) {
        int visibleAmount = 0;

        if (layoutManager.canScrollHorizontally()) {
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) v.getLayoutParams();
            final int left = layoutManager.getDecoratedLeft(v) - layoutParams.leftMargin;
            final int right = layoutManager.getDecoratedRight(v) + layoutParams.rightMargin;
            final int start = layoutManager.getPaddingLeft();
            final int end = layoutManager.getWidth() - layoutManager.getPaddingRight();
            visibleAmount = LayoutManagerUtil.calculateAmtVisible(left, right, start, end);
        }

        return visibleAmount;
    }

    /**
     * Returns the amount to add to the item's coordinates so it lands in the padded area under the
     * snap preference, so a positive dy moves the item toward the bottom. The result is 0 when
     * vertical scrolling is impossible.
     */
    public static int calculateDyToMakeVisible(RecyclerView.LayoutManager layoutManager, View v, int snapPreference) {
        int dy = 0;

        if (layoutManager.canScrollVertically()) {
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) v.getLayoutParams();
            final int top = layoutManager.getDecoratedTop(v) - layoutParams.topMargin;
            final int bottom = layoutManager.getDecoratedBottom(v) + layoutParams.bottomMargin;
            final int start = layoutManager.getPaddingTop();
            final int end = layoutManager.getHeight() - layoutManager.getPaddingBottom();
            dy = LayoutManagerUtil.calculateDtToFit(top, bottom, start, end, snapPreference);
        }

        return dy;
    }

    public static int calculateDxToMakeVisible(RecyclerView.LayoutManager layoutManager, View v, int snapPreference) {
        int dx = 0;

        if (layoutManager.canScrollHorizontally()) {
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) v.getLayoutParams();
            final int left = layoutManager.getDecoratedLeft(v) - layoutParams.leftMargin;
            final int right = layoutManager.getDecoratedRight(v) + layoutParams.rightMargin;
            final int start = layoutManager.getPaddingLeft();
            final int end = layoutManager.getWidth() - layoutManager.getPaddingRight();
            dx = LayoutManagerUtil.calculateDtToFit(left, right, start, end, snapPreference);
        }

        return dx;
    }

    /**
     * Returns how far to shift the span [start, end] so it fits [boxStart, boxEnd]. For a box of
     * 100..900, SNAP_TO_START with item 300..400 gives -200. With SNAP_TO_ANY, item 80..180 gives
     * 20, item 850..950 gives -50, and item 300..400 gives 0. The start edge is tested first, so
     * an item overhanging both edges is aligned to the box start.
     */
    public static int calculateDtToFit(int start, int end, int boxStart, int boxEnd, int snapPreference) {
        int dt;
        switch (snapPreference) {
            case LayoutManagerUtil.SNAP_TO_START:
                dt = boxStart - start;
                break;
            case LayoutManagerUtil.SNAP_TO_END:
                dt = boxEnd - end;
                break;
            case LayoutManagerUtil.SNAP_TO_ANY:
                if (start < boxStart) {
                    dt = boxStart - start;
                } else if (end >= boxEnd) {
                    dt = boxEnd - end;
                } else {
                    dt = 0;
                }
                break;
            default:
                throw new IllegalArgumentException(
                        "snap preference should be one of the constants defined in"
                                + " LayoutManagerUtil, starting with SNAP_");
        }

        return dt;
    }

    /**
     * Length of [start, end] minus the parts lying beyond each box edge. For item -50..150 in box
     * 0..100, both clips are 50 and the result is 100. For item 200..300 the end clip is 200 and
     * the result is -100, so any value at or below 0 means nothing shows.
     */
    public static int calculateAmtVisible(int start, int end, int boxStart, int boxEnd) {

        // Find amount clipped to the start region
        final int clippedToStart = Math.max(0, boxStart - start);

        // Find amount clipped to the end region
        final int clippedToEnd = Math.max(0, end - boxEnd);

        // Calculate amount actually visible
        return (end - start) - clippedToStart - clippedToEnd;
    }
}

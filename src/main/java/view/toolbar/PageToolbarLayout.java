package view.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.evdevo.dumbstruck.R;

import toolbar.CollapsibleBar;
import toolbar.Stretchable;
import toolbar.StretchableBar;

import util.MathUtils;

/**
 * A container that stacks toolbars vertically.
 */
public class PageToolbarLayout extends ViewGroup implements ToolbarLayout, Stretchable {

    private int currentOffset;
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener;

    public PageToolbarLayout(Context context) {
        this(context, null);
    }

    public PageToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int childTotalHeight = 0;
        int childLargestWidth = 0;
        int childAvailWidth = widthSize;
        int childAvailHeight = heightSize;

        // Need to keep track of childtotalminheight to help set minHeight
        int childMinTotalHeight = 0;

        // Measure all enabled children
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Check if it's gone
            final View child = getChildAt(i);
            final ViewGroup.LayoutParams childParams = child.getLayoutParams();
            if (child.getVisibility() != GONE) {
                // Measure the child with remaining space
                int childWidthSize = childParams.width >= 0 ? childParams.width : childAvailWidth;
                int childHeightSize = childParams.height >= 0 ? childParams.height : childAvailHeight;
                // WRAP_CONTENT (negative but not MATCH_PARENT) becomes AT_MOST, while MATCH_PARENT
                // and fixed sizes become EXACTLY.
                final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
                        childParams.width < 0 && childParams.width != LayoutParams.MATCH_PARENT ? MeasureSpec
                                .AT_MOST : MeasureSpec.EXACTLY);
                final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize,
                        childParams.height < 0 && childParams.height != LayoutParams.MATCH_PARENT ? MeasureSpec
                                .AT_MOST : MeasureSpec.EXACTLY);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

                // Update total width/height
                if (child.getMeasuredWidth() > childLargestWidth) {
                    childLargestWidth = child.getMeasuredWidth();
                }
                childTotalHeight += child.getMeasuredHeight();
                // Each later child is offered only the height left over by the children before it.
                childAvailHeight -= child.getMeasuredHeight();

                if (child.getMinimumHeight() < 0) {
                    childMinTotalHeight += child.getMeasuredHeight();
                } else {
                    childMinTotalHeight += Math.min(child.getMinimumHeight(), child.getMeasuredHeight());
                }
            }
        }

        // Wrap the children unless an exact size is requested or they don't fit
        int measuredWidth = widthMode != MeasureSpec.EXACTLY && childLargestWidth <= widthSize ?
                childLargestWidth : widthSize;
        int measuredHeight = heightMode != MeasureSpec.EXACTLY && childTotalHeight <= heightSize ?
                childTotalHeight : heightSize;
        setMeasuredDimension(measuredWidth, measuredHeight);

        // The layout's minimum height is the sum of what each child keeps when collapsed, and a
        // negative minimum counts the full height. Children 56 and 48 tall with minimums 56 and 0
        // give 56. This value bounds the clamp in onVerticalOffsetChanged.
        setMinimumHeight(childMinTotalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are stacked upwards, starting from the bottom
        int totalWidth = r - l;
        int totalHeight = b - t;

        // Totals
        int x = 0;
        // Index 0 sits at the bottom and each later child sits above the previous one. For height
        // 104 and children 48 and 56 tall, child 0 gets 56..104 and child 1 gets 0..56.
        int y = totalHeight;

        // Layout all enabled children vertically
        final int count = getChildCount();
        // The walk stops once y reaches the top, so children that would start above it keep their
        // previous frames.
        for (int i = 0; i < count && y > 0; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Layout the child and update totals
                final int childHeight = child.getMeasuredHeight();
                final int childWidth = child.getMeasuredWidth();

                y -= childHeight;

                // The top is clamped to 0, so a child that only partly fits gets a shorter frame.
                // The right edge is clamped to our width.
                child.layout(x,
                        Math.max(0, y),
                        Math.min(totalWidth, x + childWidth),
                        totalHeight);

                // The next child ends where this one starts
                totalHeight = y;
            }
        }

        // Apply the current offset correction as we should be visually the same offset
        if (currentOffset < 0) {
            // onLayout has just put every child back at its unscrolled position. Inside
            // collapseOffset, currentOffset + (-currentOffset) is 0, so the whole stored offset is
            // replayed from zero.
            collapseOffset(-currentOffset);
        } else if (currentOffset > 0) {
            expandOffset(currentOffset);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        final ViewParent parent = getParent();
        // The listener is registered only under an AppBarLayout. It is kept in the field so
        // onDetachedFromWindow removes the same instance.
        if (parent instanceof AppBarLayout && offsetChangedListener == null) {
            // Register our offset changed listener
            offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
                    onVerticalOffsetChanged(layout, verticalOffset);
                }
            };
            ((AppBarLayout) parent).addOnOffsetChangedListener(offsetChangedListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        final ViewParent parent = getParent();
        // The listener is removed before calling super.
        if (offsetChangedListener != null && parent instanceof AppBarLayout) {
            // Remove our offset changed listener
            ((AppBarLayout) parent).removeOnOffsetChangedListener(offsetChangedListener);
            offsetChangedListener = null;
        }

        super.onDetachedFromWindow();
    }

    final void onVerticalOffsetChanged(AppBarLayout layout, int verticalOffset) {
        // Clamp so the bar never scrolls further than its own collapsible height. With height 104
        // and minimum 56 the offset stays within -48..0, so -100 becomes -48.
        int limitOffset = MathUtils.constrain(verticalOffset, getMinimumHeight() - getHeight(), 0);

        int previousOffset = currentOffset;
        currentOffset = limitOffset;

        // Only the change since the previous callback is applied, so repeating the same offset
        // does nothing.
        int diff = limitOffset - previousOffset;

        if (diff < 0) {
            // We're collapsing
            collapseOffset(-diff);
        } else if (diff > 0) {
            // We're expanding
            expandOffset(diff);
        }
    }

    private void collapseOffset(int offset) {
        // Walks the children from the bottom up, collapsing collapsible bars down to
        // their minimum height and sliding the rest by what remains of the offset.
        int collapseAmount = offset;

        // This holds the sum of the visible heights of the children already walked, which are laid
        // out below the current one.
        int prevChildAvailBottom = 0;

        // Layout children vertically
        final int count = getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);

            // How far the child can collapse
            int collapseRange = child.getHeight() - child.getMinimumHeight();

            // How much should be visible?
            int avail = Math.max(currentOffset + offset + child.getBottom() - prevChildAvailBottom,
                    child.getMinimumHeight());

            // How much is NOT visible
            int maxCollapse = child.getHeight() - avail;

            // currentOffset was already updated, so currentOffset + offset above is the offset
            // before this change. The child's visible height is measured against that offset and
            // never drops below its minimum.
            int offsetMaxValue = -maxCollapse;
            // This is how much further the child can still shrink beyond the part already hidden.
            int intValue = collapseRange - maxCollapse;

            // Can this child still collapse?
            if (intValue > 0 && collapseAmount > 0) {
                int useable = Math.min(intValue, collapseAmount);
                // The bar's collapse offset becomes the part already hidden plus the amount used
                // now.
                if (child instanceof CollapsibleBar) {
                    ((CollapsibleBar) child).setCollapseOffset(-(offsetMaxValue - useable));
                }
                collapseAmount -= useable;
            }
            // Whatever is left unabsorbed shifts this child down, whether or not it collapsed.
            child.offsetTopAndBottom(collapseAmount);
            prevChildAvailBottom += avail;
        }
    }

    private void expandOffset(int offset) {
        // Walks the children from the top down, expanding collapsed bars and sliding
        // the rest by the offset that is used up.
        int expandAmount = offset;
        int totalCollapsedHeights = 0;

        // Layout children vertically
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final View nextChild = i < getChildCount()-1 ? getChildAt(i+1) : null;

            totalCollapsedHeights += child.getMinimumHeight();

            // Is there room for expansion in the toolbar?
            if (expandAmount > 0) {
                int prevChildCollapsedBottom = 0;
                if (nextChild != null) {
                    // For every child but the last, this is the layout's minimum height less the
                    // minimum heights of this child and those before it. The last child uses 0.
                    prevChildCollapsedBottom = getMinimumHeight() - totalCollapsedHeights;
                }

                // Calculate how much is not visible
                int avail = currentOffset - offset + child.getBottom() - prevChildCollapsedBottom;
                // currentOffset - offset above is the offset before this change. The hidden part
                // is the most this child can grow back.
                int maxCollapse = child.getHeight() - avail;

                int offsetMaxValue = -maxCollapse;
                int intValue = maxCollapse;

                if (intValue > 0 && expandAmount > 0) {
                    int useable = Math.min(intValue, expandAmount);
                    // The collapse offset becomes the part that stays hidden after growing by
                    // useable.
                    if (child instanceof CollapsibleBar) {
                        ((CollapsibleBar) child).setCollapseOffset(-(offsetMaxValue + useable));
                    }
                    expandAmount -= useable;
                    child.offsetTopAndBottom(useable);
                }
            }

            // Every child moves up by the total used so far. An expanding child first moved down
            // by its own share, so it nets only what earlier children used.
            child.offsetTopAndBottom(-(offset - expandAmount));
        }
    }

    private int countStretchableChildren() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (canStretchChild(getChildAt(i))) {
                count++;
            }
        }
        return count;
    }

    private boolean canStretchChild(View child) {
        // Requiring a height above 0 also keeps the division in stretch from dividing by zero.
        return child instanceof StretchableBar
                && child.getVisibility() != GONE
                && child.getHeight() > 0;
    }

    @Override
    public boolean canStretch() {
        for (int i = 0; i < getChildCount(); i++) {
            if (canStretchChild(getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void stretch(int stretchAmt) {
        int stretchableCount = countStretchableChildren();
        // With no stretchable child, nothing is touched and the translations and scales from the
        // last call remain.
        if (stretchableCount > 0) {
            // Calculate how much we should move/scale child
            float dAmt = (float) stretchAmt / stretchableCount;
            // With the default centre pivot, scaling grows a view equally up and down, and moving
            // it up by half keeps its bottom edge fixed. For 60 spread over two children, each
            // gets 30: it is shifted by -15 and a 56-tall child is scaled by 1 + 30/56.
            float translationPerChild = dAmt / 2f;

            // Loop through and move children by this amount
            float currentStretchOffset = 0f;
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                if (canStretchChild(child)) {
                    child.setTranslationY(currentStretchOffset - translationPerChild);
                    float stretchScale = 1f + (dAmt / child.getHeight());
                    child.setScaleX(stretchScale);
                    child.setScaleY(stretchScale);

                    // Each stretched child pushes the children after it, which sit above it, up by
                    // its extra height. Children that cannot stretch are only moved.
                    currentStretchOffset -= dAmt;
                    ((StretchableBar) child).setStretchScale(stretchScale);
                } else {
                    child.setTranslationY(currentStretchOffset);
                }
            }
        }
    }

    @Override
    public int getDownNestedPreScrollRange() {
        // scrolling from bottom -> top, so get all child sizes before reaching top
        int range = 0;
        // The walk starts from the last child, which is laid out topmost.
        for (int i = getChildCount()-1; i >= 0; i--) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Before the first layout getHeight is 0, so the measured height stands in.
            final int childHeight = ViewCompat.isLaidOut(child) ? child.getHeight() : child.getMeasuredHeight();
            final int flags = lp.getScrollFlags();

            // Leading children without ENTER_ALWAYS are skipped while range is 0. The first such
            // child after any contribution ends the walk.
            if ((flags & LayoutParams.SCROLL_FLAG_ENTER_ALWAYS) != 0) {
                if ((flags & LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED) != 0) {
                    // Use the child's minimum height as this is visible
                    range += ViewCompat.getMinimumHeight(child);
                } else {
                    // Add child height as usual
                    range += childHeight;

                    // Only subtract collapsed height if we're exiting until collapsed
                    if ((flags & LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED) != 0) {
                        range -= ViewCompat.getMinimumHeight(child);
                    }
                }

            } else if (range > 0) {
                // Don't continue with the search as we've found the range
                // (provided child height was > 0)
                return range;
            }
        }
        return range;
    }

    @Override
    public int getDownNestedScrollRange() {
        int range = 0;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            final int childHeight = ViewCompat.isLaidOut(child) ? child.getHeight() : child.getMeasuredHeight();
            final int flags = lp.getScrollFlags();

            // Unlike the pre-scroll range, every child counts here, whatever its ENTER_ALWAYS
            // flag.
            range += childHeight;
            if ((flags & LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED) != 0) {
                range -= ViewCompat.getMinimumHeight(child);
            }
        }

        return range;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting other params makes the parent convert them through generateLayoutParams, which
        // the casts in the range methods rely on.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Params of our own type are copied with their flags. Foreign params keep their width and
        // height but get the default flags. Null yields MATCH_PARENT by WRAP_CONTENT.
        return p != null ?
                p instanceof LayoutParams ?
                        new LayoutParams((LayoutParams) p) :
                        new LayoutParams(p) :
                generateDefaultLayoutParams();
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * The view scrolls out only until it reaches its minimum height.
         */
        public static final int SCROLL_FLAG_EXIT_UNTIL_COLLAPSED = 0x2;

        /**
         * The view counts towards the range when scrolling down.
         */
        public static final int SCROLL_FLAG_ENTER_ALWAYS = 0x4;

        /**
         * When entering, only the view's minimum height counts towards the range.
         */
        public static final int SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED = 0x8;

        /**
         * By default a child exits down to its minimum height and counts towards the range when
         * entering.
         */
        int mScrollFlags = SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | SCROLL_FLAG_ENTER_ALWAYS;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageToolbarLayout_LayoutParams);

            // This reads index 0 of the styleable. Without the attribute, the default flags stay.
            mScrollFlags = a.getInt(0, mScrollFlags);

            a.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }

        public LayoutParams(LayoutParams source) {
            super(source);

            mScrollFlags = source.mScrollFlags;
        }

        /**
         * Set the scrolling flags.
         *
         * @param flags bitwise int of {@link #SCROLL_FLAG_EXIT_UNTIL_COLLAPSED},
         *              {@link #SCROLL_FLAG_ENTER_ALWAYS} and
         *              {@link #SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED}.
         */
        public void setScrollFlags(int flags) {
            mScrollFlags = flags;
        }

        /**
         * Returns the scrolling flags.
         *
         * @see #setScrollFlags(int)
         */
        public int getScrollFlags() {
            return mScrollFlags;
        }

    }

}

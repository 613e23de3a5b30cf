// Stand-in for SuperSLiM's LayoutManager (the sectioned layout library is not served by any
// registry): written from the app's calls (view/table/SuperTableView, view/table/CellViewAdapter,
// view/table/SectionedPageableTableView, util/LayoutManagerUtil), with only the members they use.
package com.tonicartos.superslim;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A vertical, sectioned list. Every section is laid out linearly: its header row, then its items,
 * each as wide as the list. The adapter marks each row with LayoutParams: isHeader for header
 * rows, the section's first (header) position, and headerDisplay. A header whose headerDisplay has
 * the sticky bit stays pinned at the top while its section scrolls under it, until the next
 * section's header pushes it off.
 */
public class LayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {
    private static final int HEADER_STICKY = 0x10;

    /** Adapter position and offset from the top padding of the first row, kept across layouts. */
    private int mAnchorPosition = 0;
    private int mAnchorOffset = 0;
    private int mPendingScrollPosition = RecyclerView.NO_POSITION;

    /** The header pinned at the top, or null; in flow if it is also the first row of the list. */
    private View mStickyHeader;
    private boolean mStickyInFlow;
    private int mStickyFlowTop;

    public LayoutManager(Context context) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        removeAllViews();
        mStickyHeader = null;
        mAnchorPosition = 0;
        mAnchorOffset = 0;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int itemCount = state.getItemCount();
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler);
            mStickyHeader = null;
            mAnchorPosition = 0;
            mAnchorOffset = 0;
            return;
        }
        if (state.isPreLayout()) {
            return;
        }
        unstick(recycler);
        if (mPendingScrollPosition != RecyclerView.NO_POSITION) {
            mAnchorPosition = mPendingScrollPosition;
            mAnchorOffset = 0;
            mPendingScrollPosition = RecyclerView.NO_POSITION;
        } else {
            saveAnchor();
        }
        mAnchorPosition = Math.max(0, Math.min(mAnchorPosition, itemCount - 1));

        detachAndScrapAttachedViews(recycler);
        int contentTop = getPaddingTop();
        int contentBottom = getHeight() - getPaddingBottom();
        int y = contentTop + mAnchorOffset;
        int position = mAnchorPosition;
        while (position < itemCount && (position == mAnchorPosition || y < contentBottom)) {
            y = appendRow(recycler, position, y);
            position++;
        }
        // Rows above the anchor fill any room left at the top. A list that starts below the top is
        // moved up flush with it; one that ends short of the bottom is pulled down as far as it
        // reaches.
        int firstPosition = mAnchorPosition;
        int firstTop = contentTop + mAnchorOffset;
        while (firstTop > contentTop && firstPosition > 0) {
            firstPosition--;
            firstTop = prependRow(recycler, firstPosition, firstTop);
        }
        View last = lastRow();
        if (firstTop > contentTop) {
            offsetChildrenVertical(contentTop - firstTop);
            int lastPosition = getPosition(last);
            int lastBottom = rowBottom(last);
            while (lastBottom < contentBottom && lastPosition < itemCount - 1) {
                lastPosition++;
                lastBottom = appendRow(recycler, lastPosition, lastBottom);
            }
        } else if (getPosition(last) == itemCount - 1 && rowBottom(last) < contentBottom) {
            scrollRows(rowBottom(last) - contentBottom, recycler, state);
        }
        saveAnchor();
        stick(recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }
        unstick(recycler);
        int consumed = scrollRows(dy, recycler, state);
        saveAnchor();
        stick(recycler, state);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        mPendingScrollPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        View first = firstRow();
        if (first == null) {
            return null;
        }
        return new PointF(0, targetPosition < getPosition(first) ? -1 : 1);
    }

    /**
     * The adapter position of the last row that shows at least in part, or NO_POSITION.
     */
    public int findLastVisibleItemPosition() {
        int contentTop = getPaddingTop();
        int contentBottom = getHeight() - getPaddingBottom();
        int result = RecyclerView.NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mStickyHeader && rowBottom(child) > contentTop && rowTop(child) < contentBottom) {
                result = Math.max(result, getPosition(child));
            }
        }
        return result;
    }

    /**
     * The adapter position of the first row that shows whole, or NO_POSITION.
     */
    public int findFirstCompletelyVisibleItemPosition() {
        int result = RecyclerView.NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mStickyHeader && isCompletelyVisible(child)) {
                int position = getPosition(child);
                if (result == RecyclerView.NO_POSITION || position < result) {
                    result = position;
                }
            }
        }
        return result;
    }

    /**
     * The adapter position of the last row that shows whole, or NO_POSITION.
     */
    public int findLastCompletelyVisibleItemPosition() {
        int result = RecyclerView.NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mStickyHeader && isCompletelyVisible(child)) {
                result = Math.max(result, getPosition(child));
            }
        }
        return result;
    }

    private boolean isCompletelyVisible(View child) {
        return rowTop(child) >= getPaddingTop() && rowBottom(child) <= getHeight() - getPaddingBottom();
    }

    /**
     * Moves the rows by dy (positive moves the content up), adding the rows that come into view
     * and recycling those that leave it. Stops at either end of the list; returns the distance
     * moved.
     */
    private int scrollRows(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        View first = firstRow();
        View last = lastRow();
        if (first == null || last == null || dy == 0) {
            return 0;
        }
        int contentTop = getPaddingTop();
        int contentBottom = getHeight() - getPaddingBottom();
        int consumed;
        if (dy > 0) {
            int lastPosition = getPosition(last);
            int lastBottom = rowBottom(last);
            while (lastBottom - dy < contentBottom && lastPosition < state.getItemCount() - 1) {
                lastPosition++;
                lastBottom = appendRow(recycler, lastPosition, lastBottom);
            }
            consumed = Math.min(dy, Math.max(0, lastBottom - contentBottom));
        } else {
            int firstPosition = getPosition(first);
            int firstTop = rowTop(first);
            while (firstTop - dy > contentTop && firstPosition > 0) {
                firstPosition--;
                firstTop = prependRow(recycler, firstPosition, firstTop);
            }
            consumed = Math.max(dy, Math.min(0, firstTop - contentTop));
        }
        offsetChildrenVertical(-consumed);
        // Rows wholly outside the list are recycled.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (rowBottom(child) <= contentTop || rowTop(child) >= contentBottom) {
                removeAndRecycleView(child, recycler);
            }
        }
        return consumed;
    }

    /**
     * Adds the row at position with its top at top, below the others; returns its bottom.
     */
    private int appendRow(RecyclerView.Recycler recycler, int position, int top) {
        View view = recycler.getViewForPosition(position);
        addView(view);
        int height = measureRow(view);
        layoutRow(view, top, top + height);
        return top + height;
    }

    /**
     * Adds the row at position with its bottom at bottom, above the others; returns its top.
     */
    private int prependRow(RecyclerView.Recycler recycler, int position, int bottom) {
        View view = recycler.getViewForPosition(position);
        addView(view, 0);
        int height = measureRow(view);
        layoutRow(view, bottom - height, bottom);
        return bottom - height;
    }

    private int measureRow(View view) {
        measureChildWithMargins(view, 0, 0);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
    }

    private void layoutRow(View view, int top, int bottom) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        int left = getPaddingLeft();
        int right = left + getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
        layoutDecoratedWithMargins(view, left, top, right, bottom);
    }

    private int rowTop(View view) {
        return getDecoratedTop(view) - ((RecyclerView.LayoutParams) view.getLayoutParams()).topMargin;
    }

    private int rowBottom(View view) {
        return getDecoratedBottom(view) + ((RecyclerView.LayoutParams) view.getLayoutParams()).bottomMargin;
    }

    /**
     * The attached row with the lowest adapter position, not counting a pinned header.
     */
    private View firstRow() {
        View result = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mStickyHeader && (result == null || getPosition(child) < getPosition(result))) {
                result = child;
            }
        }
        return result;
    }

    private View lastRow() {
        View result = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mStickyHeader && (result == null || getPosition(child) > getPosition(result))) {
                result = child;
            }
        }
        return result;
    }

    private void saveAnchor() {
        View first = firstRow();
        if (first != null) {
            mAnchorPosition = getPosition(first);
            mAnchorOffset = rowTop(first) - getPaddingTop();
        }
    }

    /**
     * Pins the header of the section at the top of the list, if that header is sticky and its own
     * row has scrolled up past the top.
     */
    private void stick(RecyclerView.Recycler recycler, RecyclerView.State state) {
        View first = firstRow();
        if (first == null || !(first.getLayoutParams() instanceof LayoutParams)) {
            return;
        }
        int contentTop = getPaddingTop();
        int headerPosition = ((LayoutParams) first.getLayoutParams()).firstPosition;
        if (headerPosition < 0 || headerPosition >= state.getItemCount()) {
            return;
        }
        View header;
        boolean inFlow = getPosition(first) == headerPosition;
        if (inFlow) {
            if (rowTop(first) >= contentTop || !isStickyHeader(first)) {
                return;
            }
            header = first;
        } else {
            if (findViewByPosition(headerPosition) != null) {
                return;
            }
            header = recycler.getViewForPosition(headerPosition);
            if (!isStickyHeader(header)) {
                recycler.recycleView(header);
                return;
            }
            addView(header);
            measureRow(header);
        }
        RecyclerView.LayoutParams headerParams = (RecyclerView.LayoutParams) header.getLayoutParams();
        int height = getDecoratedMeasuredHeight(header) + headerParams.topMargin + headerParams.bottomMargin;
        int top = contentTop;
        // The next section's header, when it reaches the pinned one, pushes it up.
        View next = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && getPosition(child) > headerPosition
                    && child.getLayoutParams() instanceof LayoutParams
                    && ((LayoutParams) child.getLayoutParams()).isHeader
                    && (next == null || getPosition(child) < getPosition(next))) {
                next = child;
            }
        }
        if (next != null && rowTop(next) < top + height) {
            top = rowTop(next) - height;
        }
        if (inFlow) {
            mStickyFlowTop = rowTop(header);
            // Attached again last, so it is drawn over the rows scrolling under it.
            detachView(header);
            attachView(header);
        }
        layoutRow(header, top, top + height);
        mStickyHeader = header;
        mStickyInFlow = inFlow;
    }

    /**
     * Puts a pinned header back: into its place in the list, or out of the list.
     */
    private void unstick(RecyclerView.Recycler recycler) {
        View header = mStickyHeader;
        mStickyHeader = null;
        if (header == null || !isAttached(header)) {
            return;
        }
        if (mStickyInFlow) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) header.getLayoutParams();
            int height = getDecoratedMeasuredHeight(header) + lp.topMargin + lp.bottomMargin;
            layoutRow(header, mStickyFlowTop, mStickyFlowTop + height);
        } else {
            removeAndRecycleView(header, recycler);
        }
    }

    private boolean isAttached(View view) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == view) {
                return true;
            }
        }
        return false;
    }

    private static boolean isStickyHeader(View view) {
        if (!(view.getLayoutParams() instanceof LayoutParams)) {
            return false;
        }
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        return lp.isHeader && (lp.headerDisplay & HEADER_STICKY) != 0;
    }

    /**
     * The row's place in its section: whether it is the header, the section's first (header)
     * position, the section layout and how the header shows.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {
        public boolean isHeader;
        public int headerDisplay;
        private int sectionManager = LinearSLM.ID;
        private int firstPosition = RecyclerView.NO_POSITION;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public void setSlm(int id) {
            sectionManager = id;
        }

        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }
    }
}

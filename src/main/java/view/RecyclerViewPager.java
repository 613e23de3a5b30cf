package view;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import event.Event;

import java.util.ArrayList;
import java.util.List;

import util.Point;

/**
 * A RecyclerView that pages: every fling or drag settles on exactly one page, and the adapter's
 * items are made to fill the pager along its scroll axis. Page changes are reported to
 * {@link OnPageChangedListener}s once the pager has settled, and while the pages move the offset
 * of the current page from its settled place is published as a {@link Point}.
 */
public class RecyclerViewPager extends RecyclerView {

    public PageOffsetChangedEvent pageOffsetChangedEventHandler = new PageOffsetChangedEvent();

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<OnPageChangedListener> onPageChangedListeners = new ArrayList<>();
    private final Point pageOffset = new Point();
    private RecyclerViewPagerAdapter wrapperAdapter;
    private int currentPosition;

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        snapHelper.attachToRecyclerView(this);
    }

    /**
     * The adapter is wrapped in a {@link RecyclerViewPagerAdapter}, unless it already is one.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter == null) {
            wrapperAdapter = null;
        } else if (adapter instanceof RecyclerViewPagerAdapter) {
            wrapperAdapter = (RecyclerViewPagerAdapter) adapter;
        } else {
            wrapperAdapter = new RecyclerViewPagerAdapter(this, adapter);
        }
        super.setAdapter(wrapperAdapter);
    }

    public RecyclerViewPagerAdapter getWrapperAdapter() {
        return wrapperAdapter;
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        if (listener != null && !onPageChangedListeners.contains(listener)) {
            onPageChangedListeners.add(listener);
        }
    }

    public void removeOnPageChangedListener(OnPageChangedListener listener) {
        onPageChangedListeners.remove(listener);
    }

    /**
     * The adapter position of the page the pager last settled on, or was last moved to with
     * {@link #scrollToPosition}.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * How far the current page is moved from its settled place, in pixels along the scroll axis
     * (x for a horizontal pager). (0, 0) when settled.
     */
    public Point getPageOffset() {
        return pageOffset;
    }

    /**
     * Jumps to the page without animation; listeners hear of the change at once.
     */
    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        setCurrentPosition(position);
        setPageOffset(0, 0);
    }

    /**
     * Animates to the page; listeners hear of the change when the pager settles there.
     */
    @Override
    public void smoothScrollToPosition(int position) {
        super.smoothScrollToPosition(position);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        updatePageOffset();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && getLayoutManager() != null) {
            View page = snapHelper.findSnapView(getLayoutManager());
            if (page != null) {
                int position = getChildAdapterPosition(page);
                if (position != NO_POSITION) {
                    setCurrentPosition(position);
                }
            }
            updatePageOffset();
        }
    }

    private void setCurrentPosition(int position) {
        int oldPosition = currentPosition;
        if (oldPosition != position) {
            currentPosition = position;
            for (OnPageChangedListener listener : new ArrayList<>(onPageChangedListeners)) {
                listener.OnPageChanged(oldPosition, position);
            }
        }
    }

    private void updatePageOffset() {
        LayoutManager layoutManager = getLayoutManager();
        View page = layoutManager != null ? layoutManager.findViewByPosition(currentPosition) : null;
        if (page == null) {
            return;
        }
        if (layoutManager.canScrollHorizontally()) {
            setPageOffset(page.getLeft() - getPaddingLeft(), 0);
        } else {
            setPageOffset(0, page.getTop() - getPaddingTop());
        }
    }

    private void setPageOffset(int x, int y) {
        if (pageOffset.x != x || pageOffset.y != y) {
            pageOffset.x = x;
            pageOffset.y = y;
            // Listeners get their own copy, which later moves do not change.
            Point offset = new Point();
            offset.x = x;
            offset.y = y;
            pageOffsetChangedEventHandler.trigger(this, offset);
        }
    }

    public interface OnPageChangedListener {
        void OnPageChanged(int oldPosition, int newPosition);
    }

    public static class PageOffsetChangedEvent extends Event<RecyclerViewPager, Point> {
        @Override
        protected void trigger(RecyclerViewPager sender, Point offset) {
            super.trigger(sender, offset);
        }
    }
}

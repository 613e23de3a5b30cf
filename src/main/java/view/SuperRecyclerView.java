package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.evdevo.dumbstruck.R;
import com.malinskiy.superrecyclerview.OnMoreListener;

/**
 * A RecyclerView inside pull-to-refresh, with stubs for a progress view, an empty view and a
 * "loading more" view, and a listener asked for more items when the list is scrolled near its end.
 * The main layout holds a SwipeRefreshLayout @id/ptr_layout with the RecyclerView
 * {@code @android:id/list}, and ViewStubs {@code @android:id/progress}, @id/more_progress and
 * @id/empty. Whether the empty and progress views show is decided by {@link #shouldShowEmpty()}
 * and {@link #shouldShowProgress()}, which subclasses refine.
 */
public class SuperRecyclerView extends FrameLayout {

    protected int ITEM_LEFT_TO_LOAD_MORE = 10;

    protected RecyclerView mRecycler;
    protected ViewStub mProgress;
    protected ViewStub mMoreProgress;
    protected ViewStub mEmpty;
    protected View mProgressView;
    protected View mMoreProgressView;
    protected View mEmptyView;

    protected boolean mClipToPadding;
    protected int mPadding;
    protected int mPaddingTop;
    protected int mPaddingBottom;
    protected int mPaddingLeft;
    protected int mPaddingRight;
    protected int mScrollbarStyle;
    protected int mEmptyId;
    protected int mMoreProgressId;
    protected int mProgressId;

    protected RecyclerView.OnScrollListener mInternalOnScrollListener;
    protected OnMoreListener mOnMoreListener;
    protected boolean isLoadingMore;
    protected SwipeRefreshLayout mPtrLayout;
    protected int mSuperRecyclerViewMainLayout;

    private int[] lastScrollPositions;

    /**
     * Keeps the empty and progress views in line with the adapter's content.
     */
    private final RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            update();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            update();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            update();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            update();
        }

        @Override
        public void onChanged() {
            update();
        }

        private void update() {
            isLoadingMore = false;
            mPtrLayout.setRefreshing(false);
            hideMoreProgress();
            updateStateViews();
        }
    };

    public SuperRecyclerView(Context context) {
        this(context, null);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
        initView();
    }

    /**
     * Reads the superrecyclerview attributes, by index: 0 empty layout, 1 more-progress layout,
     * 2 progress layout, 3 clip to padding, 4-8 padding (all, top, bottom, left, right),
     * 9 scrollbar style, 10 main layout.
     */
    protected void initAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, com.malinskiy.superrecyclerview.R.styleable.superrecyclerview);
        try {
            mEmptyId = a.getResourceId(0, 0);
            mMoreProgressId = a.getResourceId(1, 0);
            mProgressId = a.getResourceId(2, 0);
            mClipToPadding = a.getBoolean(3, false);
            mPadding = (int) a.getDimension(4, -1.0f);
            mPaddingTop = (int) a.getDimension(5, 0.0f);
            mPaddingBottom = (int) a.getDimension(6, 0.0f);
            mPaddingLeft = (int) a.getDimension(7, 0.0f);
            mPaddingRight = (int) a.getDimension(8, 0.0f);
            mScrollbarStyle = a.getInt(9, -1);
            mSuperRecyclerViewMainLayout = a.getResourceId(10, R.layout.layout_supertableview);
        } finally {
            a.recycle();
        }
    }

    private void initView() {
        if (isInEditMode()) {
            return;
        }
        View v = LayoutInflater.from(getContext()).inflate(mSuperRecyclerViewMainLayout, this);
        mPtrLayout = (SwipeRefreshLayout) v.findViewById(R.id.ptr_layout);
        mPtrLayout.setEnabled(false);

        mProgress = (ViewStub) v.findViewById(android.R.id.progress);
        if (mProgressId != 0) {
            mProgress.setLayoutResource(mProgressId);
            mProgressView = mProgress.inflate();
        }
        mProgress.setVisibility(View.GONE);

        mMoreProgress = (ViewStub) v.findViewById(R.id.more_progress);
        if (mMoreProgressId != 0) {
            mMoreProgress.setLayoutResource(mMoreProgressId);
            mMoreProgressView = mMoreProgress.inflate();
        }
        mMoreProgress.setVisibility(View.GONE);

        mEmpty = (ViewStub) v.findViewById(R.id.empty);
        if (mEmptyId != 0) {
            mEmpty.setLayoutResource(mEmptyId);
            mEmptyView = mEmpty.inflate();
        }
        mEmpty.setVisibility(View.GONE);

        initRecyclerView(v);
    }

    protected void initRecyclerView(View view) {
        View recyclerView = view.findViewById(android.R.id.list);
        if (recyclerView instanceof RecyclerView) {
            mRecycler = (RecyclerView) recyclerView;
        } else {
            throw new IllegalArgumentException("SuperRecyclerView works with a RecyclerView!");
        }
        if (mRecycler instanceof DebugRecyclerView) {
            ((DebugRecyclerView) mRecycler).setSuperRecyclerView(this);
        }

        mRecycler.setClipToPadding(mClipToPadding);
        if (mInternalOnScrollListener == null) {
            mInternalOnScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    processOnMore();
                }
            };
        }
        mRecycler.addOnScrollListener(mInternalOnScrollListener);

        if (mPadding != -1.0f) {
            mRecycler.setPadding(mPadding, mPadding, mPadding, mPadding);
        } else {
            mRecycler.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }
        if (mScrollbarStyle != -1) {
            mRecycler.setScrollBarStyle(mScrollbarStyle);
        }
    }

    /**
     * Asks the more listener for items once no more than ITEM_LEFT_TO_LOAD_MORE items are left
     * below the last visible one, and not again until the adapter changes or
     * {@link #setLoadingMore(boolean)} clears the flag.
     */
    private void processOnMore() {
        RecyclerView.LayoutManager layoutManager = mRecycler.getLayoutManager();
        if (layoutManager == null || mRecycler.getAdapter() == null) {
            return;
        }
        int lastVisibleItemPosition = getLastVisibleItemPosition(layoutManager);
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();

        if (((totalItemCount - lastVisibleItemPosition) <= ITEM_LEFT_TO_LOAD_MORE
                || (totalItemCount - lastVisibleItemPosition) == 0 && totalItemCount > visibleItemCount)
                && !isLoadingMore) {
            isLoadingMore = true;
            if (mOnMoreListener != null) {
                if (mMoreProgressId != 0) {
                    mMoreProgress.setVisibility(View.VISIBLE);
                }
                mOnMoreListener.onMoreAsked(mRecycler.getAdapter().getItemCount(), ITEM_LEFT_TO_LOAD_MORE, lastVisibleItemPosition);
            }
        }
    }

    private int getLastVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggered = (StaggeredGridLayoutManager) layoutManager;
            if (lastScrollPositions == null || lastScrollPositions.length != staggered.getSpanCount()) {
                lastScrollPositions = new int[staggered.getSpanCount()];
            }
            staggered.findLastVisibleItemPositions(lastScrollPositions);
            int max = RecyclerView.NO_POSITION;
            for (int position : lastScrollPositions) {
                max = Math.max(max, position);
            }
            return max;
        } else {
            // Any other layout manager: the adapter position of the last child shown.
            int count = layoutManager.getChildCount();
            return count > 0 ? layoutManager.getPosition(layoutManager.getChildAt(count - 1)) : RecyclerView.NO_POSITION;
        }
    }

    public RecyclerView getRecyclerView() {
        return mRecycler;
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        mRecycler.setLayoutManager(manager);
    }

    /**
     * Sets the adapter, shows the list and follows the adapter's changes for the empty and
     * progress views.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter oldAdapter = mRecycler.getAdapter();
        if (oldAdapter != null && oldAdapter != adapter) {
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        mRecycler.setAdapter(adapter);
        mRecycler.setVisibility(View.VISIBLE);
        mPtrLayout.setRefreshing(false);
        if (adapter != null && adapter != oldAdapter) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
        updateStateViews();
    }

    /**
     * True when the empty view should show. By default: no adapter, or an adapter without items.
     */
    protected boolean shouldShowEmpty() {
        RecyclerView.Adapter adapter = mRecycler.getAdapter();
        return adapter == null || adapter.getItemCount() == 0;
    }

    /**
     * True when the progress view should show. By default it shows only through
     * {@link #showProgress()}.
     */
    protected boolean shouldShowProgress() {
        return false;
    }

    private void updateStateViews() {
        if (mProgressId != 0) {
            mProgress.setVisibility(shouldShowProgress() ? View.VISIBLE : View.GONE);
        }
        if (mEmptyId != 0) {
            mEmpty.setVisibility(shouldShowEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the progress view in place of the empty view until the adapter next changes.
     */
    public void showProgress() {
        if (mEmptyId != 0) {
            mEmpty.setVisibility(View.INVISIBLE);
        }
        if (mProgressId != 0) {
            mProgress.setVisibility(View.VISIBLE);
        }
    }

    public void hideMoreProgress() {
        if (mMoreProgressId != 0) {
            mMoreProgress.setVisibility(View.GONE);
        }
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mPtrLayout.setEnabled(true);
        mPtrLayout.setOnRefreshListener(listener);
    }

    public void setRefreshingColorResources(int colRes1, int colRes2, int colRes3, int colRes4) {
        mPtrLayout.setColorSchemeResources(colRes1, colRes2, colRes3, colRes4);
    }

    public void setLoadingMore(boolean isLoadingMore) {
        this.isLoadingMore = isLoadingMore;
    }

    public void setOnMoreListener(OnMoreListener onMoreListener) {
        mOnMoreListener = onMoreListener;
    }

    /**
     * @param max How many items may be left below the last visible one before more are asked for.
     */
    public void setupMoreListener(OnMoreListener onMoreListener, int max) {
        mOnMoreListener = onMoreListener;
        ITEM_LEFT_TO_LOAD_MORE = max;
    }
}

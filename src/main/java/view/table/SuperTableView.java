/*
 * Wraps a pull-to-refresh recycler list. It builds its layout manager and adapter from XML
 * attributes, and keeps one selection index that counts optional static items first and then the
 * item list. The adapter comes from the subclass's createAdapter and is connected to the recycler
 * only while the view is attached; unless setPreventDetachedState was set, it is disconnected when
 * the view leaves the window. Item list changes are posted to a main-thread handler, which sends
 * range notifications to the adapter and then calls the subclass's applySelection. Adapter data
 * changes come back through adapterDataObserver into overridable hooks, one of which can scroll to
 * a newly inserted top item.
 */
package view.table;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.BindingAdapter;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import binding.OwnedObservableField;
import binding.PropertyToSource;
import binding.ReadOnlyObservableField;
import binding.ViewModel;
import binding.ViewModelBinded;

import com.evdevo.dumbstruck.R;
import com.tonicartos.superslim.LayoutManager;

import context.EditModeContextWrapper;

import event.Event;

import java.util.ArrayList;
import java.util.List;

import table.RefreshHandler;
import table.Table;

import util.TableUtil;
import util.ThreadUtil;
import util.ViewUtil;

import view.SuperRecyclerView;
import view.TableRecyclerView;

import viewmodel.cell.ItemListCellViewModel;

/**
 * T is the cell view model for items of type U, and V is the list type that holds the items passed
 * to setItems.
 */
public abstract class SuperTableView<T extends ItemListCellViewModel<U>, U, V extends ArrayList<U>> extends SuperRecyclerView implements Table<T, U, V>, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Minus one means nothing is selected. Positions count static items first, so with two static
     * items, index 2 is the first entry of items.
     */
    protected int selection = -1;
    /**
     * When true, inserting exactly one item at position 0 scrolls the list back to the top.
     */
    protected boolean scrollsToNewTopItem = false;
    /**
     * Raised by setSelection with the new index; the selectionToSource binding adapter subscribes
     * to it.
     */
    public SelectionChangedEvent selectionChangedEventHandler = new SelectionChangedEvent();
    protected boolean touchInverted;
    /**
     * Makes onAttachedToWindow do its work once per attach cycle, and tells createLayoutManager
     * whether to connect a new adapter right away.
     */
    protected boolean isAttached;
    /**
     * When true, onDetachedFromWindow leaves isAttached set and the adapter connected, so a later
     * attach does nothing.
     */
    protected boolean preventDetachedState;
    /**
     * These values match RecyclerView's own scroll state constants, so results of getScrollState
     * can be compared with them.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;
    protected boolean infinite = false;

    /**
     * Created in createLayoutManager, which runs only when attributes were passed to the
     * constructor. Until then it is null, and the posted list updates need it to be set.
     */
    protected CellViewAdapter<T, U> adapter;
    /**
     * createLayoutManager sets either this or sectionedLayout. findViewByPosition falls back to
     * staggeredLayout only when this is null.
     */
    protected LinearLayoutManager layout;
    protected StaggeredGridLayoutManager staggeredLayout;
    protected LayoutManager sectionedLayout;
    protected V items;
    protected int cellLayout;
    /**
     * Exposed read-only through popupShownItem().
     */
    protected final OwnedObservableField<U> popupShownItem = new OwnedObservableField<>(null);
    /**
     * Preview cell layout, shown only in the layout editor.
     */
    protected View sampleView;
    protected RefreshHandler refreshHandler;
    /**
     * Set only when the empty view carries a data-binding layout tag. Its view model is assigned
     * after the first global layout.
     */
    protected ViewDataBinding emptyViewBinding;
    /**
     * List updates and the scroll to a new top item run through this handler, so adapter
     * notifications happen on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs at the first global layout and then unregisters itself, using the old method name
     * before API 16. Only then is the view inside its parents, so the search for a ViewModelBinded
     * ancestor can succeed.
     */
    private ViewTreeObserver.OnGlobalLayoutListener attachedListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            else
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            assignEmptyViewVm();
        }
    };

    /**
     * Pushes every later selection change back to the bound source through fromTarget. A null
     * property adds no listener.
     */
    @BindingAdapter("selectionToSource")
    public static void setSelectionToSource(SuperTableView view, PropertyToSource<Integer> property) {
        if (property != null)
            view.selectionChangedEventHandler.addInstance(view, (sender, selectedItem) -> property.fromTarget(selectedItem));
    }

    /**
     * The sender is the table and the argument is the new selection index, which may be -1.
     */
    public static class SelectionChangedEvent extends Event<SuperTableView, Integer> {
        @Override
        protected void trigger(SuperTableView sender, Integer args) {
            super.trigger(sender, args);
        }
    }

    public SuperTableView(Context context) {
        this(context, null);
    }

    public SuperTableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperTableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout editor gets a plain recycler over an edit-mode context, plus bare stubs for
        // progress and empty views, all wired up by initRecyclerView.
        if (isInEditMode()) {
            mRecycler = null;
            mRecycler = new RecyclerView(new EditModeContextWrapper(context));
            mRecycler.setId(android.R.id.list);
            addView(mRecycler, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mProgress = new ViewStub(context);
            addView(mProgress);
            mEmpty = new ViewStub(context);
            addView(mEmpty);
            initRecyclerView(this);
        }

        // Falls back to the default empty layout when none was given or in the editor, and
        // inflates it at once if the stub exists.
        if (mEmptyId == 0 || isInEditMode()) {
            mEmptyId = R.layout.default_empty_table_layout;
            if (mEmpty != null) {
                mEmpty.setLayoutResource(mEmptyId);
                mEmptyView = mEmpty.inflate();
            }
        }

        getRecyclerView().setHasFixedSize(true);

        // With the one-argument constructor attrs is null, so no layout manager or adapter is
        // created here.
        if (attrs != null) {
            initTableViewAttrs(attrs);
        }
        getRecyclerView().setClipToPadding(false);
        // Forwards recycler scroll events to the overridable onScrolled and onScrollStateChanged.
        getRecyclerView().addOnScrollListener(wrappedCallScrollListener);

        if (!isInEditMode()) {
            setRefreshListener(this);
            // Pull-to-refresh stays disabled until setRefreshHandler supplies a handler.
            mPtrLayout.setEnabled(refreshHandler != null);
            setRefreshingColorResources(R.color.purple, R.color.blue, R.color.red, R.color.green);
        }

        getViewTreeObserver().addOnGlobalLayoutListener(attachedListener);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribes to item clicks, connects the adapter and reapplies any selection kept while
        // detached. Nothing is connected when no adapter was created.
        if (!isAttached) {
            isAttached = true;
            if (!isInEditMode() && adapter != null) {
                adapter.itemClickedEventHandler.addInstance(this, (sender, position) -> onItemClicked(sender, position));
                setAdapter(adapter);
                if (selection >= 0) applySelection();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // When detaching is prevented, the adapter and click subscription stay in place.
        if (!preventDetachedState) {
            isAttached = false;
            setAdapter(null);
            if (adapter != null)
                adapter.itemClickedEventHandler.removeInstance(this);
        }
    }

    @Override
    public void setPreventDetachedState(boolean prevent) {
        preventDetachedState = prevent;
    }

    @Override
    protected void initRecyclerView(View view) {
        // Binding is attempted only for a String tag starting with "layout/", the tag form data
        // binding gives its generated layouts. A failed bind is logged and leaves emptyViewBinding
        // null. This must run before super.initRecyclerView.
        if (mEmptyView != null && mEmptyView.getTag() instanceof String && ((String) mEmptyView.getTag()).startsWith("layout/") && !isInEditMode()) {
            try {
                emptyViewBinding = DataBindingUtil.bind(mEmptyView);
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Could not bind empty view.", e);
            }
        }
        super.initRecyclerView(view);
    }

    /**
     * Initialize the attributes with defaults
     *
     * @param attrs the attrs
     */
    @Override
    protected void initAttrs(AttributeSet attrs) {
        super.initAttrs(attrs);
        // Reads the parent library's styleable, where indices 10 and 2 override the main layout
        // and the progress layout with table defaults. If reading fails, only the main layout is
        // reset to its default.
        TypedArray a = getContext().obtainStyledAttributes(attrs, com.malinskiy.superrecyclerview.R.styleable.superrecyclerview);
        try {
            // main layout and progress layout attributes
            mSuperRecyclerViewMainLayout = a.getResourceId(10, R.layout.layout_supertableview);
            mProgressId = a.getResourceId(2, R.layout.default_table_progress_top);
        } catch (Exception e) {
            mSuperRecyclerViewMainLayout = R.layout.layout_supertableview;
        } finally {
            a.recycle();
        }

    }

    /**
     * Any attribute that is missing keeps the current field value. A missing cell layout becomes
     * 0, which updateAdapter treats as nothing to show. The selection is set before the layout
     * manager and adapter exist.
     */
    public void initTableViewAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TableView);
        try {
            setCellLayout(a.getResourceId(0, 0));
            setSelection(a.getInt(2, selection));
            setTouchInverted(a.getBoolean(3, touchInverted));
            setInfinite(a.getBoolean(1, infinite));
            setScrollsToNewTopItem(a.getBoolean(4, scrollsToNewTopItem));
        } finally {
            a.recycle();
        }

        // Reads the standard RecyclerView layout attributes: orientation, span count, reverse
        // layout and stack from end.
        RecyclerView.LayoutManager.Properties p = RecyclerView.LayoutManager.getProperties(getContext(), attrs, 0, 0);

        createLayoutManager(p);
    }

    /**
     * Failures are logged rather than thrown, for example when the empty layout's binding lacks
     * the view model variable or its type differs.
     */
    private void assignEmptyViewVm() {
        if (emptyViewBinding != null) {
            try {
                ViewModelBinded vmBinded = ViewUtil.findParentOfType(SuperTableView.this, ViewModelBinded.class);
                if (vmBinded != null) {
                    emptyViewBinding.setVariable(ViewModel.BINDING_RESOURCE, vmBinded.getVm());
                }
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Could not assign view model to empty view. The empty view layout must contain a 'vm' binding resource and the type must be the same as the table's binding", e);
            }

        }
    }

    public void scrollToPosition(int position) {
        getRecyclerView().scrollToPosition(position);
    }

    public void smoothScrollToPosition(int position) {
        getRecyclerView().smoothScrollToPosition(position);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener onScrollListener){
        getRecyclerView().addOnScrollListener(onScrollListener);
    }

    public void removeOnScrollListener(RecyclerView.OnScrollListener onScrollListener){
        getRecyclerView().removeOnScrollListener(onScrollListener);
    }

    public int getScrollState() {
        return getRecyclerView().getScrollState();
    }


    /**
     * Turns the recycler's callbacks into calls on the table's own hooks, dropping the recycler
     * argument.
     */
    private RecyclerView.OnScrollListener wrappedCallScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            SuperTableView.this.onScrollStateChanged(newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            SuperTableView.this.onScrolled(dx, dy);
        }
    };

    /**
     * Empty hooks for subclasses.
     */
    public void onScrolled(int dx, int dy){}
    public void onScrollStateChanged(int newState){}

    @Override
    public void onRefresh() {
        if (refreshHandler != null) {
            mPtrLayout.setRefreshing(true);
            refreshHandler.doRefresh().continueOnMainTread(v -> {
                mPtrLayout.setRefreshing(false);
                setLoadingMore(false);
            });
        } else {
            mPtrLayout.setRefreshing(false);
            setLoadingMore(false);
        }
    }

    /**
     * Forwards every adapter change to the matching overridable method on the table.
     */
    protected RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            SuperTableView.this.onItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            SuperTableView.this.onItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            SuperTableView.this.onItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            SuperTableView.this.onItemRangeMoved(fromPosition, toPosition, itemCount);
        }

        @Override
        public void onChanged() {
            super.onChanged();
            SuperTableView.this.onDataChanged();
        }
    };

    /**
     * Uses the sectioned manager when hasSections is true, a linear one when spanCount is below 2
     * (0 and 1 both count), and a grid otherwise. Each call makes and observes a new adapter. The
     * adapter is connected now only if the view is attached; otherwise onAttachedToWindow connects
     * it.
     */
    public void createLayoutManager(RecyclerView.LayoutManager.Properties p) {
        if (hasSections()) {
            sectionedLayout = new LayoutManager(getContext());
            setLayoutManager(sectionedLayout);
        } else if (p.spanCount < 2) {
            layout = new LinearLayoutManager(getContext(), p.orientation, p.reverseLayout);
            layout.setStackFromEnd(p.stackFromEnd);
            setLayoutManager(layout);
        } else {
            layout = new GridLayoutManager(getContext(), p.spanCount, p.orientation, p.reverseLayout);
            layout.setStackFromEnd(p.stackFromEnd);
            setLayoutManager(layout);
        }

        adapter = createAdapter();
        adapter.registerAdapterDataObserver(adapterDataObserver);
        if (!isInEditMode() && isAttached) {
            adapter.itemClickedEventHandler.addInstance(this, (sender, position) -> onItemClicked(sender, position));
            setAdapter(adapter);
        }
        createSampleView();
    }

    public void onItemRangeChanged(int positionStart, int itemCount) {
    }

    /**
     * Posted so the layout has applied the insertion before scrolling. If the first visible
     * position is 0 or 1, the list scrolls smoothly; if it is 5, it jumps. Without a linear layout
     * firstVisible stays at MAX_VALUE, so the list always jumps.
     */
    public void onItemRangeInserted(int positionStart, int itemCount) {
        if (scrollsToNewTopItem && positionStart == 0 && itemCount == 1)
            mainHandler.post(() -> {
                int firstVisible = Integer.MAX_VALUE;
                if (layout != null)
                    firstVisible = layout.findFirstVisibleItemPosition();
                if (firstVisible <= 1)
                    smoothScrollToPosition(0);
                else
                    scrollToPosition(0);
            });
    }

    public void onItemRangeRemoved(int positionStart, int itemCount) {
    }

    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
    }

    public void onDataChanged() {
    }

    protected void onItemClicked(CellViewAdapter sender, int position) {
    }

    /**
     * Nothing happens while cellLayout is 0. For example, with 2 static items, old size 5 and new
     * size 3, it removes 2 at position 5 and changes 3 from position 2. Growing from 3 to 5
     * inserts 2 at position 5 and changes 3. A fresh fill inserts newSize items at staticCount,
     * and a null list removes oldSize items there.
     */
    protected void updateAdapter(final boolean itemsWereSet, final int oldSize) {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            if ((items != null || itemsWereSet) && cellLayout != 0) {
                ArrayList<U> staticItems = getStaticItems();
                int staticCount = staticItems != null ? staticItems.size() : 0;
                if (items != null) {
                    int newSize = adapter.getItemCount();
                    if (itemsWereSet) {
                        if (oldSize > newSize)
                            adapter.notifyItemRangeRemoved(staticCount + newSize, oldSize - newSize);
                        else if (newSize > oldSize)
                            adapter.notifyItemRangeInserted(staticCount + oldSize, newSize - oldSize);
                        adapter.notifyItemRangeChanged(staticCount, Math.min(oldSize, newSize));
                    } else {
                        adapter.notifyItemRangeInserted(staticCount, newSize);
                    }
                } else adapter.notifyItemRangeRemoved(staticCount, oldSize);
            }
        });

    }

    protected void createSampleView() {
        // Preview only: replaces any previous sample view with one built for the current cell
        // layout, orientation and span count.
        if (isInEditMode() && (layout != null || sectionedLayout != null)) {
            if (sampleView != null) removeView(sampleView);
            // The preview is horizontal only for a horizontal linear layout; every other case
            // previews vertically.
            sampleView = TableUtil.createLayoutToolsSample(getContext(), cellLayout, layout != null && layout.getOrientation() == LinearLayoutManager.HORIZONTAL ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, getSpanCount());
            addView(sampleView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Called after every selection change and after a new list is posted, so the subclass can show
     * the selected cell.
     */
    protected abstract void applySelection();

    protected abstract CellViewAdapter<T, U> createAdapter();

    @Override
    public ArrayList<U> getStaticItems() {
        return null;
    }

    @Override
    public V getItems() {
        return items;
    }

    @Override
    public void setItems(V items) {
        setItemsAndSelection(items, selection);
    }

    /**
     * The selection is stored at once, and lists are compared by reference. A new list posts the
     * adapter update and applySelection; the same list with a new index applies the selection
     * right away. oldSize > 0 is passed as itemsWereSet, so a fill from empty counts as a plain
     * insert. No selection event is raised here.
     */
    @Override
    public void setItemsAndSelection(V items, int selection) {
        boolean selectionChanged = this.selection != selection;
        this.selection = selection;
        if (this.items != items) {
            final int oldSize = this.items != null ? this.items.size() : 0;
            this.items = items;
            ThreadUtil.postOnHandler(mainHandler, () -> {
                adapter.notifyParentItemsSet();
                updateAdapter(oldSize > 0, oldSize);
                applySelection();
            });
        } else if (selectionChanged) applySelection();
    }

    @Override
    public int findPosition(U item) {
        ArrayList<U> staticItems = getStaticItems();
        ArrayList<U> items = getItems();

        int staticCount = staticItems != null ? staticItems.size() : 0;
        if (staticCount > 0) {
            int pos = staticItems.indexOf(item);
            if (pos >= 0) return pos;
        }
        int idx = items != null ? items.indexOf(item) : -1;
        return idx >= 0 ? (idx + staticCount) : -1;
    }

    @Override
    public View findViewByPosition(int position) {
        return layout != null ? layout.findViewByPosition(position) : staggeredLayout != null ? staggeredLayout.findViewByPosition(position) : null;
    }

    @Override
    public U getSelectedItem() {
        List<U> staticItems = getStaticItems();

        List<U> items = getItems();

        int staticCount = staticItems != null ? staticItems.size() : 0;
        int i = getSelection();

        if (i >= 0 && i < staticCount)
            return staticItems.get(i);
        else if (items != null) {
            i -= staticCount;
            if (i >= 0 && i < items.size())
                return items.get(i);
        }
        return null;
    }

    /**
     * Gets span count for a grid layout.
     *
     * @return 1 for linear layout. Actual span count for grid layout.
     */
    public int getSpanCount() {
        // Returns 1 for a linear layout and for sectioned or missing layouts.
        return layout != null && layout instanceof GridLayoutManager ? ((GridLayoutManager) layout).getSpanCount() : 1;
    }

    @Override
    public boolean canShowPopup(U item) {
        return false;
    }

    @Override
    public void setPopupRequest(U item) {
    }

    @Override
    public ReadOnlyObservableField<U> popupShownItem() {
        return popupShownItem;
    }

    @Override
    public int getCellLayout() {
        return cellLayout;
    }

    @Override
    public void setCellLayout(int layout) {
        // Only an actual change triggers work. updateAdapter(false, 0) notifies the whole list as
        // newly inserted.
        if (cellLayout != layout) {
            cellLayout = layout;
            updateAdapter(false, 0);
            createSampleView();
        }
    }

    @Override
    public boolean isInfinite() {
        return infinite;
    }

    @Override
    public void setInfinite(boolean infinite) {
        //List is not infinite by default
    }

    @Override
    public int getSelection() {
        return selection;
    }

    @Override
    public void setSelection(int selection) {
        // An unchanged index is still reapplied and re-reported when togglesSelection() returns
        // true. The event carries the new index.
        if (selection != this.selection || togglesSelection()) {
            this.selection = selection;

            applySelection();
            selectionChangedEventHandler.trigger(this, selection);
        }
    }

    public boolean scrollsToNewTopItem() {
        return scrollsToNewTopItem;
    }

    public void setScrollsToNewTopItem(boolean scrollsToNewTopItem) {
        this.scrollsToNewTopItem = scrollsToNewTopItem;
    }

    @Override
    public int getAdapterPosition() {
        return selection;
    }

    @Override
    public boolean isTouchInverted() {
        return touchInverted;
    }

    @Override
    public void setTouchInverted(boolean touchInverted) {
        // The flag only changes when the recycler is a TableRecyclerView; otherwise the call is
        // ignored and the field keeps its value.
        if (this.touchInverted != touchInverted && getRecyclerView() instanceof TableRecyclerView) {
            this.touchInverted = touchInverted;
            ((TableRecyclerView) getRecyclerView()).setTouchInverted(touchInverted);
        }
    }

    public RefreshHandler getRefreshHandler() {
        return refreshHandler;
    }

    public void setRefreshHandler(RefreshHandler handler) {
        // Pull-to-refresh is enabled exactly while a handler is set. The null check covers the
        // editor, where no refresh layout is wired.
        if (refreshHandler != handler) {
            refreshHandler = handler;
            if (mPtrLayout != null) mPtrLayout.setEnabled(refreshHandler != null);
        }
    }

    @Override
    public int getSectionHeaderLayout() {
        return 0;
    }

    @Override
    public void setSectionHeaderLayout(int layout) {
    }

    @Override
    public List<Pair<String, V>> getSectionedItems() {
        return null;
    }

    @Override
    public void setSectionedItems(List<Pair<String, V>> items) {
    }

    /**
     * Returns false here, so createLayoutManager picks the sectioned layout only in subclasses
     * that override this.
     */
    @Override
    public boolean hasSections() {
        return false;
    }

}

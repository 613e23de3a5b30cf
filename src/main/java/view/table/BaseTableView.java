/*
 * A RecyclerView-based list view base class that holds a model list behind an optional prefix of
 * static items, maps between combined adapter positions and models, and tracks one selection
 * index. Construction reads XML attributes, then builds a linear or grid layout manager and the
 * subclass's adapter. The adapter is bound to the view, and its click events subscribed, only
 * while the view is attached to the window. Item list changes are posted to a main-thread handler,
 * where the adapter is notified and the subclass's applySelection runs. Adapter data events are
 * forwarded to overridable hooks, one of which can scroll to a newly inserted top item.
 */
package view.table;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.BindingAdapter;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import binding.OwnedObservableField;
import binding.PropertyToSource;
import binding.ReadOnlyObservableField;

import com.evdevo.dumbstruck.R;

import event.Event;

import java.util.ArrayList;
import java.util.List;

import table.Table;

import util.ThreadUtil;

import view.TableRecyclerView;

import viewmodel.cell.ItemListCellViewModel;

/**
 * T is the cell view model over item type U; V is the concrete list type that holds the items.
 */
public abstract class BaseTableView<T extends ItemListCellViewModel<U>, U, V extends ArrayList<U>>
        extends TableRecyclerView implements Table<T, U, V> {

    protected LinearLayoutManager layout;
    /**
     * Consulted by findViewByPosition only when layout is null.
     */
    protected StaggeredGridLayoutManager staggeredLayout;
    protected CellViewAdapter<T, U> adapter;

    protected int cellLayout;
    protected V items;
    protected boolean infinite = false;
    /**
     * A combined position counting static items first; -1 means nothing is selected.
     */
    protected int selection = -1;
    protected boolean scrollsToNewTopItem = false;
    /**
     * When true, onDetachedFromWindow keeps the adapter bound and isAttached true.
     */
    protected boolean preventDetachedState;
    /**
     * Guards against binding the adapter or subscribing to its clicks twice.
     */
    protected boolean isAttached;
    public SelectionChangedEvent selectionChangedEventHandler = new SelectionChangedEvent();
    protected final OwnedObservableField<U> popupShownItem = new OwnedObservableField<>(null);

    /**
     * Bound to the main looper so posted adapter notifications and scrolls run on the UI thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Forwards each adapter callback to the view's matching overridable hook; onChanged maps to
     * onDataChanged.
     */
    protected RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            BaseTableView.this.onItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            BaseTableView.this.onItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            BaseTableView.this.onItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            BaseTableView.this.onItemRangeMoved(fromPosition, toPosition, itemCount);
        }

        @Override
        public void onChanged() {
            super.onChanged();
            BaseTableView.this.onDataChanged();
        }
    };

    public BaseTableView(Context context) {
        this(context, null);
    }

    public BaseTableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseTableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHasFixedSize(true);
        // Without XML attributes no layout manager or adapter is made here, so createLayoutManager
        // must be called before items are set, because setItemsAndSelection's posted task uses
        // adapter.
        if (attrs != null)
            initTableViewAttrs(attrs);
    }

    public void initTableViewAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TableView);

        // Indices 0 to 4 are positions in the TableView styleable array. The cell layout is set
        // before any adapter exists; its posted updateAdapter does nothing while items is null.
        try {
            setCellLayout(a.getResourceId(0, 0));
            setSelection(a.getInt(2, selection));
            setTouchInverted(a.getBoolean(3, touchInverted));
            setInfinite(a.getBoolean(1, infinite));
            setScrollsToNewTopItem(a.getBoolean(4, scrollsToNewTopItem));
        } finally {
            a.recycle();
        }

        // Reads RecyclerView's standard layout manager attributes (orientation, span count,
        // reverse layout, stack from end) from the same attribute set.
        LayoutManager.Properties props = LayoutManager.getProperties(getContext(), attrs, 0, 0);
        createLayoutManager(props);
    }

    public void createLayoutManager(LayoutManager.Properties props) {
        // A span count below 2 gives a plain list; for example 3 gives a three-column grid, which
        // still fits in layout because GridLayoutManager extends LinearLayoutManager.
        if (props.spanCount < 2) {
            layout = new LinearLayoutManager(getContext(), props.orientation, props.reverseLayout);
            layout.setStackFromEnd(props.stackFromEnd);
            setLayoutManager(layout);
        } else {
            GridLayoutManager glm = new GridLayoutManager(getContext(),
                    props.spanCount, props.orientation, props.reverseLayout);
            glm.setStackFromEnd(props.stackFromEnd);
            layout = glm;
            setLayoutManager(layout);
        }

        adapter = createAdapter();
        adapter.registerAdapterDataObserver(adapterDataObserver);

        // If the view is not attached yet, onAttachedToWindow does the binding and click
        // subscription instead.
        if (isAttached) {
            adapter.itemClickedEventHandler.addInstance(this, (o, o1) -> {
                BaseTableView.this.onItemClicked((CellViewAdapter) o, (Integer) o1);
            });
            setAdapter(adapter);
        }
    }

    public void onItemRangeChanged(int positionStart, int itemCount) {
    }

    public void onItemRangeInserted(int positionStart, int itemCount) {
        // Only a single-item insert at position 0 qualifies. Posting defers the scroll until after
        // this notification returns.
        if (scrollsToNewTopItem && positionStart == 0 && itemCount == 1) {
            mainHandler.post(() -> {
                // MAX_VALUE without a layout manager, so the code falls through to an instant
                // jump.
                int firstVisible = Integer.MAX_VALUE;

                if (layout != null) {
                    firstVisible = layout.findFirstVisibleItemPosition();
                }

                // A user already at the top (first visible 0 or 1) gets an animated scroll; one
                // further down, say at 40, is jumped straight to 0.
                if (firstVisible <= 1)
                    smoothScrollToPosition(0);
                else
                    scrollToPosition(0);
            });
        }
    }

    public void onItemRangeRemoved(int positionStart, int itemCount) {
    }

    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
    }

    public void onDataChanged() {
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach with preventDetachedState set, isAttached is still true, so the
        // still-bound adapter is not bound again.
        if (!isAttached) {
            isAttached = true;
            if (adapter != null) {
                adapter.itemClickedEventHandler.addInstance(this, (o, o1) -> {
                    onItemClicked((CellViewAdapter) o, (Integer) o1);
                });
                setAdapter(adapter);
                // Reapplies a selection that was set before the adapter was bound.
                if (this.selection >= 0)
                    applySelection();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!preventDetachedState) {
            isAttached = false;
            setAdapter(null);
            if (adapter != null)
                adapter.itemClickedEventHandler.removeInstance(this);
        }
    }

    @Override
    public void setPreventDetachedState(boolean preventDetachedState) {
        this.preventDetachedState = preventDetachedState;
    }

    protected void onItemClicked(CellViewAdapter sender, int position) {
        //overridable for subclasses.
    }

    /**
     * Notifies the adapter on the main handler, offset past the static items, and only once a cell
     * layout is set. With 2 static items, an empty old list and 4 new items, the adapter count is
     * 6, so this calls notifyItemRangeInserted(2, 4). A true itemsWereSet sends a changed range
     * instead, and a null list removes oldSize items from position 2.
     */
    protected void updateAdapter(boolean itemsWereSet, int oldSize) {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            if ((items != null || itemsWereSet) && cellLayout != 0) {
                int placeholderItemCount = 0;
                ArrayList<U> staticItems = getStaticItems();

                if (staticItems != null)
                    placeholderItemCount = staticItems.size();

                if (items != null) {
                    if (itemsWereSet)
                        adapter.notifyItemRangeChanged(placeholderItemCount, adapter.getItemCount());
                    else
                        adapter.notifyItemRangeInserted(placeholderItemCount, adapter.getItemCount() - placeholderItemCount);
                } else
                    adapter.notifyItemRangeRemoved(placeholderItemCount, oldSize);
            }
        });
    }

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
        // Passes the current selection, so only the list replacement path runs.
        setItemsAndSelection(items, selection);
    }

    @Override
    public int findPosition(U model) {
        int foundIdx;
        ArrayList<U> staticItems = getStaticItems();
        ArrayList<U> items = getItems();
        int prefix = (staticItems != null) ? staticItems.size() : 0;

        if (prefix > 0) {
            if ((foundIdx = staticItems.indexOf(model)) >= 0)
                return foundIdx;
        }

        if (items != null && (foundIdx = items.indexOf(model)) >= 0)
            return foundIdx + prefix;
        return -1;
    }

    @Override
    public View findViewByPosition(int position) {
        if (layout != null)
            return layout.findViewByPosition(position);
        else if (staggeredLayout != null)
            return staggeredLayout.findViewByPosition(position);
        return null;
    }

    @Override
    public U getSelectedItem() {
        Object foundObj = null;
        ArrayList<U> staticItems = getStaticItems();
        ArrayList<U> items = getItems();
        int prefix = (staticItems != null) ? staticItems.size() : 0;
        int sel = getSelection();

        if (sel >= 0 && sel < prefix)
            foundObj = staticItems.get(sel);
        else if (items != null) {
            sel -= prefix;
            if (sel >= 0 && sel < items.size())
                foundObj = items.get(sel);
        }

        return (U) foundObj;
    }

    @Override
    public void setItemsAndSelection(V items, int selection) {
        boolean selectionChanged = this.selection != selection;
        this.selection = selection;

        if (this.items != items) {
            int oldSize = this.items != null ? this.items.size() : 0;
            this.items = items;
            ThreadUtil.postOnHandler(mainHandler, () -> {
                adapter.notifyParentItemsSet();
                updateAdapter(oldSize > 0, oldSize);
                applySelection();
            });
        } else if (selectionChanged)
            applySelection();
    }

    /**
     * Called after items are set, on attach and on selection change, to push this.selection into
     * the views.
     */
    protected abstract void applySelection();

    public int getSpanCount() {
        // Stays 1 for a linear layout manager or when none exists.
        int spanCount = 1;

        if (layout != null && layout instanceof GridLayoutManager)
            spanCount = ((GridLayoutManager) layout).getSpanCount();

        return spanCount;
    }

    @Override
    public boolean canShowPopup(U model) {
        return false;
    }

    @Override
    public void setPopupRequest(U model) {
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
        // When items are already present, a changed layout makes updateAdapter(false, 0) announce
        // them as inserted.
        if (this.cellLayout != layout) {
            this.cellLayout = layout;
            updateAdapter(false, 0);
        }
    }

    @Override
    public boolean isInfinite() {
        return infinite;
    }

    @Override
    public void setInfinite(boolean infinite) {
        //unsupported
    }

    @Override
    public int getSelection() {
        return selection;
    }

    @Override
    public void setSelection(int selection) {
        // Fires the selection event after applying it; the selectionToSource binding listens to
        // this event.
        if (this.selection != selection) {
            this.selection = selection;
            applySelection();
            selectionChangedEventHandler.trigger(this, selection);
        }
    }

    protected abstract CellViewAdapter<T, U> createAdapter();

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

    // Section crap

    @Override
    public int getSectionHeaderLayout() {
        return 0;
    }

    @Override
    public void setSectionHeaderLayout(int layout) {
        //not supported.
    }

    @Override
    public List<Pair<String, V>> getSectionedItems() {
        return null;
    }

    @Override
    public void setSectionedItems(List<Pair<String, V>> sectionedItems) {
        //not supported.
    }

    @Override
    public boolean hasSections() {
        return false;
    }

    @BindingAdapter("selectionToSource")
    public static void setSelectionToSource(BaseTableView view, final PropertyToSource<Integer> fromTarget) {
        if (fromTarget != null)
            view.selectionChangedEventHandler.addInstance(view, (o, intSel) -> fromTarget.fromTarget(intSel));
    }

    /**
     * Overriding trigger in package view.table lets setSelection call it.
     */
    public static class SelectionChangedEvent extends Event<BaseTableView, Integer> {
        @Override
        protected void trigger(BaseTableView sender, Integer intSelection) {
            super.trigger(sender, intSelection);
        }
    }
}

/*
 * A horizontally paging RecyclerView shows optional static items followed by a lazily loaded
 * PageableList, and keeps one selected index across both. Page changes drive onPageChanged, which
 * sets the selection, updates each item's selected flag, notifies SelectionChangedEvent listeners
 * and asks the list to load the next unloaded item. Replacing the item list hands adapter
 * notifications to the main-looper handler. In infinite mode adapter positions wrap modulo the
 * item count, and scroll requests are turned into offsets from the current position. The adapter
 * is only bound while the view is attached to a window unless preventDetachedState is set.
 */
package view.table;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.BindingAdapter;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import list.PageableList;

import model.dumbstruck.DumbstruckObject;

import table.Table;

import util.ThreadUtil;

import view.RecyclerViewPager;
import view.RecyclerViewPagerAdapter;

import viewmodel.cell.DumbstruckCellViewModel;

/**
 * Subclasses supply the cell adapter through createAdapter; the sections, popups, multiple
 * selection and toggling parts of Table are inert here.
 */
public abstract class PagerTableView<T extends DumbstruckCellViewModel<U>, U extends DumbstruckObject>
        extends RecyclerViewPager implements Table<T, U, PageableList<U>> {
    private CellViewAdapter<T, U> adapter;
    private boolean infinite;
    private int cellLayout;
    private LinearLayoutManager layout;
    /**
     * Index over static items first, then list items; -1 means nothing is selected.
     */
    private int selection = -1;
    private boolean touchInverted;
    private PageableList<U> items;
    /**
     * Bound to the main looper, so posted adapter notifications and scrolls run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    public final SelectionChangedEvent selectionChangedEventHandler = new SelectionChangedEvent();
    protected final OwnedObservableField<U> popupShownItem = new OwnedObservableField<>(null);
    private boolean scrollsToNewTopItem = false;
    private RecyclerViewPagerAdapter wrapperAdapter;
    /**
     * When true, detaching from the window keeps the adapter bound and leaves isAttached
     * unchanged.
     */
    protected boolean preventDetachedState;
    protected boolean isAttached;

    /**
     * Each later selection change is passed to the property's fromTarget as the new index; a null
     * property registers nothing.
     */
    @BindingAdapter("selectionToSource")
    public static void setSelectionToSource(PagerTableView view, final PropertyToSource<Integer> property) {
        if (property != null) {
            view.selectionChangedEventHandler.addInstance(view, (sender, selectedItem) ->
                    property.fromTarget(selectedItem));
        }
    }

    public PagerTableView(Context context) {
        this(context, null);
    }

    public PagerTableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read before the layout manager and adapter exist, so a cell layout set from
     * XML reaches updateAdapter, which only touches the adapter once the posted work runs.
     */
    public PagerTableView(Context context, AttributeSet attrs, int defStyledef) {
        super(context, attrs, defStyledef);
        if (attrs != null) {
            initTableViewAttrs(attrs);
        }

        createLayoutManager();

        addOnPageChangedListener((oldPosition, newPosition) -> onPageChanged(oldPosition, newPosition));
    }

    /**
     * During construction isAttached is still false, so the adapter is bound later in
     * onAttachedToWindow rather than here.
     */
    public void createLayoutManager() {
        layout = new PagerLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layout);

        adapter = createAdapter();
        adapter.registerAdapterDataObserver(adapterDataObserver);
        //ensure we only set adapter when ready
        if (isAttached) {
            setAdapter(adapter);
        }
    }

    /**
     * Forwards every adapter change to the overridable hooks below, so subclasses can react
     * without registering their own observer.
     */
    private RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            PagerTableView.this.onItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            PagerTableView.this.onItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            PagerTableView.this.onItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            PagerTableView.this.onItemRangeMoved(fromPosition, toPosition, itemCount);
        }

        @Override
        public void onChanged() {
            super.onChanged();
            PagerTableView.this.onDataChanged();
        }
    };

    public void onItemRangeChanged(int positionStart, int itemCount) {

    }

    /**
     * Only a single item inserted at position 0 counts as a new top item. The scroll is posted so
     * it runs after the insertion is laid out. If the first visible position is 0 or 1 the scroll
     * is smooth; at position 6 it jumps instead. With no layout manager, MAX_VALUE forces a jump.
     */
    public void onItemRangeInserted(int positionStart, int itemCount) {
        if (scrollsToNewTopItem && positionStart == 0 && itemCount == 1) {
            mainHandler.post(() -> {
                int firstVisiblePosition = Integer.MAX_VALUE;
                if (layout != null) {
                    firstVisiblePosition = layout.findFirstVisibleItemPosition();
                }
                if (firstVisiblePosition <= 1) {
                    smoothScrollToPosition(0);
                } else {
                    scrollToPosition(0);
                }
            });
        }
    }

    public void onItemRangeRemoved(int positionStart, int itemCount) {

    }

    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {

    }

    public void onDataChanged() {

    }

    /**
     * Attribute indices 0 to 4 are cell layout, infinite, selection, touch inversion and top-item
     * scrolling. Each missing attribute falls back to the field's current value, and the array is
     * always recycled.
     */
    public void initTableViewAttrs(AttributeSet attrs) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TableView);
        try {
            setCellLayout(typedArray.getResourceId(0, 0));
            setSelection(typedArray.getInt(2, selection));
            setTouchInverted(typedArray.getBoolean(3, touchInverted));
            setInfinite(typedArray.getBoolean(1, infinite));
            setScrollsToNewTopItem(typedArray.getBoolean(4, scrollsToNewTopItem));
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The guard stops repeated attach callbacks from rebinding. The wrapper saved on detach is
        // preferred, and the observer is taken off while the adapter is swapped and then added
        // again. The selection is restored only if one exists.
        if (!isAttached) {
            isAttached = true;
            if (adapter != null) {
                adapter.unregisterAdapterDataObserver(adapterDataObserver);
                setAdapter(wrapperAdapter != null ? wrapperAdapter : adapter);
                adapter.registerAdapterDataObserver(adapterDataObserver);
                if (selection >= 0) {
                    setInitialPosition();
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The wrapper adapter is saved before clearing, so reattaching restores the same paging
        // wrapper.
        if (!preventDetachedState) {
            isAttached = false;
            wrapperAdapter = getWrapperAdapter();
            setAdapter(null);
        }
    }

    @Override
    public void setPreventDetachedState(boolean prevent) {
        preventDetachedState = prevent;
    }

    //loads more items of a PageableList on a page change
    public void onPageChanged(int oldPosition, int newPosition) {
        setSelection(getRealPosition(newPosition));

        //if there are still more lazy items to load
        if (items != null && !items.isFullyLoaded()) {
            int staticItemCount;
            ArrayList<U> staticItems = getStaticItems();

            if (staticItems != null) {
                staticItemCount = staticItems.size();
            } else {
                staticItemCount = 0;
            }

            //get current and future items in list taking into account whether
            //there are static items
            int realPosition = getRealPosition(newPosition) - staticItemCount;
            int futurePosition = getRealPosition(newPosition + 1) - staticItemCount;

            if (futurePosition > realPosition && futurePosition >= 0 && futurePosition < items.size()) {
                if (!items.get(futurePosition).isLoaded()) {
                    items.requestLoadToIndex(futurePosition + 1);
                } else {
                    int futureRealPosition = getRealPosition(newPosition + 2) - staticItemCount;
                    if (futureRealPosition > realPosition && futureRealPosition >= 0
                            && futureRealPosition < items.size() &&
                            !items.get(futureRealPosition).isLoaded()) {
                        items.requestLoadToIndex(futureRealPosition);
                    }
                }
            }
        }
    }

    /**
     * In infinite mode this starts near the middle of the adapter so the user can page both ways.
     * Example: 1000 adapter items, 7 list items, selection 2 gives halfway 500, 500 - 500 % 7 =
     * 497, then 499, and 499 % 7 = 2. super.scrollToPosition is used because the override would
     * turn the absolute position back into an offset.
     */
    private void setInitialPosition() {
        if (getAdapter() != null) {
            int newPosition = selection;
            if (infinite && items != null && items.size() > 0) {
                int halfway = getAdapter().getItemCount() / 2;
                newPosition = halfway - halfway % items.size() + selection;
            }
            onPageChanged(0, newPosition);
            super.scrollToPosition(newPosition);
        }
    }

    private int getRealPosition() {
        return getRealPosition(getCurrentPosition());
    }

    /**
     * Without the size check an empty list would cause a modulo by zero; non-infinite positions
     * pass through unchanged.
     */
    private int getRealPosition(int position) {
        return infinite && items != null && items.size() > 0 ? position % items.size() : position;
    }

    /**
     * A target within one list length of the current adapter position is treated as an adapter
     * position, otherwise as an item index. Example with 5 items and current position 12 (real 2):
     * target 14 gives delta 2, target 3 gives 3 - 2 = 1, so the scroll goes to 13.
     */
    private int getDeltaToPosition(final int position) {
        int numItems = items != null ? items.size() : 0;
        int delta;
        if (Math.abs(position - getCurrentPosition()) < numItems) {
            delta = position - getCurrentPosition();
        } else {
            int realPosition = getRealPosition();
            delta = position - realPosition;
        }
        return delta;
    }

    private void updateAdapter(final boolean itemsWereSet, final int oldSize) {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            // Nothing is reported until a cell layout is set. A list being cleared still passes
            // through, because itemsWereSet is true when the old list was non-empty.
            if ((items != null || itemsWereSet) && cellLayout != 0) {
                int staticItemCount;
                ArrayList<U> staticItems = getStaticItems();
                if (staticItems != null) {
                    staticItemCount = staticItems.size();
                } else {
                    staticItemCount = 0;
                }
                if (isInfinite()) {
                    adapter.notifyDataSetChanged();
                } else if (items != null) {
                    // itemsWereSet is true when a non-empty list was replaced. A replacement of the
                    // same size is reported as a change, another size refreshes the whole data
                    // set, and a first list is reported as an insertion.
                    if (itemsWereSet && items.size() == oldSize) {
                        adapter.notifyItemRangeChanged(staticItemCount, adapter.getItemCount());
                    } else if (itemsWereSet) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyItemRangeInserted(staticItemCount, adapter.getItemCount());
                    }
                } else {
                    // The list became null, so its old size is reported as removed after the
                    // static items.
                    adapter.notifyItemRangeRemoved(staticItemCount, oldSize);
                }
                // After any notification with a list present, the saved selection is scrolled back
                // into view.
                if (items != null && adapter != null) {
                    setInitialPosition();
                }
            }
        });
    }

    @Override
    public void smoothScrollToPosition(final int position) {
        // Infinite mode rewrites the request through getDeltaToPosition, so callers may pass
        // either an item index or a nearby adapter position.
        super.smoothScrollToPosition(
                infinite ? getCurrentPosition() + getDeltaToPosition(position) : position);
    }

    @Override
    public void scrollToPosition(final int position) {
        super.scrollToPosition(
                infinite ? getCurrentPosition() + getDeltaToPosition(position) : position);
    }

    @Override
    public ArrayList<U> getStaticItems() {
        return null;
    }

    @Override
    public PageableList<U> getItems() {
        return items;
    }

    @Override
    public void setItems(PageableList<U> items) {
        setItemsAndSelection(items, selection);
    }

    /**
     * Static items are matched first and return their own index. List hits are shifted past them:
     * with 2 static items, list index 3 becomes 5. Not found gives -1.
     */
    @Override
    public int findPosition(final U item) {
        ArrayList<U> staticItems = getStaticItems();
        ArrayList<U> items = getItems();
        int staticItemCount;

        if (staticItems != null) {
            staticItemCount = staticItems.size();
        } else {
            staticItemCount = 0;
        }

        if (staticItemCount > 0) {
            int idx = staticItems.indexOf(item);
            if (idx >= 0) {
                return idx;
            }
        }

        int idx = items != null ? items.indexOf(item) : -1;
        if (idx >= 0) {
            idx += staticItemCount;
        }
        return idx;
    }

    @Override
    public View findViewByPosition(int position) {
        return layout != null ? layout.findViewByPosition(position) : null;
    }

    /**
     * The local selection shadows the field. With 2 static items, selection 4 maps to list index
     * 2, and an out-of-range index yields null.
     */
    @Override
    public U getSelectedItem() {
        int staticItemCount;
        ArrayList<U> staticItems = getStaticItems();
        ArrayList<U> items = getItems();

        if (staticItems != null) {
            staticItemCount = staticItems.size();
        } else {
            staticItemCount = 0;
        }
        U selectedItem = null;
        int selection = getSelection();
        if (selection >= 0 && selection < staticItemCount) {
            selectedItem = staticItems.get(selection);
        } else if (items != null) {
            selection -= staticItemCount;
            if (selection >= 0 && selection < items.size()) {
                selectedItem = items.get(selection);
            }
        }
        return selectedItem;
    }

    @Override
    public void setItemsAndSelection(final PageableList<U> items, final int selection) {
        boolean selectionChanged = this.selection != selection;
        this.selection = selection;

        if (this.items != items) {
            // A non-empty previous list marks the update as a replacement, which picks a change,
            // refresh or removal notification in updateAdapter.
            final int oldSize = this.items != null ? this.items.size() : 0;
            this.items = items;
            ThreadUtil.postOnHandler(mainHandler, () -> {
                adapter.notifyParentItemsSet();
                updateAdapter(oldSize > 0, oldSize);
                setItemSelection();
            });
        } else if (selectionChanged) {
            applySelection();
        }
    }

    @Override
    public boolean hasMultipleSelection() {
        return false;
    }

    @Override
    public boolean togglesSelection() {
        return false;
    }

    /**
     * With no list nothing happens. The scroll is skipped when the current page already shows the
     * selected item.
     */
    private void applySelection() {
        if (items != null) {
            setItemSelection();
            if (selection >= 0 && getRealPosition() != selection) {
                ThreadUtil.postOnHandler(mainHandler, () -> scrollToPosition(selection));
            }
        }
    }

    /**
     * At most one item, static or listed, ends with selected true; a selection of -1 clears every
     * flag.
     */
    private void setItemSelection() {
        int staticItemCount;
        ArrayList<U> staticItems = getStaticItems();

        if (staticItems != null) {
            staticItemCount = staticItems.size();
        } else {
            staticItemCount = 0;
        }

        for (int i = 0; i < staticItemCount; i++) {
            if (i == selection) {
                staticItems.get(i).selected.set(true);
            } else {
                staticItems.get(i).selected.set(false);
            }
        }

        int itemSelection = selection - staticItemCount;

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (i == itemSelection) {
                    items.get(i).selected.set(true);
                } else {
                    items.get(i).selected.set(false);
                }
            }
        }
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
    public void setCellLayout(int cellLayout) {
        // Like setInfinite, a real change re-reports the data. With a list present and not
        // infinite, this arrives as an insertion since itemsWereSet is false.
        if (this.cellLayout != cellLayout) {
            this.cellLayout = cellLayout;
            updateAdapter(false, 0);
        }
    }

    public boolean isSizeFixed() {
        return hasFixedSize();
    }

    public void setSizeFixed(boolean sizeFixed) {
        setHasFixedSize(sizeFixed);
    }

    @Override
    public boolean isInfinite() {
        return infinite;
    }

    @Override
    public void setInfinite(boolean infinite) {
        if (this.infinite != infinite) {
            this.infinite = infinite;
            updateAdapter(false, 0);
        }
    }

    @Override
    public int getSelection() {
        return selection;
    }

    @Override
    public void setSelection(final int selection) {
        // Flags and scroll are updated before listeners run, so a listener reading getSelectedItem
        // sees the new item. Repeating the same index notifies no one.
        boolean changed = this.selection != selection;
        if (changed) {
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
        return getCurrentPosition();
    }

    @Override
    public boolean isTouchInverted() {
        return touchInverted;
    }

    @Override
    public void setTouchInverted(boolean touchInverted) {
        this.touchInverted = touchInverted;
    }

    @Override
    public int getSectionHeaderLayout() {
        return 0;
    }

    @Override
    public void setSectionHeaderLayout(int sectionLayout) {
    }

    @Override
    public List<Pair<String, PageableList<U>>> getSectionedItems() {
        return null;
    }

    @Override
    public void setSectionedItems(List<Pair<String, PageableList<U>>> sectionedItems) {
    }

    @Override
    public boolean hasSections() {
        return false;
    }

    protected abstract CellViewAdapter<T, U> createAdapter();

    /**
     * The event payload is the new selection index, counted across static and list items.
     */
    public static class SelectionChangedEvent extends Event<PagerTableView, Integer> {
        @Override
        protected void trigger(PagerTableView sender, Integer eventArgs) {
            super.trigger(sender, eventArgs);
        }
    }
}

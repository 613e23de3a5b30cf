/*
 * Adapts a table's rows to a RecyclerView. The list starts with the table's static rows, followed
 * by either a plain item list or sectioned content served through a SectionHelper with header
 * rows. The table is held only weakly. Most work is handed to a main-looper Handler through
 * ThreadUtil.postOnHandler, including item-set changes, static-row changes, list change events and
 * the guarded notify methods. Before notifying, that work recomputes a cached item count that
 * getItemCount returns. The notify methods are skipped while the table, if it is a RecyclerView,
 * is computing layout. In infinite mode, a plain item list with more than one element repeats
 * itself across Integer.MAX_VALUE positions.
 */
package view.table;

import android.databinding.DataBindingUtil;
import android.databinding.ObservableList;
import android.databinding.ViewDataBinding;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdevo.dumbstruck.R;
import com.tonicartos.superslim.LayoutManager;
import com.tonicartos.superslim.LinearSLM;

import event.Event;
import event.EventTarget;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import list.ListChangedEvent;
import list.PageableList;

import table.SectionHelper;
import table.Table;

import util.ThreadUtil;

import viewmodel.cell.ItemListCellViewModel;

/**
 * T is the cell view model bound to each content row, and U is the item type it wraps.
 */
public class CellViewAdapter<T extends ItemListCellViewModel<U>, U> extends RecyclerView.Adapter<CellViewHolder<T>> {

    /**
     * Weak, so the adapter does not keep the table alive; every path reads it again and does
     * nothing, or returns null, once it has been cleared.
     */
    private WeakReference<Table<T, U, ?>> parentTableRef;

    /**
     * Bound to the main looper, so posted work runs on the thread that RecyclerView requires for
     * binding and change notifications.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Exactly one content source is active: items holds the plain list only when the table has no
     * sections, and it is nulled when sectionHelper is created.
     */
    private ArrayList<U> items, staticItems;
    private SectionHelper<U, ?> sectionHelper;
    /**
     * lastAdapterItemCount is what getItemCount reports and changes only in updateItemCount.
     * lastItemSize is the items size plus the static row count, and it is used as the period of
     * repetition in infinite mode.
     */
    private int lastAdapterItemCount, lastItemSize;
    /**
     * When true, a PageableList or section source exposes only its loaded elements as rows, not
     * its full size.
     */
    private boolean loadedItemsOnly;
    private Class<T> vmClass;

    /**
     * Public so callers can subscribe; it fires with the sender adapter and the clicked adapter
     * position.
     */
    public ItemClickedEvent itemClickedEventHandler = new ItemClickedEvent();
    /**
     * One lambda instance reused for every registration and removal on list-change handlers; it
     * casts the untyped sender and args and forwards them to onListItemsChanged.
     */
    private EventTarget<ObservableList, ListChangedEvent.Args> listItemsChangedTarget
            = (sender,args)->onListItemsChanged((ObservableList)sender,(ListChangedEvent.Args)args);

    /**
     * Stores only the table reference and the view-model class; no items are read until
     * notifyParentItemsSet or notifyParentStaticItemsSet runs.
     */
    public CellViewAdapter(Table<T, U, ?> parentTable, Class<T> vmClass) {
        this.parentTableRef = new WeakReference<>(parentTable);
        this.vmClass = vmClass;
    }

    /**
     * Re-reads the table's static rows and reports the difference as positional changes at the top
     * of the list.
     */
    public void notifyParentStaticItemsSet() {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            Table<T, U, ?> parentTable = parentTableRef.get();
            if (parentTable != null) {
                int oldCount = (this.staticItems != null) ? this.staticItems.size() : 0;
                this.staticItems = parentTable.getStaticItems();
                int newCount = (this.staticItems != null) ? this.staticItems.size() : 0;
                // At most one of removedCount and insertedCount is positive. Example: old 5, new 3
                // gives 2 removed at position 3, then 3 changed from 0. Old 2, new 4 gives 2
                // changed from 0, then 2 inserted at 2.
                int removedCount = oldCount - newCount;
                int changedCount = Math.min(oldCount, newCount);
                int insertedCount = newCount - oldCount;
                // These calls are posted again rather than run inline, so the recount inside each
                // of them sees the static list already replaced.
                if (removedCount > 0) notifyItemRangeRemovedIfPossible(newCount, removedCount);
                if (changedCount > 0) notifyItemRangeChangedIfPossible(0, changedCount);
                if (insertedCount > 0) notifyItemRangeInsertedIfPossible(oldCount, insertedCount);
                updateItemCount();
            }
        });
    }

    /**
     * Replaces the whole content source and resets the view, detaching this adapter from the
     * previous source's change events before attaching to the new one.
     */
    public void notifyParentItemsSet() {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            Table<T, U, ?> parentTable = parentTableRef.get();
            if (parentTable != null) {
                //remove old handlers that may be set
                if (this.sectionHelper != null)
                    this.sectionHelper.listChangedEventHandler.removeInstance(this);
                if (this.items != null && this.items instanceof PageableList)
                    ((PageableList) this.items).getListChangedEventHandler().removeInstance(this);

                // In sectioned mode, the helper gets the current loadedItemsOnly flag before any
                // count is taken, so the first recount already honours it.
                if (parentTable.hasSections()) {
                    this.items = null;
                    this.sectionHelper = new SectionHelper<>(parentTable.getSectionedItems());
                    this.sectionHelper.setLoadedItemsOnly(this.loadedItemsOnly);
                    this.sectionHelper.listChangedEventHandler.addWeakInstance(this, listItemsChangedTarget);
                } else {//no sections
                    this.sectionHelper = null;
                    this.items = parentTable.getItems();
                    if (this.items != null && this.items instanceof PageableList)
                        ((PageableList) this.items)
                                .getListChangedEventHandler()
                                .addWeakInstance(this,listItemsChangedTarget);
                }
                // The count must be refreshed before notifyDataSetChanged, because RecyclerView
                // reads getItemCount during the relayout that follows.
                updateItemCount();
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Maps a change event from the item list or one of its sections to adapter positions. Events
     * from any other list, or events that arrive while notifying is not possible, are dropped.
     */
    @SuppressWarnings("unchecked")
    final void onListItemsChanged(ObservableList<U> sender, ListChangedEvent.Args args) {
        ThreadUtil.postOnHandler(mainHandler, ()->{
            Table<T, U, ?> parentTable = parentTableRef.get();
            // A section list counts as a valid sender only if the current helper can still find
            // it; events from a replaced helper's sections fall through.
            boolean senderIsSection = (this.sectionHelper != null &&
                    this.sectionHelper.findSection(sender) != null);
            if (parentTable != null && canNotifyChange() &&
                    (sender == this.items || senderIsSection))
            {
                // Captured before updateItemCount overwrites them, because the
                // insert-versus-change decision below compares against the previous row count.
                final int lastItemCount = this.lastAdapterItemCount, lastItemSize = this.lastItemSize;
                updateItemCount();

                int staticItemOffset = 0;
                // In infinite mode, positions are shifted to the start of the repetition period
                // that holds the table's adapter position. Example: position 23 with lastItemSize
                // 7 gives (23/7)*7 = 21. Otherwise, content follows the static rows.
                if (parentTable != null && parentTable.isInfinite() && this.items != null && lastItemSize > 1)
                    staticItemOffset = (parentTable.getAdapterPosition() / lastItemSize) * lastItemSize;
                else staticItemOffset = (this.staticItems != null) ? this.staticItems.size() : 0;

                // Each event type is handled by one branch, and each branch maps to one
                // RecyclerView notification; an unknown type sends no notification.
                if (args.eventType == 0) {
                    notifyItemRangeChanged(staticItemOffset, sender.size());
                } else if (args.eventType == 1) {
                    final int sectionTotalCount, sectionLoadedCount;
                    sectionTotalCount = (this.sectionHelper != null) ? this.sectionHelper.
                            getTotalItemCount(false) : 0;
                    sectionLoadedCount = (this.sectionHelper != null) ? this.sectionHelper.
                            getTotalItemCount(true) : 0;
                    // Content is paged if the plain list is a PageableList, or if the sections
                    // hold more items in total than they have loaded.
                    final boolean hasPageableItems = (this.items != null && this.items instanceof PageableList) ||
                            (sectionTotalCount > sectionLoadedCount);
                    // The sectioned loaded count takes precedence when the sections are partly
                    // loaded; otherwise the PageableList's own loaded count is used.
                    final int loadedCount = (hasPageableItems) ?
                            ((sectionTotalCount > sectionLoadedCount) ? sectionLoadedCount : ((PageableList) this.items)
                                    .getLoadedCount()) : 0;

                    // With loadedItemsOnly, a changed range that raises the loaded count above the
                    // old content row count was not shown before. It is reported as inserted, not changed.
                    if (this.loadedItemsOnly && loadedCount > lastItemCount -
                            ((this.staticItems != null) ? this.staticItems.size() : 0)) {
                        notifyItemRangeInserted(args.positionStart + staticItemOffset, args.itemCount);
                    } else {
                        notifyItemRangeChanged(args.positionStart + staticItemOffset, args.itemCount);
                    }
                } else if (args.eventType == 2) {
                    notifyItemRangeInserted(args.positionStart + staticItemOffset, args.itemCount);
                } else if (args.eventType == 3) {
                    notifyItemMoved(args.fromPosition + staticItemOffset, args.toPosition + staticItemOffset);
                } else if (args.eventType == 4) {
                    // An infinite table whose list is now empty or a single element leaves the
                    // repeating layout, so the whole set is redrawn instead of removing a range.
                    if (parentTable.isInfinite() && (this.items == null || this.items.size() <= 1))
                        notifyDataSetChanged();
                    else notifyItemRangeRemoved(args.positionStart + staticItemOffset, args.itemCount);
                }
            }
        });
    }

    /**
     * Content rows inflate the table's cell layout through data binding and get a view model of
     * vmClass, initialised with the table. Header rows inflate the table's header layout, or the
     * default one when the table returns 0.
     */
    @Override
    public CellViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        Table<T, U, ?> parentTable = parentTableRef.get();
        // Returns null once the table is gone, and also for any view type other than content or
        // header.
        if (parentTable == null) return null;
        else if (viewType == CellViewHolder.ITEM_TYPE_CONTENT) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            ViewDataBinding binding = DataBindingUtil.inflate(layoutInflater,
                    parentTable.getCellLayout(),
                    parent,
                    false);
            CellViewHolder<T> cellViewHolder = new CellViewHolder<>(binding,
                    this.vmClass,
                    this::onViewHolderItemClicked);
            if (cellViewHolder.cellVm != null)
                cellViewHolder.cellVm.init(parentTable);
            return cellViewHolder;
        } else if (viewType == CellViewHolder.ITEM_TYPE_HEADER) {
            int layoutRes = (parentTable.getSectionHeaderLayout() != 0) ?
                    parentTable.getSectionHeaderLayout() : R.layout.default_section_header_layout;
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layoutRes, parent, false);
            CellViewHolder<T> cellViewHolder = new CellViewHolder<>(view, this::onViewHolderItemClicked);
            return cellViewHolder;
        } else return null;
    }

    @Override
    public void onBindViewHolder(CellViewHolder<T> holder, int position) {
        Table<T, U, ?> parentTable = parentTableRef.get();
        if (parentTable != null) {
            // Sectioned rows need the section layout manager's own LayoutParams, rebuilt on each
            // bind with the existing size, a linear section manager, the section's first position
            // from the helper's pair, and the header flag.
            if (parentTable.hasSections() && this.sectionHelper != null) {
                ViewGroup.LayoutParams currentParams = holder.itemView.getLayoutParams();
                LayoutManager.LayoutParams params = new LayoutManager.LayoutParams(
                        currentParams.width, currentParams.height);
                params.setSlm(LinearSLM.ID);
                params.setFirstPosition((Integer) this.sectionHelper.getSectionIndexAndPos(position).second);
                params.isHeader = (holder.viewType == CellViewHolder.ITEM_TYPE_HEADER);
                params.headerDisplay = 17;
                holder.itemView.setLayoutParams(params);
            }
            // The field is copied into a final local so the posted lambda reads the same list that
            // was measured here.
            final ArrayList<U> staticItems = this.staticItems;
            final int staticItemsBelowPosition = (staticItems != null) ? staticItems.size() : 0;
            final int staticItemOffset;
            // staticItemOffset is the index into the content source, or -1 for a static row.
            // Example: 2 static rows and 5 items, position 9 gives (9-2)%5 = 2. The modulo wraps
            // infinite positions back into the list.
            if (position >= staticItemsBelowPosition) {
                if (this.items == null || this.items.size() <= 0) staticItemOffset = position -
                        staticItemsBelowPosition;
                else staticItemOffset = (position - staticItemsBelowPosition) % this.items.size();
            } else staticItemOffset = -1;

            // Static and content rows get their item bound here; a header row in the content range
            // goes to the header branch, which only runs while sections exist.
            if (!(staticItemOffset >= 0 && holder.viewType != CellViewHolder.ITEM_TYPE_CONTENT) &&
                    holder.cellVm != null)
            {
                // Binding is deferred to the handler. It re-reads items and sectionHelper when it
                // runs, so a source swapped in between is what gets read.
                ThreadUtil.postOnHandler(mainHandler,() -> {
                    holder.onBind();
                    U cellItem;
                    // In sectioned mode the helper maps the index; in plain mode the index must
                    // fall inside the list.
                    if (staticItemOffset >= 0 && (this.sectionHelper != null ||
                            (this.items != null && staticItemOffset < this.items.size())))
                    {
                        if (this.items != null) cellItem = this.items.get(staticItemOffset);
                        else cellItem = this.sectionHelper.getContentItem(staticItemOffset);
                        // The item is set only when it differs by reference, so rebinding the same
                        // item does not re-run the view model's update.
                        if (holder.cellVm.getCellItem() != cellItem)
                            holder.cellVm.setCellItem(cellItem);
                    } else if (staticItemsBelowPosition > 0 && position >= 0 &&
                            position < staticItemsBelowPosition)
                    {
                        // Example: with 2 static rows, position 1 binds staticItems.get(1).
                        cellItem = staticItems.get(position);
                        if (holder.cellVm.getCellItem() != cellItem)
                            holder.cellVm.setCellItem(cellItem);
                    }
                    // Pending bindings are run right away so the row shows the new item before it
                    // is drawn; after that, the view model's execute flag is cleared.
                    if (holder.binding != null && holder.binding.hasPendingBindings())
                        holder.binding.executePendingBindings();
                    holder.cellVm.needExecuteBindings().set(false);
                });
            } else if (holder.viewType == CellViewHolder.ITEM_TYPE_HEADER &&
                    this.sectionHelper != null)
            {
                // The header view may itself be the label, or may contain it; if neither holds,
                // nothing is set.
                TextView textView;
                if (holder.itemView.getId() == R.id.sectionHeaderText) textView = (TextView) holder.itemView;
                else textView = (TextView) holder.itemView.findViewById(R.id.sectionHeaderText);
                if (textView != null)
                    textView.setText(this.sectionHelper.getHeaderItemLabel(staticItemOffset));
            }
        }
    }

    @Override
    public void onViewRecycled(CellViewHolder<T> holder) {
        holder.onRecycled();
    }

    @Override
    public void onViewAttachedToWindow(CellViewHolder<T> holder) {
        holder.onAttached();
    }

    @Override
    public void onViewDetachedFromWindow(CellViewHolder<T> holder) {
        holder.onDetached();
    }

    /**
     * Without sections, every row, static ones included, reports the content type.
     */
    @Override
    public int getItemViewType(int position) {
        int itemType = (this.sectionHelper != null) ? this.sectionHelper.getItemType(position) :
                CellViewHolder.ITEM_TYPE_CONTENT;
        return itemType;
    }

    /**
     * Returns the cached count and does not recount, so it stays stable between notifications.
     */
    @Override
    public int getItemCount() {
        return this.lastAdapterItemCount;
    }

    /**
     * Recomputes the row count from static rows plus the active source. Example: 2 static rows and
     * a 10-item list, not infinite and not paged, gives 12.
     */
    protected void updateItemCount() {
        Table<T, U, ?> parentTable = parentTableRef.get();
        ArrayList<U> items = this.items;
        ArrayList<U> staticItems = this.staticItems;
        int staticItemCount = (staticItems != null) ? staticItems.size() : 0;
        // With no table, or no source set yet, only the static rows are counted.
        if (parentTable == null || (items == null && this.sectionHelper == null)) {
            this.lastAdapterItemCount = staticItemCount;
        } else if (this.sectionHelper != null) {
            this.lastAdapterItemCount = staticItemCount + this.sectionHelper.getTotalItemCount();
        } else {
            // An infinite table with more than one item reports Integer.MAX_VALUE and skips adding
            // content rows. Otherwise it adds the loaded count under loadedItemsOnly for a
            // PageableList, or the full size.
            this.lastAdapterItemCount = ((parentTable.isInfinite() && items.size() > 1) ?
                    Integer.MAX_VALUE : staticItemCount);
            if (!(parentTable.isInfinite() && items.size() > 1))
                this.lastAdapterItemCount += (this.loadedItemsOnly && items instanceof PageableList) ?
                        ((PageableList<U>) items).getLoadedCount() : items.size();
        }
        // lastItemSize counts the static rows even in sectioned mode, where items is null and the
        // term is 0.
        this.lastItemSize = ((items != null) ? items.size() : 0) + ((staticItems != null) ?
                staticItems.size() : 0);
    }

    /**
     * Reports the holder's current adapter position at click time, not the position it was bound
     * at.
     */
    final void onViewHolderItemClicked(CellViewHolder<T> viewHolder) {
        this.itemClickedEventHandler.trigger(this, viewHolder.getAdapterPosition());
    }

    /**
     * RecyclerView rejects adapter notifications while it computes layout, so these are skipped
     * instead of raised.
     */
    private boolean canNotifyChange() {
        Table<T, U, ?> parentTable = parentTableRef.get();
        return !(parentTable == null ||
                (parentTable instanceof RecyclerView && ((RecyclerView) parentTable).isComputingLayout()));
    }

    /**
     * Each IfPossible variant recounts on the main thread before notifying, so getItemCount agrees
     * with the change. When the check fails, the notification is dropped and is not retried.
     */
    public final void notifyDataSetChangedIfPossible() {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            if (canNotifyChange()) {
                updateItemCount();
                notifyDataSetChanged();
            }
        });
    }

    public final void notifyItemChangedIfPossible(int position) {
        ThreadUtil.postOnHandler(mainHandler,() -> {
            if (canNotifyChange()) {
                updateItemCount();
                notifyItemChanged(position);
            }
        });
    }

    public final void notifyItemChangedIfPossible(int position, Object payload) {
        ThreadUtil.postOnHandler(mainHandler,() -> {
            if (canNotifyChange()) {
                updateItemCount();
                notifyItemChanged(position, payload);
            }
        });
    }

    public final void notifyItemRangeChangedIfPossible(int positionStart, int itemCount) {
        ThreadUtil.postOnHandler(mainHandler,() -> {
            if (canNotifyChange()) {
                updateItemCount();
                notifyItemRangeChanged(positionStart, itemCount);
            }
        });
    }

    public final void notifyItemRangeChangedIfPossible(int positionStart, int itemCount, Object payload) {
        ThreadUtil.postOnHandler(mainHandler,() -> {
            if (canNotifyChange()) {
                updateItemCount();
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }
        });
    }

    public final void notifyItemInsertedIfPossible(int position) {
        ThreadUtil.postOnHandler(mainHandler,() -> {
            if (canNotifyChange()) {
                updateItemCount();
                notifyItemInserted(position);
            }
        });
    }

    public final void notifyItemMovedIfPossible(int fromPosition, int toPosition) {
        ThreadUtil.postOnHandler(mainHandler,() -> {
            if (canNotifyChange()) {
                updateItemCount();
                notifyItemMoved(fromPosition, toPosition);
            }
        });
    }

    public final void notifyItemRangeInsertedIfPossible(int positionStart, int itemCount) {
        ThreadUtil.postOnHandler(mainHandler,() -> {
            if (canNotifyChange()) {
                updateItemCount();
                notifyItemRangeInserted(positionStart, itemCount);
            }
        });
    }

    public final void notifyItemRemovedIfPossible(int position) {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            if (canNotifyChange()) {
                updateItemCount();
                notifyItemRemoved(position);
            }
        });
    }

    public final void notifyItemRangeRemovedIfPossible(int positionStart, int itemCount) {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            if (canNotifyChange()) {
                updateItemCount();
                notifyItemRangeRemoved(positionStart, itemCount);
            }
        });
    }

    public boolean isLoadedItemsOnly() {
        return this.loadedItemsOnly;
    }

    /**
     * Toggling the flag adds or removes the unloaded tail rows at once, so visible rows stay in
     * step without a full reset.
     */
    public void setLoadedItemsOnly(boolean loadedItemsOnly) {
        if (this.loadedItemsOnly != loadedItemsOnly) {
            this.loadedItemsOnly = loadedItemsOnly;
            // Reads the static and section fields directly instead of through a posted task. The
            // notifications it sends are still posted.
            int staticCount = (staticItems != null) ? staticItems.size() : 0;
            if (sectionHelper != null) {
                sectionHelper.setLoadedItemsOnly(loadedItemsOnly);
                if (loadedItemsOnly) {//notify removed the excess rows
                    // The helper already has the new flag, so its plain count is the shown count.
                    // Example: 40 total and 25 loaded removes 15 rows starting at static count +
                    // 25.
                    int itemsNotShown = sectionHelper.getTotalItemCount(false) -
                            sectionHelper.getTotalItemCount();
                    if (itemsNotShown > 0) notifyItemRangeRemovedIfPossible(staticCount + sectionHelper.getTotalItemCount(), itemsNotShown);
                } else {//notify inserted rows which were loaded
                    int itemsWerentShown = sectionHelper.getTotalItemCount() -
                            sectionHelper.getTotalItemCount(true);
                    if (itemsWerentShown > 0)
                        notifyItemRangeInsertedIfPossible(staticCount + sectionHelper.getTotalItemCount(true), itemsWerentShown);
                }
            } else {
                // Plain mode: only a PageableList that is not fully loaded has a tail to add or
                // remove. Example: 2 static rows, size 50 and 20 loaded removes 30 rows at 22 when
                // the flag turns on, or inserts them there when it turns off.
                if (items != null && items instanceof PageableList) {
                    PageableList<U> pageableItems = (PageableList<U>) items;
                    if (!pageableItems.isFullyLoaded()) {
                        if (loadedItemsOnly) {
                            notifyItemRangeRemovedIfPossible(staticCount + pageableItems.getLoadedCount(),
                                    pageableItems.size() - pageableItems.getLoadedCount());
                        } else {
                            notifyItemRangeInsertedIfPossible(staticCount + pageableItems.getLoadedCount(),
                                    pageableItems.size() - pageableItems.getLoadedCount());
                        }
                    }
                }
            }
        }
    }

    /**
     * The override keeps trigger protected but declares it in this package, which lets the adapter
     * call it from onViewHolderItemClicked.
     */
    public static class ItemClickedEvent extends Event<CellViewAdapter, Integer> {
        @Override
        protected void trigger(CellViewAdapter sender, Integer args) {
            super.trigger(sender, args);
        }
    }
}

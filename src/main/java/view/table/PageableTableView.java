/*
 * Shows a paged list of cell view models in a recycler and drives both page loading and selection
 * from scrolling. In dynamic paging mode, a settled scroll over an unloaded item requests the page
 * after it. In on-load mode, the more-listener pulls pages at the list end and the adapter shows
 * loaded items only. Each data change posts `update`, which replays `onScrollStateChanged`, so
 * paging and most-visible selection are re-checked after content shifts. Most-visible selection is
 * debounced: a token count lets only the latest delayed callback apply.
 */
package view.table;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

import com.evdevo.dumbstruck.R;
import com.malinskiy.superrecyclerview.OnMoreListener;

import java.util.ArrayList;

import list.PageableList;

import model.dumbstruck.DumbstruckObject;

import util.LayoutManagerUtil;

import viewmodel.cell.DumbstruckCellViewModel;

public abstract class PageableTableView <T extends DumbstruckCellViewModel<U>, U extends DumbstruckObject>
		extends SuperTableView<T, U, PageableList<U>>
		implements OnMoreListener {

	/**
	 * Paging modes, read from styleable index 0; dynamic requests pages from the scroll position,
	 * on-load uses the more-listener.
	 */
	public static final int PAGING_MODE_DYNAMIC = 0;
	public static final int PAGING_MODE_ON_LOAD = 1;

	/**
	 * Selection modes, read from styleable index 1; the four on-click modes act in
	 * `onItemClicked`, most-visible acts when scrolling goes idle.
	 */
	public static final int SELECTION_MODE_NONE = 0;
	public static final int SELECTION_MODE_ON_CLICK_SINGLE = 1;
	public static final int SELECTION_MODE_ON_CLICK_MULTIPLE = 2;
	public static final int SELECTION_MODE_ON_CLICK_TOGGLE_SINGLE = 3;
	public static final int SELECTION_MODE_ON_CLICK_TOGGLE_MULTIPLE = 4;
	public static final int SELECTION_MODE_MOST_VISIBLE = 5;

	private int pagingMode = PAGING_MODE_DYNAMIC;
	private int selectionMode = SELECTION_MODE_ON_CLICK_SINGLE;
	/**
	 * Milliseconds to wait after scrolling settles before the most-visible item is selected.
	 */
	private int visibleSelectionDelay = 100;
	/**
	 * Last candidate picked by `selectMostVisibleItem`; a delayed callback applies only if its
	 * candidate still matches this.
	 */
	private int pendingSelection;
	/**
	 * Incremented on each scheduling, so earlier delayed callbacks find a mismatch and do nothing.
	 */
	private int pendingSelectionToken;

	public PageableTableView (Context context) {
		this(context, null);
	}

	public PageableTableView (Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PageableTableView (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initPageableTableViewAttrs(attrs);
		// Set here explicitly because `setPagingMode` skips unchanged values, so a dynamic-mode
		// attribute would otherwise never configure the adapter.
		adapter.setLoadedItemsOnly(pagingMode == PAGING_MODE_ON_LOAD);
	}

	public void initPageableTableViewAttrs (AttributeSet attrs) {
		// Attributes are read by index 0, 1 and 2, so the styleable's order must match; current
		// fields serve as defaults, and the array is recycled even if a setter throws.
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.PageableTableView);

		try {
			setPagingMode(array.getInt(0, pagingMode));
			setSelectionMode(array.getInt(1, selectionMode));
			setVisibleSelectionDelay(array.getInt(2, visibleSelectionDelay));
		} finally {
			array.recycle();
		}
	}

	protected void updateMoreListener () {
		// Uses a threshold of 1 and only installs it when a list exists in on-load mode; otherwise
		// the listener is cleared.
		if (items != null && pagingMode == PAGING_MODE_ON_LOAD) {
			setupMoreListener(this, 1);
		}
		else {
			setOnMoreListener(null);
		}
	}

	@Override
	public void setItems (PageableList<U> items) {
		// Re-setting the same list is ignored, so it neither resets selection nor requests a
		// reload.
		if (this.items != items) {
			if (selectionMode == SELECTION_MODE_MOST_VISIBLE) {
				// In most-visible mode the first row is preselected when anything is loaded, else
				// -1.
				super.setItemsAndSelection(items, items != null && items.getLoadedCount() > 0 ? 0 : -1);
			}
			else {
				super.setItems(items);
			}

			updateMoreListener();

			// A list with a known size but nothing loaded yet shows progress and requests the
			// first page itself.
			if (items != null && items.getLoadedCount() == 0 && items.size() > 0) {
				showProgress();
				items.requestLoadPageAfter(0);
			}
		}
	}

	@Override
	public void onMoreAsked (int numberOfItems, int numberBeforeMore, int currentItemPos) {
		// A missing or fully loaded list hides the more-progress indicator instead of requesting a
		// page, ending the load-more cycle.
		if (items == null || ((PageableList) items).isFullyLoaded()) {
			hideMoreProgress();
		}
		else {
			((PageableList) items).requestLoadPage();
		}
	}

	@Override
	protected void onItemClicked (CellViewAdapter sender, int position) {
		if (selectionMode == SELECTION_MODE_ON_CLICK_SINGLE || selectionMode == SELECTION_MODE_ON_CLICK_MULTIPLE
				|| selectionMode == SELECTION_MODE_ON_CLICK_TOGGLE_SINGLE || selectionMode == SELECTION_MODE_ON_CLICK_TOGGLE_MULTIPLE) {
			setSelection(position);
		}
	}

	@Override
	public void onScrolled (int dx, int dy) {
		// A zero-delta scroll is treated like a settle and reruns the paging and selection checks
		// for the current state.
		if (dx == 0 && dy == 0) {
			onScrollStateChanged(getScrollState());
		}
	}

	@Override
	public void onItemRangeChanged (int positionStart, int itemCount) {
		super.onItemRangeChanged(positionStart, itemCount);
		update();
	}

	@Override
	public void onItemRangeInserted (int positionStart, int itemCount) {
		// Only a single insert at position 0 with `scrollsToNewTopItem` set reaches the superclass
		// handler; any other insert just schedules `update`.
		if (scrollsToNewTopItem && positionStart == 0 && itemCount == 1) {
			super.onItemRangeInserted(positionStart, itemCount);
		}
		else {
			update();
		}
	}

	@Override
	public void onItemRangeRemoved (int positionStart, int itemCount) {
		super.onItemRangeRemoved(positionStart, itemCount);
		update();
	}

	@Override
	public void onItemRangeMoved (int fromPosition, int toPosition, int itemCount) {
		super.onItemRangeMoved(fromPosition, toPosition, itemCount);
		update();
	}

	@Override
	public void onDataChanged () {
		super.onDataChanged();
		update();
	}

	private void update () {
		// Posted so the check runs after the adapter has absorbed the change; skipped when
		// detached or when the adapter is empty.
		mainHandler.post(() -> {
			if (isAttached && adapter.getItemCount() > 0) {
				onScrollStateChanged(getScrollState());
			}
		});
	}

	@Override
	protected boolean shouldShowEmpty () {
		ArrayList<U> staticItems = getStaticItems();
		PageableList items = (PageableList) getItems();
		// A null list does not count as empty; static rows also suppress the empty view.
		return (staticItems == null || staticItems.isEmpty()) && items != null && items.isEmpty();
	}

	@Override
	protected boolean shouldShowProgress () {
		PageableList items = (PageableList) getItems();
		// Progress shows only while nothing has loaded yet; later page loads use the more-progress
		// instead.
		return items != null && items.getLoadedCount() == 0 && items.isLoading();
	}

	protected void selectMostVisibleItem () {
		if (selectionMode == SELECTION_MODE_MOST_VISIBLE) {
			// Proceeds when children exist, or when no linear layout or no adapter items mean none
			// will appear; otherwise it retries every 50 ms.
			if (layout == null || adapter.getItemCount() <= 0 || layout.getChildCount() > 0) {
				int pendingSelection = findMostVisibleAdapterPosition();

				// A new candidate that differs from both the current and previous pending choice
				// clears the selection at once, so no stale row stays highlighted during the
				// delay.
				if (pendingSelection != selection && this.pendingSelection != pendingSelection) {
					setSelection(-1);
				}

				this.pendingSelection = pendingSelection;

				// Example: scrolling stops at row 7 and the token becomes 3, then stops at 8
				// within the delay and it becomes 4; the row-7 callback sees token 3 and ignores
				// itself.
				final int token = ++pendingSelectionToken;
				mainHandler.postDelayed(() -> setPendingSelection(pendingSelection, token), visibleSelectionDelay);
			}
			else {
				// children are not laid out yet, try again shortly
				mainHandler.postDelayed(()-> selectMostVisibleItem(), 50);
			}
		}
	}

	protected void setPendingSelection (int pendingSelection, int token) {
		if (pendingSelectionToken == token && pendingSelection == this.pendingSelection) {
			// Reapplying when the index is unchanged refreshes item flags, for example after the
			// list reloads.
			if (selection == pendingSelection) {
				applySelection();
			}
			else {
				setSelection(pendingSelection);
			}
		}
	}

	@Override
	public void onScrollStateChanged (int state) {
		if (state == RecyclerView.SCROLL_STATE_IDLE) {
			if (pagingMode == PAGING_MODE_DYNAMIC && items != null && (layout != null || staggeredLayout != null)) {
				int lastVisiblePosition;

				if (layout != null) {
					lastVisiblePosition = layout.findLastVisibleItemPosition();
				}
				else {
					// For staggered layouts, the furthest position across all spans counts as the
					// last visible one.
					int[] lastPositions = staggeredLayout.findLastVisibleItemPositions(null);
					lastVisiblePosition = 0;

					for (int pos : lastPositions) {
						if (pos > lastVisiblePosition) {
							lastVisiblePosition = pos;
						}
					}
				}

				ArrayList<U> staticItems = getStaticItems();
				PageableList<U> items = (PageableList) getItems();
				int staticItemCount = staticItems != null ? staticItems.size() : 0;
				// Static rows precede paged items in the adapter. Example: 2 static rows and last
				// visible position 12 give list index 10; if item 10 is unloaded, the page after
				// 10 is requested.
				int lastVisibleItemPosition = lastVisiblePosition - staticItemCount;

				if (items != null && lastVisibleItemPosition >= 0 && lastVisibleItemPosition < items.size()
						&& !items.get(lastVisibleItemPosition).isLoaded()) {
					items.requestLoadPageAfter(lastVisibleItemPosition);
				}
			}
			// Selection runs after paging, so a page request and the debounced selection can both
			// start from one settle.
			if (isAttached) {
				selectMostVisibleItem();
			}
		}
	}

	@Override
	public boolean hasMultipleSelection () {
		return selectionMode == SELECTION_MODE_ON_CLICK_MULTIPLE || selectionMode == SELECTION_MODE_ON_CLICK_TOGGLE_MULTIPLE;
	}

	@Override
	public boolean togglesSelection () {
		return selectionMode == SELECTION_MODE_ON_CLICK_TOGGLE_SINGLE || selectionMode == SELECTION_MODE_ON_CLICK_TOGGLE_MULTIPLE;
	}

	@Override
	protected void applySelection () {
		// Adapter positions below the static count map to static rows; the rest map to list items
		// offset by that count. Example: 2 static rows and selection 5 select list item 3, and in
		// single mode every static row is cleared.
		if (items != null) {
			ArrayList<U> staticItems;
			int staticItemCount = 0;
			U selectedItem;
			boolean wasSelected;
			boolean toggles = togglesSelection();
			boolean multiple = hasMultipleSelection();

			staticItems = getStaticItems();
			if (staticItems != null) {
				staticItemCount = staticItems.size();
			}
			selectedItem = (selection >= 0 && selection < staticItemCount) ? staticItems.get(selection) : null;
			wasSelected = selectedItem != null ? selectedItem.selected.get() : false;

			for (int i = 0; i < staticItemCount; ++i) {
				U item = staticItems.get(i);

				// In multiple mode, rows equal to the selected item flip with it; other rows keep
				// their state, while single mode clears them.
				if (item == selectedItem || (multiple && item.equals(selectedItem))) {
					item.selected.set(toggles ? !wasSelected : true);
				}
				else if (!multiple) {
					item.selected.set(false);
				}
			}

			// Multiple mode, or a toggle that just deselected, resets `selection` to -1, because
			// the item flags now hold the selection state.
			if (selectedItem != null && (multiple || (toggles && !selectedItem.selected.get()))) {
				selection = -1;
			}

			int itemSelection = selection - staticItemCount;
			selectedItem = (itemSelection >= 0 && itemSelection < ((PageableList) items).size()) ? (U) ((PageableList) items).get(itemSelection) : null;
			wasSelected = selectedItem != null ? selectedItem.selected.get() : false;

			for (int i = 0; i < ((PageableList) items).size(); ++i) {
				U item = (U) ((PageableList) items).get(i);

				if (item == selectedItem || (hasMultipleSelection() && item.equals(selectedItem))) {
					item.selected.set(toggles ? !wasSelected : true);
				}
				else if (!multiple) {
					item.selected.set(false);
				}
			}

			if (selectedItem != null && (multiple || (toggles && !selectedItem.selected.get()))) {
				selection = -1;
			}

			// A valid selection is scrolled into view unless it is already fully visible; failures
			// are logged rather than thrown.
			if ((layout != null || staggeredLayout != null) && selection >= 0) {
				try {
					int firstPos, lastPos;

					if (layout != null) {
						firstPos = layout.findFirstCompletelyVisibleItemPosition();
						lastPos = layout.findLastCompletelyVisibleItemPosition();
					}
					else {
						int[] firstPositions = staggeredLayout.findFirstCompletelyVisibleItemPositions(null);
						int[] lastPositions = staggeredLayout.findLastCompletelyVisibleItemPositions(null);

						// Starts at the largest adapter position, so the minimum across spans can
						// only shrink it.
						firstPos = ((PageableList) items).size() + staticItemCount - 1;
						lastPos = 0;

						for (int pos : firstPositions) {
							if (pos < firstPos) {
								firstPos = pos;
							}
						}

						for (int pos : lastPositions) {
							if (pos > lastPos) {
								lastPos = pos;
							}
						}
					}

					if (selection < firstPos || selection > lastPos) {
						scrollToPosition(selection);
					}
				}
				catch (Throwable e) {
					Log.e(getClass().getSimpleName(), "Could not scroll to selection. Probably not laid out yet.", e);
				}
			}
			else {
				// With no valid selection and a linear layout, an unloaded first item triggers a
				// request for the first page.
				if (layout != null && ((PageableList) items).size() > 0 && !((DumbstruckObject) ((PageableList) items).get(0)).isLoaded()) {
					((PageableList) items).requestLoadPageAfter(0);
				}
			}
		}
	}

	protected int findMostVisibleAdapterPosition () {
		// Converts the chosen child index into an adapter position; returns -1 without a linear
		// layout.
		return layout != null ? getRecyclerView().getChildAdapterPosition(layout.getChildAt(findMostVisibleViewPosition())) : -1;
	}

	protected int findMostVisibleViewPosition () {
		// Works on child indices 0 to childCount-1, not adapter positions; the children strictly
		// between the first and the last are counted as fully visible.
		int mostVisiblePosition = -1;
		int firstVisiblePosition = 0;
		int lastVisiblePosition = 0;
		int fullyVisibleCount = 0;

		if (layout != null) {
			firstVisiblePosition = 0;

			lastVisiblePosition = layout.getChildCount() - 1;
			fullyVisibleCount = (lastVisiblePosition - firstVisiblePosition - 1);

			if (firstVisiblePosition == lastVisiblePosition) {
				mostVisiblePosition = firstVisiblePosition;
			}
			else if (lastVisiblePosition < 0) {
				mostVisiblePosition = firstVisiblePosition;
			}
			else {
				int firstPositionVisibleAmt = LayoutManagerUtil.calculateAmtVisible(layout, firstVisiblePosition);
				int lastPositionVisibleAmt = LayoutManagerUtil.calculateAmtVisible(layout, lastVisiblePosition);

				if (fullyVisibleCount == 0) {
					// With two children, the one showing more of itself wins, and a tie goes to
					// the first.
					mostVisiblePosition = firstPositionVisibleAmt >= lastPositionVisibleAmt
							? firstVisiblePosition : lastVisiblePosition;
				}
				else {
					int center = LayoutManagerUtil.calculateCenter(layout);
					int position = firstVisiblePosition;
					int positionStart = firstPositionVisibleAmt;
					int positionEnd = positionStart;

					/*
					if one of the edge positions (first or last) covers the center, return it here.
					 */

					if (positionStart > center) {
						mostVisiblePosition = firstVisiblePosition;
					}
					else if (lastPositionVisibleAmt > center) {
						mostVisiblePosition = lastVisiblePosition;
					}
					else if (fullyVisibleCount == 1) {
						mostVisiblePosition = firstVisiblePosition + 1;
					}
					else {
						// Accumulates child extents from the first child's visible amount.
						// Example: centre 500, first showing 120, children 200 tall: child 1 ends
						// at 320, child 2 ends at 520 ≥ 500, so child 2 is chosen.
						for (++position; position < lastVisiblePosition; ++position) {
							positionEnd = positionStart + LayoutManagerUtil.calculateSize(layout, position);

							if (positionEnd >= center) {
								mostVisiblePosition = position;
								break;
							}
							else {
								positionStart = positionEnd + 1;
							}
						}

						// The loop found no child reaching the centre, so the last child is used.
						if (position == lastVisiblePosition) {
							mostVisiblePosition = lastVisiblePosition;
						}
					}
				}
			}
		}

		return mostVisiblePosition;
	}

	public int getPagingMode () {
		return pagingMode;
	}

	public void setPagingMode (int pagingMode) {
		// Only a real change rewires the more-listener and the adapter's loaded-only flag.
		if (this.pagingMode != pagingMode) {
			this.pagingMode = pagingMode;
			updateMoreListener();

			adapter.setLoadedItemsOnly(pagingMode == PAGING_MODE_ON_LOAD);
		}
	}

	public int getSelectionMode () {
		return selectionMode;
	}

	public void setSelectionMode (int selectionMode) {
		// Stored only; current item flags are not reapplied until the next click or scroll settle.
		this.selectionMode = selectionMode;
	}

	public int getVisibleSelectionDelay () {
		return visibleSelectionDelay;
	}

	public void setVisibleSelectionDelay (int visibleSelectionDelay) {
		this.visibleSelectionDelay = visibleSelectionDelay;
	}
}

/*
 * Shows items in a RecyclerView table, either as one flat PageableList or as titled sections held
 * by a SectionHelper, with optional static items placed before them. Each adapter position is
 * shifted by the static item count before it is used as an index into the list or the helper, and
 * selection lookup, selection marking and paging all apply that same shift. Setting items or
 * sections clears the other source, posts adapter notifications to mainHandler and attaches or
 * removes the load-more listener to match. The paging mode decides whether pages load when
 * scrolling goes idle or through the more listener. The selection mode decides whether clicks
 * select, toggle or keep several items selected, or whether the most visible row gets selected
 * once it stays in place for visibleSelectionDelay milliseconds.
 */
package view.table;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Pair;

import com.evdevo.dumbstruck.R;
import com.malinskiy.superrecyclerview.OnMoreListener;

import java.util.ArrayList;
import java.util.List;

import list.PageableList;

import model.dumbstruck.DumbstruckObject;

import table.SectionHelper;

import util.LayoutManagerUtil;
import util.ThreadUtil;

import viewmodel.cell.DumbstruckCellViewModel;

public abstract class SectionedPageableTableView<T extends DumbstruckCellViewModel<U>, U extends DumbstruckObject>
		extends SuperTableView<T, U, PageableList<U>>implements OnMoreListener {

	/**
	 * In dynamic mode, the page after the last visible content item loads when scrolling goes
	 * idle. In on-load mode, the more listener drives loading, and the adapter and section helper
	 * are told to count loaded items only.
	 */
	public static final int PAGING_MODE_DYNAMIC = 0;
	public static final int PAGING_MODE_ON_LOAD = 1;

	/**
	 * The four ON_CLICK modes select from clicks; the MULTIPLE and TOGGLE variants feed
	 * hasMultipleSelection and togglesSelection. MOST_VISIBLE ignores clicks and selects by scroll
	 * position.
	 */
	public static final int SELECTION_MODE_NONE = 0;
	public static final int SELECTION_MODE_ON_CLICK_SINGLE = 1;
	public static final int SELECTION_MODE_ON_CLICK_MULTIPLE = 2;
	public static final int SELECTION_MODE_ON_CLICK_TOGGLE_SINGLE = 3;
	public static final int SELECTION_MODE_ON_CLICK_TOGGLE_MULTIPLE = 4;
	public static final int SELECTION_MODE_MOST_VISIBLE = 5;
	private int pagingMode = PAGING_MODE_DYNAMIC;
	private int selectionMode = SELECTION_MODE_ON_CLICK_SINGLE;
	private SectionHelper<U, PageableList<U>> sectionHelper;
	private int sectionHeaderLayout;
	/**
	 * Milliseconds a most-visible candidate must remain the newest candidate before it becomes the
	 * selection.
	 */
	private int visibleSelectionDelay = 800;
	/**
	 * Adapter position of the newest most-visible candidate; delayed callbacks compare against it
	 * so that only the latest one applies.
	 */
	private int pendingSelection;

	public SectionedPageableTableView(Context context) {
		this(context, null);
	}

	public SectionedPageableTableView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SectionedPageableTableView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initPageableTableViewAttrs(attrs);
		// Needed because setPagingMode only pushes the flag when the value changes, so an
		// attribute left at the dynamic default would otherwise never reach the adapter.
		adapter.setLoadedItemsOnly(pagingMode == PAGING_MODE_ON_LOAD);
	}

	public void initPageableTableViewAttrs(AttributeSet attrs) {
		// Attributes are read by index 0, 1 and 2 of this styleable, and each falls back to the
		// field's current value; the array is recycled even if a setter throws.
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.PageableTableView);
		try {
			setPagingMode(a.getInt(0, pagingMode));
			setSelectionMode(a.getInt(1, selectionMode));
			setVisibleSelectionDelay(a.getInt(2, visibleSelectionDelay));
		} finally {
			a.recycle();
		}
	}

	@Override
	protected void updateAdapter(boolean itemsWereSet, int oldSize) {
		ThreadUtil.postOnHandler(mainHandler, () -> {
			// Does nothing until a cell layout is set. If content is now gone, the old range after
			// the static items is removed; for example, with 2 static items and 10 old rows this
			// gives notifyItemRangeRemoved(2, 10). If there was old content, the new total is
			// reported as changed, otherwise as inserted.
			if ((items != null || sectionHelper != null || itemsWereSet)
					&& cellLayout != 0) {
				ArrayList<U> staticItems = getStaticItems();
				int staticItemCount = staticItems != null ? staticItems.size()
						: 0;
				if (items == null && sectionHelper == null) {
					adapter.notifyItemRangeRemoved(staticItemCount, oldSize);
				} else if (itemsWereSet) {
					adapter.notifyItemRangeChanged(
							staticItemCount,
							sectionHelper != null ? sectionHelper
									.getTotalItemCount() : adapter
									.getItemCount());
				} else {
					adapter.notifyItemRangeInserted(
							staticItemCount,
							sectionHelper != null ? sectionHelper
									.getTotalItemCount() : adapter
									.getItemCount());
				}
			}
		});
	}

	protected void updateMoreListener() {
		// The listener is only attached in on-load mode with content present, and this view
		// handles the requests in onMoreAsked.
		if ((items == null && sectionHelper == null)
				|| pagingMode != PAGING_MODE_ON_LOAD) {
			setOnMoreListener(null);
		} else {
			setupMoreListener(this, 1);
		}
	}

	@Override
	public boolean hasSections() {
		return true;
	}

	private void createSectionHelper(
			List<Pair<String, PageableList<U>>> sectionedItems) {
		// Reuses an existing helper so addItemSection appends to it; addItemSection passes null
		// when starting from no sections.
		if (sectionHelper == null) {
			sectionHelper = new SectionHelper<>(sectionedItems);
			sectionHelper.setLoadedItemsOnly(pagingMode == PAGING_MODE_ON_LOAD);
		}
	}

	@Override
	public void setSectionedItems(List<Pair<String, PageableList<U>>> items) {
		// Compares by reference, so passing the current list object again does nothing. The old
		// total is taken before clearing, and the flat items are dropped so that only the sections
		// remain.
		if (getSectionedItems() != items) {
			int oldSize = sectionHelper != null ? sectionHelper
					.getTotalItemCount() : 0;
			sectionHelper = null;
			this.items = null;
			if (items != null) {
				createSectionHelper(items);
			}
			adapter.notifyParentItemsSet();
			updateAdapter(oldSize > 0, oldSize);
			updateMoreListener();
		}
	}

	public void addItemSection(String sectionTitle, PageableList<U> items) {
		// The adapter count is read before the section is added, and a non-zero count makes
		// updateAdapter report a change rather than an insertion.
		int oldSize = adapter.getItemCount();
		createSectionHelper(null);
		sectionHelper.addItemSection(sectionTitle, items);
		adapter.notifyParentItemsSet();
		updateAdapter(oldSize > 0, oldSize);
		updateMoreListener();
	}

	@Override
	public List<Pair<String, PageableList<U>>> getSectionedItems() {
		return sectionHelper != null ? sectionHelper.getSectionedItems() : null;
	}

	@Override
	public void setItems(PageableList<U> items) {
		super.setItems(items);
		updateMoreListener();
		// In most-visible mode, a non-empty list immediately gets adapter position 0 selected,
		// before any scrolling happens.
		if (items != null && items.size() > 0
				&& selectionMode == SELECTION_MODE_MOST_VISIBLE) {
			setSelection(0);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public U getSelectedItem() {
		ArrayList<U> staticItems = getStaticItems();
		ArrayList<U> items = getItems();
		int staticItemCount = staticItems != null ? staticItems.size() : 0;
		// The selection is an adapter position. With 3 static items, selection 5 maps to content
		// index 2 of the sections or the flat list, and out-of-range values give null.
		int selection = getSelection();
		if (selection >= 0 && selection < staticItemCount) {
			return staticItems.get(selection);
		}
		if (sectionHelper != null) {
			selection -= staticItemCount;
			if (selection >= 0
					&& selection < sectionHelper.getTotalItemCount(false)) {
				return (U) sectionHelper.getContentItem(selection, false);
			}
		} else if (items != null) {
			selection -= staticItemCount;
			if (selection >= 0 && selection < items.size()) {
				return items.get(selection);
			}
		}
		return null;
	}

	@Override
	public void setItemsAndSelection(PageableList<U> items, int selection) {
		// The new selection is stored first so the rebuild can use it. A different list object is
		// rebuilt on mainHandler as a single untitled section; a null list clears the display and
		// reapplies the selection. The same list only reapplies the selection if it changed.
		boolean selectionChanged = this.selection != selection;
		this.selection = selection;
		if (this.items != items) {
			int oldSize = this.items != null ? this.items.size() : 0;
			this.items = items;
			ThreadUtil.postOnHandler(mainHandler, () -> {
				sectionHelper = null;
				if (items != null) {
					addItemSection(null, items);
				} else {
					adapter.notifyParentItemsSet();
					updateAdapter(oldSize > 0, oldSize);
					applySelection();
				}
			});
		} else {
			if (selectionChanged) {
				applySelection();
			}
		}
	}

	@Override
	public void onMoreAsked(int numberOfItems, int numberBeforeMore,
			int currentItemPos) {
		// hasSections returns true in this class, so the section helper branch runs unless a
		// subclass overrides it. The progress indicator is hidden when there is nothing left to
		// load.
		if (hasSections()) {
			if (sectionHelper != null && !sectionHelper.isFullyLoaded()) {
				sectionHelper.loadNextPage();
			} else {
				hideMoreProgress();
			}
		} else {
			if (items != null && !items.isFullyLoaded()) {
				items.requestLoadPage();
			} else {
				hideMoreProgress();
			}
		}
	}

	@Override
	protected void onItemClicked(CellViewAdapter sender, int position) {
		// Only the four on-click modes react; in none and most-visible mode, clicks leave the
		// selection alone.
		if (selectionMode == SELECTION_MODE_ON_CLICK_SINGLE
				|| selectionMode == SELECTION_MODE_ON_CLICK_MULTIPLE
				|| selectionMode == SELECTION_MODE_ON_CLICK_TOGGLE_SINGLE
				|| selectionMode == SELECTION_MODE_ON_CLICK_TOGGLE_MULTIPLE) {
			setSelection(position);
		}
	}

	@Override
	public void onScrolled(int dx, int dy) {
		// RecyclerView reports a zero-delta scroll after a layout pass, and this re-runs the
		// idle-state paging and selection logic for the new layout.
		if (dx == 0 && dy == 0) {
			onScrollStateChanged(getScrollState());
		}
	}

	protected void selectMostVisibleItem() {
		if (selectionMode == SELECTION_MODE_MOST_VISIBLE) {
			// If the new candidate differs from both the selection and the previous candidate, the
			// selection is cleared at once. For example, after going idle on position 4 and then
			// scrolling to 7 within the delay, the callback for 4 finds pendingSelection set to 7
			// and does nothing.
			final int pendingSelection = findMostVisibleAdapterPosition();
			if (pendingSelection != selection
					&& this.pendingSelection != pendingSelection) {
				setSelection(-1);
			}
			this.pendingSelection = pendingSelection;
			getHandler().postDelayed(() -> {
				setPendingSelection(pendingSelection);
			}, visibleSelectionDelay);
		}
	}

	protected void setPendingSelection(int pendingSelection) {
		// Applies the candidate only if no newer candidate has been recorded since this one was
		// scheduled.
		if (pendingSelection == this.pendingSelection) {
			setSelection(pendingSelection);
		}
	}

	@Override
	public void onScrollStateChanged(int state) {
		if (state == RecyclerView.SCROLL_STATE_IDLE) {
			// Dynamic paging needs content and a layout manager. Every other case, including
			// on-load mode, falls through to most-visible selection while the view is attached.
			if (pagingMode == PAGING_MODE_DYNAMIC
					&& (items != null || sectionHelper != null)
					&& (layout != null || staggeredLayout != null || sectionedLayout != null)) {
				int lastVisiblePosition;
				if (sectionedLayout != null) {
					if (sectionHelper == null) {
						return;
					}
					lastVisiblePosition = sectionedLayout
							.findLastVisibleItemPosition();
					// Walks back from the last visible position past section headers to the
					// nearest content row, and stops if there is none.
					while (lastVisiblePosition >= 0
							&& sectionHelper.getItemType(lastVisiblePosition) != SectionHelper.ITEM_TYPE_CONTENT) {
						lastVisiblePosition--;
					}
					if (lastVisiblePosition < 0) {
						return;
					}
				} else if (layout != null) {
					lastVisiblePosition = layout
							.findLastVisibleItemPosition();
				} else {
					// A staggered layout reports one last position per span, so the highest of
					// them is used.
					int[] positions = staggeredLayout
							.findLastVisibleItemPositions(null);
					int highest = 0;
					for (int position : positions) {
						if (position > highest) {
							highest = position;
						}
					}
					lastVisiblePosition = highest;
				}
				ArrayList<U> staticItems = getStaticItems();
				int staticItemCount = staticItems != null ? staticItems.size() : 0;
				// Converts the adapter position to a content index; for example, last visible 12
				// with 2 static items gives index 10. The flat list only asks for a page if that
				// item is not loaded yet.
				int lastVisibleItemPosition = lastVisiblePosition
						- staticItemCount;
				if (lastVisibleItemPosition >= 0) {
					if (sectionHelper != null) {
						sectionHelper.loadNextPageAfter(lastVisibleItemPosition);
					} else if (!items.get(lastVisibleItemPosition).isLoaded()) {
						items.requestLoadPageAfter(lastVisibleItemPosition);
					}
				}
			} else {
				if (isAttached) {
					selectMostVisibleItem();
				}
			}
		}

	}

	@Override
	public boolean hasMultipleSelection() {
		return selectionMode == SELECTION_MODE_ON_CLICK_MULTIPLE
				|| selectionMode == SELECTION_MODE_ON_CLICK_TOGGLE_MULTIPLE;
	}

	@Override
	public boolean togglesSelection() {
		return selectionMode == SELECTION_MODE_ON_CLICK_TOGGLE_SINGLE
				|| selectionMode == SELECTION_MODE_ON_CLICK_TOGGLE_MULTIPLE;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void applySelection() {
		// Marks selection in up to three passes: static items, then either section content or the
		// flat list. In each pass, the target (or, in multiple mode, items equal to it) is set
		// true or flipped when toggling, and in single mode every other item is cleared. The
		// selection drops to -1 in multiple mode or when a toggle unselects the item.
		if (items != null || sectionHelper != null) {
			boolean toggles = togglesSelection();
			boolean multiple = hasMultipleSelection();
			ArrayList<U> staticItems = getStaticItems();
			U selectedItem = null;
			int staticItemCount = staticItems != null ? staticItems.size() : 0;
			if (selection >= 0 && selection < staticItemCount) {
				selectedItem = staticItems.get(selection);
			}
			boolean wasSelected = selectedItem != null ? selectedItem.selected
					.get() : false;
			for (int i = 0; i < staticItemCount; i++) {
				U item = staticItems.get(i);
				if (item == selectedItem
						|| (multiple && item.equals(selectedItem))) {
					item.selected.set(toggles ? !wasSelected : true);
				} else {
					if (!multiple) {
						item.selected.set(false);
					}
				}
			}
			if (selectedItem != null && (multiple || (toggles && !selectedItem.selected.get()))) {
				selection = -1;
			}
			// Once the static pass resets the selection to -1, this index is negative, so the
			// content pass finds no target and, in single mode, clears every content item.
			int itemSelection = selection - staticItemCount;
			if (sectionHelper != null) {
				int itemCount = sectionHelper.getTotalItemCount(false);
				if (itemSelection >= 0 && itemSelection < itemCount) {
					selectedItem = (U) sectionHelper.getContentItem(itemSelection,
							false);
				} else {
					selectedItem = null;
				}
				wasSelected = selectedItem != null ? selectedItem.selected
						.get() : false;
				for (int i = 0; i < itemCount; i++) {
					if (sectionHelper.getItemType(i, false) == SectionHelper.ITEM_TYPE_CONTENT) {
						U item = (U) sectionHelper.getContentItem(i, false);
						if (item != null) {
							if (item == selectedItem
									|| (hasMultipleSelection() && item
											.equals(selectedItem))) {
								item.selected.set(toggles ? !wasSelected : true);
							} else {
								if (!multiple) {
									item.selected.set(false);
								}
							}
						}
					}
				}
				if (selectedItem != null && (multiple || (toggles && !selectedItem.selected.get()))) {
					selection = -1;
				}
			} else {
				if (itemSelection >= 0 && itemSelection < items.size()) {
					selectedItem = items.get(itemSelection);
				} else {
					selectedItem = null;
				}
				wasSelected = selectedItem != null ? selectedItem.selected
						.get() : false;
				for (int i = 0; i < items.size(); i++) {
					U item = items.get(i);
					if (item == selectedItem
							|| (multiple && item.equals(selectedItem))) {
						item.selected.set(toggles ? !wasSelected : true);
					} else {
						if (!multiple) {
							item.selected.set(false);
						}
					}
				}
				if (selectedItem != null && (multiple || (toggles && !selectedItem.selected.get()))) {
					selection = -1;
				}
			}
			if ((layout != null || staggeredLayout != null || sectionedLayout != null)
					&& selection >= 0) {
				int firstPos;
				int lastPos;

				if (layout != null) {
					firstPos = layout.findFirstCompletelyVisibleItemPosition();
					lastPos = layout.findLastCompletelyVisibleItemPosition();
				} else if (sectionedLayout != null) {
					firstPos = sectionedLayout
							.findFirstCompletelyVisibleItemPosition();
					lastPos = sectionedLayout
							.findLastCompletelyVisibleItemPosition();
				} else {
					int[] firsts = staggeredLayout
							.findFirstCompletelyVisibleItemPositions(null);
					int[] lasts = staggeredLayout
							.findLastCompletelyVisibleItemPositions(null);
					int lowest = items.size() + staticItemCount - 1;
					int highest = 0;
					for (int position : firsts) {
						if (position < lowest) {
							lowest = position;
						}
					}
					for (int position : lasts) {
						if (position > highest) {
							highest = position;
						}
					}
					firstPos = lowest;
					lastPos = highest;
				}
				// Scrolls only when the selected position lies outside the range of completely
				// visible rows.
				if (selection < firstPos || selection > lastPos) {
					smoothScrollToPosition(selection);
				}
			} else {
				// With no scroll target, this starts loading instead: the flat list is loaded if
				// its first item is not loaded yet, otherwise the next section page if the
				// sections are incomplete.
				if (layout != null && items != null && items.size() > 0
						&& !items.get(0).isLoaded()) {
					items.requestLoadPage();
				} else {
					if (hasSections() && sectionHelper != null
							&& !sectionHelper.isFullyLoaded()) {
						sectionHelper.loadNextPage();
					}
				}
			}
		}
	}

	/**
	 * Turns the chosen child index into an adapter position. The result is -1 without a linear or
	 * sectioned layout, so staggered layouts never yield a candidate.
	 */
	protected int findMostVisibleAdapterPosition() {
		RecyclerView.LayoutManager layoutManager = layout != null ? layout
				: (sectionedLayout != null ? sectionedLayout : null);
		return layoutManager != null ? getRecyclerView()
				.getChildAdapterPosition(
						layoutManager
								.getChildAt(findMostVisibleViewPosition()))
				: -1;
	}

	/**
	 * Works with child indexes among the attached views. With zero or one child it returns 0. With
	 * two children, the one with more visible extent wins, and a tie goes to the first. With more
	 * children, the first or last wins if its visible amount passes the center, otherwise the
	 * middle children are walked. For example, with center 500, first visible 200 and middle sizes
	 * 250 and 300, child 1 ends at 450 and child 2 ends at 751, so 2 is returned.
	 */
	protected int findMostVisibleViewPosition() {
		int position = -1;
		RecyclerView.LayoutManager layoutManager = layout != null ? layout
				: (sectionedLayout != null ? sectionedLayout : null);
		if (layoutManager != null) {
			position = 0;
			int lastVisiblePosition = layoutManager.getChildCount() - 1;
			if (position == lastVisiblePosition) {
				return position;
			} else if (lastVisiblePosition < 0) {
				return position;
			}
			int complete = lastVisiblePosition - position - 1;
			int firstViewPosition = LayoutManagerUtil.calculateAmtVisible(
					layoutManager, position);
			int lastViewPosition = LayoutManagerUtil.calculateAmtVisible(
					layoutManager, lastVisiblePosition);
			if (complete == 0) {
				position = firstViewPosition >= lastViewPosition ? position
						: lastVisiblePosition;
			} else {
				int centerPoint = LayoutManagerUtil
						.calculateCenter(layoutManager);
				if (firstViewPosition > centerPoint) {
					return position;
				} else if (lastViewPosition > centerPoint) {
					return lastVisiblePosition;
				} else if (complete == 1) {
					// the single fully visible view sits between the first and last
					position++;
				} else {
					// walk the fully visible views until one reaches the center
					int viewPosition = firstViewPosition;
					int i = position + 1;
					int size = lastVisiblePosition;
					for (; i < size; i++) {
						int end = viewPosition
								+ LayoutManagerUtil.calculateSize(
										layoutManager, i);
						if (end >= centerPoint) {
							return i;
						}
						viewPosition = end;
						viewPosition++;
					}
					position = lastVisiblePosition;
				}
			}
		}
		return position;
	}

	public int getPagingMode() {
		return pagingMode;
	}

	public void setPagingMode(int pagingMode) {
		// Acts only on a real change: it re-evaluates the more listener, then pushes the
		// loaded-only flag to the adapter and to any existing section helper.
		if (this.pagingMode != pagingMode) {
			this.pagingMode = pagingMode;
			updateMoreListener();
			adapter.setLoadedItemsOnly(pagingMode == PAGING_MODE_ON_LOAD);
			if (sectionHelper != null) {
				sectionHelper.setLoadedItemsOnly(pagingMode == PAGING_MODE_ON_LOAD);
			}
		}
	}

	public int getSelectionMode() {
		return selectionMode;
	}

	public void setSelectionMode(int selectionMode) {
		// Does not re-apply the current selection, so items already marked keep their state until
		// the next selection change.
		this.selectionMode = selectionMode;
	}

	public int getVisibleSelectionDelay() {
		return visibleSelectionDelay;
	}

	public void setVisibleSelectionDelay(int visibleSelectionDelay) {
		this.visibleSelectionDelay = visibleSelectionDelay;
	}

	@Override
	public int getSectionHeaderLayout() {
		return sectionHeaderLayout;
	}

	@Override
	public void setSectionHeaderLayout(int sectionHeaderLayout) {
		if (this.sectionHeaderLayout != sectionHeaderLayout) {
			this.sectionHeaderLayout = sectionHeaderLayout;
			// Passes false, so when content exists the posted update reports the whole range as
			// inserted rather than changed.
			updateAdapter(false, 0);
		}
	}

}

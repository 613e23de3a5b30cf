/*
 * Maps labelled item lists onto one flat run of positions: a section with a non-null label takes
 * one header slot, then one slot per item. Section starts are cached in two parallel tables, one
 * counting every item and one counting only loaded items of paging lists, and loadedItemsOnly
 * picks which one the short overloads read. Changes from paging sections are shifted into flat
 * positions and re-raised on listChangedEvent, and listLock guards the sections and both tables.
 */
package table;

import android.databinding.ObservableList;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import list.ListChangedEvent;
import list.PageableList;

public class SectionHelper<U, V extends ArrayList<U>> {
	public static int ITEM_TYPE_CONTENT = 0;
	public static int ITEM_TYPE_HEADER = 1;

	private List<Pair<String, V>> sectionedItems;
	/**
	 * Default for every overload without an explicit flag; false until setLoadedItemsOnly changes
	 * it.
	 */
	private boolean loadedItemsOnly;

	private Object listLock = new Object();
	/**
	 * Entry i is the flat position of section i's header, or of its first item when unlabelled.
	 */
	private List<Integer> sectionPositions = new ArrayList<>();
	private List<Integer> loadedSectionPositions = new ArrayList<>();
	
	private final ListChangedEvent listChangedEvent = new ListChangedEvent();
	public final ListChangedEvent.ListChangedEventHandler listChangedEventHandler = listChangedEvent.listChangedEvent;

	public SectionHelper() {
		sectionedItems = new ArrayList<>();
	}

	public SectionHelper(List<? extends Pair<String, ? extends ArrayList<U>>> sectionedItems) {
		// The caller's list is kept, not copied; null gives an empty list.
		this.sectionedItems = (List<Pair<String, V>>)(sectionedItems != null ? sectionedItems : new ArrayList<Pair<String, V>>());
		
		addSectionListChangeHandlers();
		calcSectionPositions();
	}

	private void addSectionListChangeHandlers() {
		for (Pair<String, V> section : sectionedItems)
			addSectionListChangeHandler(section);
	}

	private void addSectionListChangeHandler(Pair<String, V> section) {
		// Only paging lists report changes, so edits to a plain list section leave the cached
		// positions as they were.
		if (section.second instanceof PageableList) {
			((PageableList<U>)section.second).getListChangedEventHandler().addInstance(this, (sender, args) -> {
				onListItemsChanged((ObservableList)sender, (ListChangedEvent.Args)args);
			});
		}
	}

	/**
	 * Running sums of section sizes: labelled with 3 items, unlabelled with 2, labelled with 1
	 * give sizes 4, 2, 2 and starts 0, 4, 6.
	 */
	private void calcSectionPositions() {
		int absoluteIdx = 0;
		int loadedAbsoluteIdx = 0;

		synchronized (listLock) {
			sectionPositions.clear();
			loadedSectionPositions.clear();

			for (Pair<String, V> section : sectionedItems) {
				sectionPositions.add(absoluteIdx);
				loadedSectionPositions.add(loadedAbsoluteIdx);

				absoluteIdx += getSectionSize(section, false);
				loadedAbsoluteIdx += getSectionSize(section, true);
			}
		}
	}

	/**
	 * Positions are recomputed first, then list-relative positions are shifted by the flat
	 * position of the section's first item: a labelled section starting at 4 reporting an insert
	 * at 2 is raised at 7. Unknown event types become onChanged.
	 */
	final void onListItemsChanged(ObservableList<U> sender, ListChangedEvent.Args args) {
		Pair<String, V> section = findSection(sender);
		if (section != null) {
			calcSectionPositions();

			int sectionPos = getSectionPos(getSectionIndex(section));
			int listPos = section.first == null ? sectionPos : sectionPos + 1;
			// Event types: 1 changed, 2 inserted, 3 moved, 4 removed
			if (args.eventType == 1)
				listChangedEvent.onItemRangeChanged(sender, listPos + args.positionStart, args.itemCount);
			else if (args.eventType == 2)
				listChangedEvent.onItemRangeInserted(sender, listPos + args.positionStart, args.itemCount);
			else if (args.eventType == 3)
				listChangedEvent.onItemRangeMoved(sender, listPos + args.fromPosition, listPos + args.toPosition, args.itemCount);
			else if (args.eventType == 4)
				listChangedEvent.onItemRangeRemoved(sender, listPos + args.positionStart, args.itemCount);
			else
				listChangedEvent.onChanged(sender);
		}
	}

	/**
	 * Appends without a full recalculation: the new start is the previous section's cached start
	 * plus its current size, e.g. 4 plus 2 gives 6; the first section starts at 0.
	 */
	public void addItemSection(String sectionLabel, V items) {
		int previousSectionIndex = getSectionCount() - 1;
		Pair<String, V> previousSection = getSection(previousSectionIndex);
		int newSectionStart = 0;
		int newSectionLoadedStart = 0;
		if (previousSection != null) {
			int previousSectionStart = getSectionPos(previousSectionIndex, false);
			newSectionStart = previousSectionStart + getSectionSize(previousSection, false);
			int previousSectionLoadedStart = getSectionPos(previousSectionIndex, true);
			newSectionLoadedStart = previousSectionLoadedStart + getSectionSize(previousSection, true);
		}

		synchronized (listLock) {
			Pair<String, V> section = new Pair<>(sectionLabel, items);
			sectionedItems.add(section);
			sectionPositions.add(newSectionStart);
			loadedSectionPositions.add(newSectionLoadedStart);

			addSectionListChangeHandler(section);
		}
	}

	public int getSectionCount() {
		synchronized (listLock) {
			return sectionedItems.size();
		}
	}

	public int countSectionHeaders() {
		synchronized (listLock) {
			int count = 0;
			for (Pair<String, V> section : sectionedItems) {
				if (section.first != null)
					++count;
			}
			return count;
		}
	}

	public int getTotalItemCount() {
		return getTotalItemCount(loadedItemsOnly);
	}

	/**
	 * The total is the last section's start plus its size. When no section has any item, the total
	 * equals the header count and 0 is returned, so headers alone count as empty.
	 */
	public int getTotalItemCount(boolean loadedItemsOnly) {
		int sectionCount = getSectionCount();
		if (sectionCount <= 0)
			return 0;

		int lastSectionIndex = getSectionCount() - 1;
		Pair<String, V> lastSection = getSection(lastSectionIndex);
		int lastSectionStart = getSectionPos(lastSectionIndex, loadedItemsOnly);
		int totalItemCount = lastSectionStart + getSectionSize(lastSection, loadedItemsOnly);

		int headerCount = countSectionHeaders();
		if (totalItemCount <= sectionCount && totalItemCount == headerCount)
			return 0;

		return totalItemCount;
	}

	/**
	 * Sections that are not paging lists count as loaded, and with no sections the result is true.
	 */
	public boolean isFullyLoaded() {
		synchronized (listLock) {
			for (Pair<String, V> section : sectionedItems) {
				if (section.second instanceof PageableList && !((PageableList)section.second).isFullyLoaded())
					return false;
			}

			return true;
		}
	}

	/**
	 * Only the first unfinished paging section gets a request, so sections fill in order.
	 */
	public void loadNextPage() {
		synchronized (listLock) {
			for (Pair<String, V> section : sectionedItems) {
				if (section.second instanceof PageableList && !((PageableList)section.second).isFullyLoaded()) {
					((PageableList)section.second).requestLoadPage();
					break;
				}
			}
		}
	}

	/**
	 * Always locates pos with the all-items table. Earlier unfinished paging sections are asked to
	 * load up to their size, then the section holding pos loads after pos's index in its list,
	 * e.g. pos 7 in a labelled section starting at 4 is index 2.
	 */
	public void loadNextPageAfter(int pos) {
		Pair<Integer, Integer> sectionIdxAndPos = getSectionIndexAndPos(pos, false);
		int idx = sectionIdxAndPos.first;
		int sectionPos = sectionIdxAndPos.second;

		synchronized (listLock) {
			for (int i = 0; i < idx; ++i) {
				Pair<String, V> section = getSection(i);
				if (section.second instanceof PageableList && !((PageableList)section.second).isFullyLoaded()) {
					((PageableList)section.second).requestLoadToIndex(section.second.size());
				}
			}

			Pair<String, V> section = getSection(idx);
			if (section.second instanceof PageableList && !((PageableList)section.second).isFullyLoaded()) {
				int listPos = section.first == null ? sectionPos : sectionPos + 1;
				((PageableList)section.second).requestLoadPageAfter(pos - listPos);
			}
		}
	}

	public int getSectionSize(Pair<String, V> section) {
		return getSectionSize(section, loadedItemsOnly);
	}

	/**
	 * A label adds one header slot; in loaded mode a paging list counts its loaded items,
	 * otherwise the list size counts and a null list counts as empty.
	 */
	public int getSectionSize(Pair<String, V> section, boolean loadedItemsOnly) {
		int count = 0;
		if (loadedItemsOnly && section.second instanceof PageableList)
			count += (section.first == null ? 0 : 1) + ((PageableList<U>)section.second).getLoadedCount();
		else
			count += (section.first == null ? 0 : 1) + (section.second == null ? 0 : section.second.size());

		return count;
	}

	/**
	 * Finds section index and position of section header to which the given absolute section item index belongs
	 */
	public Pair<Integer, Integer> getSectionIndexAndPos(int pos) {
		return getSectionIndexAndPos(pos, loadedItemsOnly);
	}

	/**
	 * Finds section index and position of section header to which the given absolute section item index belongs
	 */
	public Pair<Integer, Integer> getSectionIndexAndPos(int pos, boolean loadedItemsOnly) {
		if (pos < 0)
			return null;

		List<Integer> sectionPositions = null;
		int prevSectionPos = 0;

		synchronized (listLock) {
			sectionPositions = loadedItemsOnly ? loadedSectionPositions : this.sectionPositions;

			int idx = 0;
			for (idx = 0; idx < sectionPositions.size(); ++idx) {
				int sectionIdx = sectionPositions.get(idx);
				if (sectionIdx > pos)
					break;
				prevSectionPos = sectionIdx;
			}
			--idx;

			return new Pair(idx, prevSectionPos);
		}
	}


	public int getItemType(int pos) {
		return getItemType(pos, loadedItemsOnly);
	}

	/**
	 * A position is a header only when it is the section's start and the section has a label.
	 */
	public int getItemType(int pos, boolean loadedItemsOnly) {
		if (pos < 0)
			return -1;

		Pair<Integer, Integer> sectionIdxAndPos = getSectionIndexAndPos(pos, loadedItemsOnly);
		int idx = sectionIdxAndPos.first;
		int sectionPos = sectionIdxAndPos.second;

		if (sectionPos != pos)
			return ITEM_TYPE_CONTENT;

		synchronized (listLock) {
			return sectionedItems.get(idx).first != null ? ITEM_TYPE_HEADER : ITEM_TYPE_CONTENT;
		}
	}

	public Pair<String, V> getSection(int sectionIndex) {
		synchronized (listLock) {
			return sectionIndex >= 0 && sectionIndex < sectionedItems.size() ? sectionedItems.get(sectionIndex) : null;
		}
	}

	public int getSectionIndex(Pair<String, V> section) {
		synchronized (listLock) {
			return sectionedItems.indexOf(section);
		}
	}

	public int getSectionPos(int sectionIndex) {
		return getSectionPos(sectionIndex, loadedItemsOnly);
	}

	/**
	 * sectionIndex must be in range; unlike getSection, List.get throws otherwise.
	 */
	public int getSectionPos(int sectionIndex, boolean loadedItemsOnly) {
		synchronized (listLock) {
			return loadedItemsOnly ? loadedSectionPositions.get(sectionIndex) : sectionPositions.get(sectionIndex);
		}
	}

	/**
	 * Matches by reference, not by list contents.
	 */
	public Pair<String, V> findSection(List<U> items) {
		synchronized (listLock) {
			for (Pair<String, V> section : sectionedItems) {
				if (section.second == items)
					return section;
			}

			return null;
		}
	}

	public int getItemPos(V items) {
		return getItemPos(items, loadedItemsOnly);
	}

	/**
	 * Flat position of the section's first item, one past the header when labelled, or -1 when the
	 * list is not a section.
	 */
	public int getItemPos(V items, boolean loadedItemsOnly) {
		Pair<String, V> section = findSection(items);
		if (section != null) {
			int sectionIdx = getSectionIndex(section);
			int sectionPos = getSectionPos(sectionIdx, loadedItemsOnly);
			return section.first == null ? sectionPos : sectionPos + 1;
		}

		return -1;
	}

	public U getContentItem(int pos) {
		return getContentItem(pos, loadedItemsOnly);
	}

	/**
	 * With starts 0, 4, 6 and section 1 unlabelled, pos 5 is item 1 of that list; a header
	 * position gives index -1 and so null, as does an index past the end.
	 */
	public U getContentItem(int pos, boolean loadedItemsOnly) {
		Pair<Integer, Integer> sectionIdxAndPos = getSectionIndexAndPos(pos, loadedItemsOnly);
		int idx = sectionIdxAndPos.first;
		int sectionPos = sectionIdxAndPos.second;

		Pair<String, V> section = getSection(idx);
		int listPos = section.first == null ? sectionPos : sectionPos + 1;
		int listIdx = pos - listPos;
		return section.second != null && listIdx >= 0 && listIdx < section.second.size() ? section.second.get(listIdx) : null;
	}

	public String getHeaderItemLabel(int pos) {
		return getHeaderItemLabel(pos, loadedItemsOnly);
	}

	/**
	 * Null unless pos is a section start, and also null there when the section is unlabelled.
	 */
	public String getHeaderItemLabel(int pos, boolean loadedItemsOnly) {
		Pair<Integer, Integer> sectionIdxAndPos = getSectionIndexAndPos(pos, loadedItemsOnly);
		int idx = sectionIdxAndPos.first;
		int sectionPos = sectionIdxAndPos.second;

		return pos == sectionPos ? (String)getSection(idx).first : null;
	}

	/**
	 * The live list; adding to it directly skips handler hookup and position caching.
	 */
	public List<Pair<String, V>> getSectionedItems() {
		return sectionedItems;
	}

	public boolean isLoadedItemsOnly() {
		return loadedItemsOnly;
	}

	/**
	 * Only changes which table the defaults read; both tables are always maintained, so nothing is
	 * recomputed.
	 */
	public void setLoadedItemsOnly(boolean loadedItemsOnly) {
		this.loadedItemsOnly = loadedItemsOnly;
	}
}

/*
 * Grid of stickers with one selected item at a time: a click sets the selection, and
 * applySelection writes it into each cell's selected flag. scrollPositionToStart scrolls so an
 * item's row ends at the top of the visible area.
 */
package table;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

import java.util.ArrayList;

import model.sticker.Sticker;

import view.table.BaseTableView;
import view.table.CellViewAdapter;

import viewmodel.cell.StickerGridViewModel;

public class StickerGridTable extends BaseTableView<StickerGridViewModel, Sticker, ArrayList<Sticker>> {

	public StickerGridTable(Context context) {
		super(context);
	}

	public StickerGridTable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickerGridTable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onItemClicked(CellViewAdapter sender, int position) {
		setSelection(position);
	}

	@Override
	public boolean hasMultipleSelection() {
		return false;
	}

	@Override
	public boolean togglesSelection() {
		return false;
	}

	@Override
	protected void applySelection() {
		// Only the item whose index equals selection is marked; all others are cleared, and with
		// no items nothing happens.
		if (items == null)
			return;

		for (int i = 0; i < items.size(); ++i) {
			if (i == selection)
				items.get(i).selected.set(true);
			else
				items.get(i).selected.set(false);
		}
	}
	
	public void scrollPositionToStart(int pos) {
		if (layout == null)
			return;

		// Scroll the given item to the top of the visible area
		int firstVisiblePos = layout.findFirstCompletelyVisibleItemPosition();
		int lastVisiblePos = layout.findLastCompletelyVisibleItemPosition();

		// Rows hold spanCount items, 1 for a plain list. Items in or above the first visible row
		// are scrolled to directly; otherwise the target is pushed rows past the last visible
		// item. Example: 4 per row, items 0 to 11 visible, pos 6 sits in row 1, step 1, target 15,
		// so row 3 appears and row 1 becomes the top.
		int spanCount = layout instanceof GridLayoutManager ? ((GridLayoutManager)layout).getSpanCount() : 1;
		if (pos < firstVisiblePos + spanCount)
			scrollToPosition(pos);
		else {
			int firstVisibleSpan = firstVisiblePos / spanCount;
			int lastVisibleSpan = lastVisiblePos / spanCount;
			int visibleSpanCount = lastVisibleSpan - firstVisibleSpan;
			int posSpan = pos / spanCount;
			int spanStep = posSpan < lastVisibleSpan ? posSpan - firstVisibleSpan : visibleSpanCount;
			scrollToPosition(pos >= lastVisiblePos ? pos + spanStep * spanCount : lastVisiblePos + spanStep * spanCount);
		}
	}

	@Override
	public CellViewAdapter<StickerGridViewModel, Sticker> createAdapter() {
		return new CellViewAdapter<>(this, StickerGridViewModel.class);
	}
}

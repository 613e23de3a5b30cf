/*
 * Shows public feed items as a single-selection list or grid that never scrolls vertically by
 * itself: nested scrolling is off and the layout manager refuses vertical scrolls.
 * createLayoutManager builds the layout from the given properties, then creates and observes the
 * adapter, and installs click handling and the adapter only when the view is already attached.
 */
package table;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.ArrayList;

import model.dumbstruck.PublicFeedItem;

import view.table.BaseTableView;
import view.table.CellViewAdapter;

import viewmodel.cell.PublicFeedItemCellViewModel;

public class PublicFeedItemTable extends BaseTableView<PublicFeedItemCellViewModel, PublicFeedItem, ArrayList<PublicFeedItem>> {

	public PublicFeedItemTable(Context context) {
		this(context, null);
	}

	public PublicFeedItemTable(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both shorter constructors chain here, so nested scrolling is disabled whichever constructor
	 * creates the view.
	 */
	public PublicFeedItemTable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Disable nested scrolling
		setNestedScrollingEnabled(false);
	}

	@Override
	public void createLayoutManager(RecyclerView.LayoutManager.Properties properties) {
		// A span count of 0 or 1 gives a linear list; 2 or more gives a grid with that many spans.
		if (properties.spanCount < 2) {
			LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), properties.orientation, properties.reverseLayout) {
				// Disable embedded scrolling
				@Override
				public boolean canScrollVertically() {
					return false;
				}
			};
			layoutManager.setStackFromEnd(properties.stackFromEnd);
			layout = layoutManager;
			setLayoutManager(layoutManager);
		}
		else {
			GridLayoutManager layoutManager = new GridLayoutManager(getContext(), properties.spanCount, properties.orientation, properties.reverseLayout) {
				// Disable embedded scrolling
				@Override
				public boolean canScrollVertically() {
					return false;
				}
			};
			layoutManager.setStackFromEnd(properties.stackFromEnd);
			layout = layoutManager;
			setLayoutManager(layoutManager);
		}

		// The adapter is created after the layout manager is set; when the view is not yet
		// attached, neither the click handler nor the adapter is installed here.
		adapter = createAdapter();
		adapter.registerAdapterDataObserver(adapterDataObserver);

		if (isAttached) {
			adapter.itemClickedEventHandler.addInstance(this, (sender, position) -> onItemClicked((CellViewAdapter)sender, (Integer)position));
			setAdapter(adapter);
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
	 * Left empty, so a selection change updates no cell.
	 */
	@Override
	protected void applySelection() {

	}

	@Override
	public CellViewAdapter<PublicFeedItemCellViewModel, PublicFeedItem> createAdapter() {
		return new CellViewAdapter<>(this, PublicFeedItemCellViewModel.class);
	}
}

/*
 * View model for a cell showing one category item. setCategoryItem swaps the item on the handler
 * thread, moves this cell's weak subscription to the item's selected-state event from the old item
 * to the new one, copies the item's selected flag, and requests rebinding. A click navigates to
 * the item's category. init does nothing, and setCellItem and getCellItem adapt the list interface
 * to the categoryItem field.
 */
package viewmodel.cell;

import android.databinding.ObservableField;
import android.view.View;

import application.Dumbstruck;

import event.EventTarget;

import java.util.ArrayList;

import model.dumbstruck.CategoryItem;

import table.Table;

public class CategoryItemCellViewModel extends BaseCellViewModel implements ItemListCellViewModel< CategoryItem >
{
	public final ObservableField< CategoryItem > categoryItem = new ObservableField<>();
	public final View.OnClickListener onClickItem = view -> onItemClicked( view );
	/**
	 * Registered weakly under this cell as the key, so removeWeakInstance( this ) can later detach
	 * it.
	 */
	protected final EventTarget< CategoryItem, Boolean > itemSelectedStateChangedTarget = (item, selected) -> onItemSelectedStateChangedEvent(item, selected);

	@Override
	public void init( Table< ? extends ItemListCellViewModel< CategoryItem >, CategoryItem, ? extends ArrayList< CategoryItem > > categoryItemRequestTable )
	{

	}

	public void setCategoryItem( CategoryItem categoryItem )
	{
		// Ensure this is done on the handler thread.
		Dumbstruck.runOnHandler( () ->
		{
			// Read inside the runnable, so the comparison uses the state at the moment it runs.
			final CategoryItem oldCategoryItem = this.categoryItem.get();

			// A reference comparison: passing the current item again changes nothing and requests
			// no rebinding.
			if ( oldCategoryItem != categoryItem )
			{
				// Remove listener from previous object.
				if ( oldCategoryItem != null )
					oldCategoryItem.selectedStateChanged.removeWeakInstance( CategoryItemCellViewModel.this );

				this.categoryItem.set( categoryItem );

				// Add listener to new object.
				if ( categoryItem != null )
					categoryItem.selectedStateChanged.addWeakInstance( CategoryItemCellViewModel.this, itemSelectedStateChangedTarget );

				// Set the selected state.
				selected.set( categoryItem != null ? categoryItem.selected.get() : false );

				// Need to update the bindings.
				needExecuteBindings.set( true );
			}
		} );
	}

	final void onItemSelectedStateChangedEvent( CategoryItem categoryItem, Boolean selected )
	{
		// Uses the item's current flag rather than the event's argument.
		this.selected.set( categoryItem.selected.get() );
	}

	final void onItemClicked( View view )
	{
		final CategoryItem item = this.categoryItem.get();

		// Does nothing when no item is set.
		if ( item != null )
			item.getCategory().navigateTo();
	}

	@Override
	public void setCellItem( CategoryItem categoryItem )
	{
		// The update goes through runOnHandler, so getCellItem may return the old item until that
		// runnable has run.
		setCategoryItem( categoryItem );
	}

	@Override
	public CategoryItem getCellItem()
	{
		return categoryItem.get();
	}
}

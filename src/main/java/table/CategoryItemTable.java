/*
 * Shows CategoryItem rows in a list or grid that never scrolls vertically on its own, with at most
 * one item marked through its selected flag. createLayoutManager picks the layout from the
 * inflated properties, then builds the adapter and, once attached, routes its clicks to
 * onItemClicked. A click stores the new selection index, and applySelection turns that index into
 * per-item flags.
 */
package table;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.ArrayList;

import model.dumbstruck.CategoryItem;

import view.table.BaseTableView;
import view.table.CellViewAdapter;

import viewmodel.cell.CategoryItemCellViewModel;

public class CategoryItemTable
    extends BaseTableView<CategoryItemCellViewModel, CategoryItem, ArrayList<CategoryItem>>
{

    public CategoryItemTable(Context context)
    {
        this(context, null);
    }

    public CategoryItemTable(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CategoryItemTable(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Nested scrolling is turned off on every constructor path, because the two shorter
        // constructors delegate to this one.
        setNestedScrollingEnabled(false);
    }

    // region // ======================= BaseTableView ======================= //

    @Override
    public void createLayoutManager(RecyclerView.LayoutManager.Properties properties)
    {
        // A span count of 0 or 1 gives a LinearLayoutManager, while 2 or more, for example 3,
        // gives a three-column GridLayoutManager; both return false from canScrollVertically.
        if(properties.spanCount < 2){
            LinearLayoutManager layout =
                new LinearLayoutManager(getContext(), properties.orientation, properties.reverseLayout){
                    @Override
                    public boolean canScrollVertically(){ return false; }
                };
            layout.setStackFromEnd(properties.stackFromEnd);
            this.layout = layout;
            setLayoutManager(layout);
        }
        else {
            GridLayoutManager layout =
                new GridLayoutManager(getContext(), properties.spanCount, properties.orientation, properties.reverseLayout){
                    @Override
                    public boolean canScrollVertically(){ return false; }
                };
            layout.setStackFromEnd(properties.stackFromEnd);
            this.layout = layout;
            setLayoutManager(layout);
        }

        // The adapter is created after the layout manager and always gets the data observer, but
        // the click handler and setAdapter are attached only when isAttached is set.
        adapter = createAdapter();
        adapter.registerAdapterDataObserver(adapterDataObserver);
        if(isAttached){
            adapter.itemClickedEventHandler.addInstance(this,
                (sender, position) -> onItemClicked((CellViewAdapter)sender, (Integer)position));
            setAdapter(adapter);
        }
    }

    @Override
    protected void onItemClicked(CellViewAdapter sender, int position)
    {
        int oldSelection = getSelection();
        setSelection(position);
        // A click on the row that was already selected calls applySelection directly, which flips
        // that item's flag, so repeated clicks on one row alternate it.
        if(oldSelection == position){
            applySelection();
        }
    }

    // endregion

    // region // ======================= SuperTableView ======================= //

    @Override
    public boolean hasMultipleSelection()
    {
        return false;
    }

    @Override
    public boolean togglesSelection()
    {
        return false;
    }

    @Override
    protected void applySelection()
    {
        if(items != null){
            for(int i=0; i<items.size(); i++){
                CategoryItem item = items.get(i);
                // Example with selection 1 and flags false, false, false: item 1 becomes true and
                // the others stay false; calling again makes item 1 false.
                if(i == selection){
                    item.selected.set(!item.selected.get());
                } else{
                    item.selected.set(false);
                }
            }
        }
    }

    @Override
    public CellViewAdapter<CategoryItemCellViewModel, CategoryItem> createAdapter()
    {
        return new CellViewAdapter<>(this, CategoryItemCellViewModel.class);
    }

    // endregion

}

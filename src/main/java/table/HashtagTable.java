/*
 * Shows Hashtag rows in a list or grid whose layout managers refuse vertical scrolling, with
 * single, non-toggling selection. createLayoutManager builds the layout manager from the inflated
 * properties, then creates the adapter and, when attached, routes its item clicks to onItemClicked
 * and binds it. Selection changes never touch the Hashtag items, because applySelection is empty.
 */
package table;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.ArrayList;

import model.dumbstruck.Hashtag;

import view.table.BaseTableView;
import view.table.CellViewAdapter;

import viewmodel.cell.HashtagCellViewModel;

public class HashtagTable
    extends BaseTableView<HashtagCellViewModel, Hashtag, ArrayList<Hashtag>>
{
    public HashtagTable(Context context)
    {
        // The one- and two-argument constructors call super directly, so each disables nested
        // scrolling itself.
        super(context);
        setNestedScrollingEnabled(false);
    }

    public HashtagTable(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setNestedScrollingEnabled(false);
    }

    public HashtagTable(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setNestedScrollingEnabled(false);
    }

    // region // ======================= BaseTableView ======================= //

    @Override
    public void createLayoutManager(RecyclerView.LayoutManager.Properties properties)
    {
        // A span count below 2 yields a LinearLayoutManager, while a span count of 4, for example,
        // yields a four-column GridLayoutManager; neither allows vertical scrolling.
        if(properties.spanCount < 2){
            LinearLayoutManager layout =
                new LinearLayoutManager(getContext(), properties.orientation, properties.reverseLayout){
                    @Override
                    public boolean canScrollVertically(){ return false; }
                };
            layout.setStackFromEnd(properties.stackFromEnd);
            // The manager is kept in the layout field as well as set on the view.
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

        adapter = createAdapter();
        adapter.registerAdapterDataObserver(adapterDataObserver);
        // Before attachment the adapter exists and is observed, but it is neither bound to the
        // view nor listening for clicks.
        if(isAttached){
            adapter.itemClickedEventHandler.addInstance(this,
                (sender, position) -> onItemClicked((CellViewAdapter)sender, (Integer)position));
            setAdapter(adapter);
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

    /**
     * Left empty, so a new selection index marks no Hashtag and leaves the items as they are.
     */
    @Override
    protected void applySelection()
    {
    }

    @Override
    public CellViewAdapter<HashtagCellViewModel, Hashtag> createAdapter()
    {
        return new CellViewAdapter<>(this, HashtagCellViewModel.class);
    }

    // endregion

}

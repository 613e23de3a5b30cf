/*
 * Shows MediaReference items where a click makes the clicked item the single selected one by
 * setting its selected flag. scrollPositionToStart reads the completely visible range from the
 * layout manager and scrolls by whole rows to bring a target item into view.
 */
package table;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;

import java.util.ArrayList;

import model.media.MediaReference;

import view.table.CellViewAdapter;
import view.table.SuperTableView;

import viewmodel.cell.MediaGridViewModel;

public class MediaGridTable
    extends SuperTableView<MediaGridViewModel, MediaReference, ArrayList<MediaReference>>
{

    public MediaGridTable(Context context)
    {
        super(context);
    }

    public MediaGridTable(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MediaGridTable(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    // region // ======================= SuperTableView ======================= //

    @Override
    protected void onItemClicked(CellViewAdapter sender, int position)
    {
        // A click only stores the clicked position as the selection; clicking the selected item
        // again does not clear it here.
        setSelection(position);
    }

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
                // Only the item at the selection index is marked and all others are cleared, so a
                // selection outside 0 to size-1, such as -1, leaves every item unselected.
                if(i == selection) {
                    items.get(i).selected.set(true);
                }
                else{
                    items.get(i).selected.set(false);
                }
            }
        }
    }

    public void scrollPositionToStart(int position){
        if(layout != null) {
            int firstPos = layout.findFirstCompletelyVisibleItemPosition();
            int lastPos = layout.findLastCompletelyVisibleItemPosition();

            // A layout that is not a grid is treated as one item per row, so rows and positions
            // coincide.
            int spanCount = 1;
            if (layout instanceof GridLayoutManager)
                spanCount = ((GridLayoutManager) layout).getSpanCount();

            // A target inside the first visible row is scrolled to directly.
            if (position < firstPos + spanCount)
                scrollToPosition(position);
            else {
                int firstVisibleSpan = firstPos / spanCount;
                int lastVisibleSpan = lastPos / spanCount;
                int numVisibleSpans = lastVisibleSpan - firstVisibleSpan;
                int positionSpan = position / spanCount;

                int numSpansToScroll;
                // Second case with 3 spans, first 0, last 8 and position 5: rows 0 to 2 are
                // visible and the target row 1 is below 2, so it scrolls one row, to max(5, 8) + 3
                // = 11.
                if (positionSpan < lastVisibleSpan)
                    numSpansToScroll = positionSpan - firstVisibleSpan;
                else
                    numSpansToScroll = numVisibleSpans;

                Log.d(getClass().getSimpleName(), "numSpansToScroll=" + numSpansToScroll + "   spanCount=" + spanCount);
                // Worked example with 3 spans, first 0, last 8 and position 10. The visible rows
                // are 0 to 2, so two rows are visible. The position's row is 3, which is not below
                // 2, so it scrolls two rows. The target is max(10, 8) + 2·3 = 16, capped at the last item.
                scrollToPosition(Math.min((Math.max(position, lastPos)) + (numSpansToScroll * spanCount),
                        layout.getItemCount() - 1));
            }
        }
    }

    @Override
    public CellViewAdapter<MediaGridViewModel, MediaReference> createAdapter()
    {
        return new CellViewAdapter<>(this, MediaGridViewModel.class);
    }

    // endregion

}

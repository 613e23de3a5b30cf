/*
 * A table of BitmapData items shown through VideoReelViewModel cells, with all selection behaviour
 * turned off. Clicks are ignored, multiple and toggled selection both report false, and
 * applySelection does nothing. Whenever the data changes, updateAdapter posts a full adapter
 * refresh to mainHandler.
 */
package table;

import android.content.Context;
import android.util.AttributeSet;

import bitmap.BitmapData;

import java.util.ArrayList;

import util.ThreadUtil;

import view.table.BaseTableView;
import view.table.CellViewAdapter;

import viewmodel.cell.VideoReelViewModel;

public class VideoReelTable extends BaseTableView<VideoReelViewModel, BitmapData, ArrayList<BitmapData>> {

    public VideoReelTable(Context context) {
        super(context);
    }

    public VideoReelTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoReelTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onItemClicked(CellViewAdapter sender, int position) {
        // nothing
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
        // nothing
    }

    @Override
    protected void updateAdapter(final boolean itemsWereSet, int oldSize) {
        // Posting to mainHandler makes notifyDataSetChanged run on that handler's thread,
        // whichever thread changed the items.
        ThreadUtil.postOnHandler(mainHandler, new Runnable() {
            @Override
            public void run() {
                // After a set call the refresh runs even when items is now null, so clearing the
                // list still updates the view. With no cell layout (0) nothing is refreshed.
                if ((items != null || itemsWereSet) && cellLayout != 0) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public CellViewAdapter<VideoReelViewModel, BitmapData> createAdapter() {
        return new CellViewAdapter<>(this, VideoReelViewModel.class);
    }
}

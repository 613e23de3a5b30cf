/*
 * A RelativeLayout that can also act as a page element, relaying its lifecycle through a private
 * TableCellHelper: setOnPage* calls store one Runnable per event there, and onResume, onPause,
 * onPreFinish and onFinish run the stored Runnable for that event, doing nothing if none is set.
 * Positioning of children is unchanged from RelativeLayout.
 */
package view.table.cell;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeTableCell extends RelativeLayout implements TableCell {

    /**
     * A per-cell helper, so callbacks are never shared between cells; replacing an action drops
     * the old one rather than chaining both.
     */
    private final TableCellHelper cellHelper = new TableCellHelper();

    public RelativeTableCell(Context context) {
        super(context);
    }

    public RelativeTableCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeTableCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This overload relies on a super constructor added in API 21 and must not be reached on
     * earlier platform versions.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RelativeTableCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setOnPagePause(Runnable action) {
        cellHelper.setOnPagePause(action);
    }

    @Override
    public void setOnPageResume(Runnable action) {
        cellHelper.setOnPageResume(action);
    }

    @Override
    public void setOnPagePreFinish(Runnable action) {
        cellHelper.setOnPagePreFinish(action);
    }

    @Override
    public void setOnPageFinish(Runnable action) {
        cellHelper.setOnPageFinish(action);
    }

    @Override
    public void onResume() {
        cellHelper.onResume();
    }

    @Override
    public void onPause() {
        cellHelper.onPause();
    }

    @Override
    public void onPreFinish() {
        cellHelper.onPreFinish();
    }

    @Override
    public void onFinish() {
        cellHelper.onFinish();
    }
}

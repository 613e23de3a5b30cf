/*
 * A pageable table of Interaction rows, each bound through a NotificationCellViewModel; paging,
 * selection and layout all come from PageableTableView, and the constructors only forward their
 * arguments.
 */
package table;

import android.content.Context;
import android.util.AttributeSet;

import model.dumbstruck.Interaction;

import view.table.CellViewAdapter;
import view.table.PageableTableView;

import viewmodel.cell.NotificationCellViewModel;

public class NotificationTable
    extends PageableTableView<NotificationCellViewModel, Interaction>
{
    public NotificationTable(Context context)
    {
        super(context);
    }

    public NotificationTable(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NotificationTable(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    // region // ======================= SuperTableView ======================= //

    @Override
    public CellViewAdapter<NotificationCellViewModel, Interaction> createAdapter()
    {
        // Pairs this table with the NotificationCellViewModel class, so each Interaction row is
        // shown through a cell view model of that type.
        return new CellViewAdapter<>(this, NotificationCellViewModel.class);
    }

    // endregion
}

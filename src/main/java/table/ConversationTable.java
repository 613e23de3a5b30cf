/*
 * A pageable table of User rows, each bound through a ConversationCellViewModel; paging, selection
 * and layout all come from PageableTableView, and the constructors only pass their arguments up.
 */
package table;

import android.content.Context;
import android.util.AttributeSet;

import model.dumbstruck.User;

import view.table.CellViewAdapter;
import view.table.PageableTableView;

import viewmodel.cell.ConversationCellViewModel;

public class ConversationTable
    extends PageableTableView<ConversationCellViewModel, User>
{
    public ConversationTable(Context context)
    {
        super(context);
    }

    public ConversationTable(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ConversationTable(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    // region // ======================= SuperTableView ======================= //

    @Override
    public CellViewAdapter<ConversationCellViewModel, User> createAdapter()
    {
        // Pairs this table with the ConversationCellViewModel class, so each User row is shown
        // through a cell view model of that type.
        return new CellViewAdapter<>(this, ConversationCellViewModel.class);
    }

    // endregion
}

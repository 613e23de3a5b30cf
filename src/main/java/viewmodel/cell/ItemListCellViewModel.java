package viewmodel.cell;

import java.util.ArrayList;

import table.Table;

/**
 * Cell view model that shows a single item of a table
 */
public interface ItemListCellViewModel<I> extends CellViewModel {

    /**
     * Receives the table whose rows this cell shows, and implementations may ignore it.
     */
    void init(Table<? extends ItemListCellViewModel<I>, I, ? extends ArrayList<I>> table);

    void setCellItem(I item);

    I getCellItem();
}

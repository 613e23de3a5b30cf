/*
 * Declares what a list view must offer to show cell view models of type T over items of type U,
 * held in a list V. The items can be flat or grouped into sections, each keyed by a string. It
 * covers setting and reading items and layout ids, single, multiple or toggled selection, and a
 * popup for one item, whose current item is exposed through a read-only observable field. It also
 * maps an item to its position and a position to its view.
 */
package table;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import binding.ReadOnlyObservableField;

import java.util.ArrayList;
import java.util.List;

import viewmodel.cell.ItemListCellViewModel;

public interface Table<T extends ItemListCellViewModel<U>, U, V extends ArrayList<U>> {

    boolean hasSections();
    void setSectionedItems(List<Pair<String, V>> items);
    List<Pair<String, V>> getSectionedItems();

    void setItems(V items);
    V getItems();

    void setItemsAndSelection(V items, int selection);

    boolean isInfinite();
    void setInfinite(boolean infinite);

    ArrayList<U> getStaticItems();

    void setSectionHeaderLayout(int sectionHeaderLayout);
    int getSectionHeaderLayout();

    void setCellLayout(int cellLayout);
    int getCellLayout();

    boolean canShowPopup(U item);
    void setPopupRequest(U item);
    ReadOnlyObservableField<U> popupShownItem();

    boolean hasMultipleSelection();
    boolean togglesSelection();

    int getSelection();
    void setSelection(int selection);

    void setPreventDetachedState(boolean preventDetachedState);

    boolean isTouchInverted();
    void setTouchInverted(boolean touchInverted);

    // check if an item is part of the table's set
    int findPosition(U item);
    // get the view for a certain item position
    View findViewByPosition(int pos);

    int getAdapterPosition();

    Context getContext();

    U getSelectedItem();

}

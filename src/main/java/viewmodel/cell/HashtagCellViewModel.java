/*
 * Binds one Hashtag to a table cell: setCellItem posts the item to Dumbstruck's handler, which
 * stores it and flags needExecuteBindings, and a click navigates to the stored hashtag.
 */
package viewmodel.cell;

import android.databinding.ObservableField;
import android.view.View;

import application.Dumbstruck;

import java.util.ArrayList;

import model.dumbstruck.Hashtag;

import table.Table;

public class HashtagCellViewModel extends BaseCellViewModel implements ItemListCellViewModel<Hashtag> {

    public final ObservableField<Hashtag> hashtag = new ObservableField<>();

    public final View.OnClickListener onClickItem = view -> onItemClicked(view);

    public HashtagCellViewModel(){
        super();
    }

    @Override
    public void init(Table<? extends ItemListCellViewModel<Hashtag>, Hashtag, ? extends ArrayList<Hashtag>> table) {
    }

    public void setHashtag(Hashtag hashtag){
        Dumbstruck.runOnHandler(() -> {
            // Compares references, so setting the same instance again does not flag bindings,
            // while an equal but distinct object does.
            if(this.hashtag.get() != hashtag) {
                this.hashtag.set(hashtag);
                needExecuteBindings.set(true);
            }
        });
    }

    final void onItemClicked(View view){
        Hashtag hashtag = this.hashtag.get();
        // A click before any item is set does nothing.
        if(hashtag != null){
            hashtag.navigateTo();
        }
    }

    @Override
    public void setCellItem(Hashtag item) {
        setHashtag(item);
    }

    @Override
    public Hashtag getCellItem() {
        return hashtag.get();
    }
}

/*
 * Binds one public feed item to a cell and opens the item's public feed when the cell is tapped.
 * setCellItem forwards to setPublicFeedItem, which updates the observable field on the handler.
 * getCellItem reads that field back.
 */
package viewmodel.cell;

import android.databinding.ObservableField;
import android.view.View;

import application.Dumbstruck;

import java.util.ArrayList;

import model.dumbstruck.PublicFeedItem;

import table.Table;

public class PublicFeedItemCellViewModel extends BaseCellViewModel implements ItemListCellViewModel<PublicFeedItem>
{
  public final ObservableField<PublicFeedItem> publicFeedItem = new ObservableField<>();

  public void setPublicFeedItem(final PublicFeedItem publicFeedItem)
  {
    Dumbstruck.runOnHandler(() ->
    {
      // A repeat of the same instance skips the update, so bindings are only flagged when the item
      // actually changes.
      if(this.publicFeedItem.get() != publicFeedItem)
      {
        this.publicFeedItem.set(publicFeedItem);
        needExecuteBindings.set(true);
      }
    });
  }
  public final View.OnClickListener onClickItem = v -> onItemClicked(v);

  final void onItemClicked(final View v)
  {
    final PublicFeedItem publicFeedItem = this.publicFeedItem.get();
    if(publicFeedItem != null)
      publicFeedItem.getPublicFeed().navigateTo();
  }

  @Override
  public void init(Table<? extends ItemListCellViewModel<PublicFeedItem>,
    PublicFeedItem, ? extends ArrayList<PublicFeedItem>> table) { }

  @Override
  public void setCellItem(final PublicFeedItem obj)
  {
    setPublicFeedItem(obj);
  }

  @Override
  public PublicFeedItem getCellItem()
  {
    return publicFeedItem.get();
  }
}

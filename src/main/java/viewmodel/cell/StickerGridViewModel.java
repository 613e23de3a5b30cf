/*
 * Drives a grid cell that shows a Sticker thumbnail with a border, padding, a background and a
 * selection state. setSticker swaps the bound sticker, moves the previous bitmap into
 * oldThumbImage, clears the thumbnail, starts an async load and mirrors the sticker's selected
 * flag through a weak listener. The old bitmap is recycled only in onBindingsExecuted, once the
 * bindings no longer reference it. Items set while detached wait in preservedItem until
 * onAttached, and onDetached saves the item and clears it through onFinish.
 */
package viewmodel.cell;

import android.graphics.Bitmap;
import android.text.TextUtils;

import application.Dumbstruck;

import com.evdevo.dumbstruck.R;

import java.util.ArrayList;

import model.sticker.Sticker;

import table.Table;

import util.DisplayUtil;
import util.StickerUtil;

public class StickerGridViewModel extends AspectThumbViewModel implements ItemListCellViewModel<Sticker>
{
    
    //region Private Members
    
    private Sticker sticker;
    private Sticker preservedItem;
    /**
     * Holds the bitmap replaced by the last setSticker until the next bindings pass runs, so it is
     * not recycled while still bound.
     */
    private Bitmap oldThumbImage = null;
    
    //endregion
    
    //region Constructor
    
    public StickerGridViewModel()
    {
        super();
        // Border and padding sizes are given in dp and converted to pixels for the current
        // display.
        setBorderWidth(DisplayUtil.dpToPx(0.667F));
        this.borderColor.set(Dumbstruck.current.getResources().getColor(R.color.medium_grey));
        this.setThumbPadding(DisplayUtil.dpToPx(15.0F));
        this.backgroundColor.set(Dumbstruck.current.getResources().getColor(R.color.dark_grey));
    }
    
    //endregion
    
    //region Sticker Getter/Setter
    
    public void setSticker(Sticker sticker)
    {
        Dumbstruck.runOnHandler(() ->
        {
            // Setting the same instance again does nothing, so the thumbnail is neither cleared
            // nor reloaded.
            if(this.sticker != sticker)
            {
                if(this.sticker != null)
                {
                    // Stops mirroring the previous sticker's selection into this cell.
                    this.sticker.selectedStateChanged.removeWeakInstance(this);
                }
                
                this.sticker = sticker;
                this.isLoading.set(false);
                
                //Save the old image so it can be recycled once the bindings have executed
                this.oldThumbImage = this.thumbImage.get();
                // The cleared thumbnail makes the delayed updateLoadingState set isLoading to
                // true, unless the new image has arrived within 200 ms.
                this.thumbImage.set(null);
                
                //Set the loading state async
                Dumbstruck.handler.postDelayed(() -> updateLoadingState(), 200);
                
                if(this.sticker != null)
                {
                    onStickerChanged();
                    // Copies the current selected flag right away instead of waiting for a change
                    // event.
                    onSelectedStateChanged();
                    this.sticker.selectedStateChanged.addWeakInstance(this, selectedStateChangedTarget);
                }
                else
                {
                    // With no sticker bound, the cell shows as unselected.
                    this.selected.set(false);
                }
                
                this.needExecuteBindings.set(true);
            }
        });
    }
    
    //endregion
    
    //region Private Methods
    
    @Override
    protected void onBindingsExecuted()
    {
        //Free the old thumb bitmap
        if(oldThumbImage != null)
        {
            oldThumbImage.recycle();
            oldThumbImage = null;
        }
    }
    
    private void onStickerChanged()
    {
        if(this.sticker != null && !TextUtils.isEmpty(sticker.getName()))
        {
            // The requested sticker is captured so the callback can drop a late result. For
            // example, if sticker A is still loading when B is set, A's bitmap does not match B's
            // name and is not shown.
            Sticker loadingSticker = this.sticker;
            StickerUtil.loadSticker(loadingSticker, 40000).continueOnMainTread(o ->
            {
                Sticker currentSticker = this.sticker;
                if(currentSticker != null && loadingSticker.getName().equals(currentSticker.getName()))
                {
                    this.thumbImage.set((Bitmap) o);
                    updateLoadingState();
                }
            });
        }
        else
        {
            // Stickers with an empty name are not loaded, and updateLoadingState then keeps
            // isLoading on.
            this.thumbImage.set(null);
        }
    }
    
    final void updateLoadingState()
    {
        Dumbstruck.runOnHandler(() ->
        {
            // Loading ends only when a bitmap is present and a sticker with a non-empty name is
            // bound.
            if(this.thumbImage.get() != null && sticker != null && !TextUtils.isEmpty(sticker.getName()))
            {
                this.isLoading.set(false);
            }
            else
            {
                this.isLoading.set(true);
            }
            this.needExecuteBindings.set(true);
        });
    }
    
    @Override
    protected void onSelectedStateChanged()
    {
        // Reads sticker without a null check; within setSticker it is called only in the non-null
        // branch.
        this.selected.set(sticker.selected.get());
    }
    
    //endregion
    
    //region CellViewModel Implementation
    
    @Override
    public void init(Table<? extends ItemListCellViewModel<Sticker>, Sticker, ? extends ArrayList<Sticker>> table)
    {
        //We don't need to use this
    }
    
    @Override
    public void setCellItem(Sticker obj)
    {
        //Save the obj before attached
        if(!isAttached)
        {
            // While detached, the sticker is only stored, and nothing loads until onAttached.
            this.preservedItem = obj;
        }
        else
        {
            this.setSticker(obj);
        }
    }
    
    /**
     * Returns the bound sticker while attached, otherwise the stored one, so onDetached can save
     * whatever the cell currently shows.
     */
    @Override
    public Sticker getCellItem()
    {
        //This Cell is attached get value from sticker, otherwise use the preserved
        return isAttached ? sticker : preservedItem;
    }
    
    //endregion
    
    //region BaseViewModel Overrides
    
    @Override
    public void onFinish()
    {
        // setSticker(null) unsubscribes the selection listener and moves the current bitmap into
        // oldThumbImage for recycling.
        super.onFinish();
        this.setSticker(null);
    }
    
    @Override
    public void onAttached()
    {
        super.onAttached();
        // setCellItem applies preservedItem through setSticker only if isAttached is true after
        // super.onAttached.
        onBind();
        
        //Set the sticker here
        this.setCellItem(preservedItem);
    }
    
    @Override
    public void onDetached()
    {
        //Save the sticker
        this.preservedItem = getCellItem();
        
        //Cleanup
        super.onDetached();
        // preservedItem was saved before this cleanup, so the next onAttached restores the same
        // sticker.
        onFinish();
    }
    
    //endregion
    
}

/*
 * Binds a PublicFeedItemCellViewModel to a feed item cell: a button whose click listener and
 * background colour come from the view model, an icon and a text label. The colour, icon and text
 * are read from the item held in the view model's publicFeedItem field. Slot 0 watches that field
 * and slot 1 watches the view model itself. A change in either sets a bit in mDirtyFlags and
 * requests a rebind, and executeBindings snapshots the bits and applies the values they cover.
 * Instances come from the static inflate and bind methods, which check the root view's tag.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdevo.dumbstruck.R;

import model.dumbstruck.PublicFeedItem;

import viewmodel.cell.PublicFeedItemCellViewModel;

public class CellPublicFeedItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * With no ID map, all four views are found through their layout tags.
     */
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    private final android.widget.FrameLayout mboundView0;
    private final view.ElevatedButton mboundView1;
    private final android.widget.ImageView mboundView2;
    private final android.widget.TextView mboundView3;
    // variables
    private PublicFeedItemCellViewModel mCellVm;

    // bit 0: publicFeedItem, bit 1: cellVm, bit 2: rebind everything
    private long mDirtyFlags = -1;
    public CellPublicFeedItemBinding(DataBindingComponent bindingComponent, View root) {
        // 2 observable slots: 0 for publicFeedItem and 1 for the view model.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (view.ElevatedButton) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 2 is the full-rebind bit; both masks in executeBindings include 0x4.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 1 is accepted; any other id returns false.
        boolean variableSet = true;
        switch(variableId) {
            case 1 :
                setCellVm((PublicFeedItemCellViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }
    public void setCellVm(PublicFeedItemCellViewModel CellVm) {
        // Registering the view model in slot 1 lets its whole-object change notifications set bit
        // 1.
        updateRegistration(1, CellVm);
        this.mCellVm = CellVm;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }
    public PublicFeedItemCellViewModel getCellVm() {
        return mCellVm;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangePublicFeedItem((ObservableField<PublicFeedItem>) object, fieldId);
            case 1 :
                return onChangeCellVm((PublicFeedItemCellViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangePublicFeedItem(ObservableField<PublicFeedItem> PublicFeedItem, int fieldId) {
        // Only fieldId 0, a replacement of the whole item, marks bit 0; other field ids are
        // ignored.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeCellVm(PublicFeedItemCellViewModel CellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are taken and reset under the lock so changes during binding start a new pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int cellVmPublicFeedItemGetTextRes = 0;
        model.dumbstruck.PublicFeedItem cellVmPublicFeedItemGet = null;
        int cellVmPublicFeedItemGetColor = 0;
        int cellVmPublicFeedItemGetIconRes = 0;
        PublicFeedItemCellViewModel cellVm = mCellVm;
        android.view.View.OnClickListener cellVmOnClickItemAndroidViewView = null;
        android.databinding.ObservableField<model.dumbstruck.PublicFeedItem> cellVmPublicFeedItem = null;

        // 0x7 covers item change, view model change and full rebind.
        if ((dirtyFlags & 0x7L) != 0) {
            // read cellVm
            updateRegistration(1, cellVm);
            // 0x6 leaves out bit 0, so a new item in publicFeedItem does not re-read the click
            // listener.
            if ((dirtyFlags & 0x6L) != 0 && cellVm != null) {
                // read cellVm.onClickItem
                cellVmOnClickItemAndroidViewView = cellVm.onClickItem;
            }

                // The item is not masked further: each of the three bits can change which item is
                // shown, so it is re-read whenever the outer test passes.
                if (cellVm != null) {
                    // read cellVm.publicFeedItem
                    cellVmPublicFeedItem = cellVm.publicFeedItem;
                }
                // Called even with a null field, so slot 0 always watches the current view model's
                // field or nothing.
                updateRegistration(0, cellVmPublicFeedItem);

                if (cellVmPublicFeedItem != null) {
                    // read cellVm.publicFeedItem.get()
                    cellVmPublicFeedItemGet = cellVmPublicFeedItem.get();
                }


                // With no item, the colour, icon and text stay 0, and those zeros are still passed
                // to the views below.
                if (cellVmPublicFeedItemGet != null) {
                    // read cellVm.publicFeedItem.get().getIconRes()
                    cellVmPublicFeedItemGetIconRes = cellVmPublicFeedItemGet.getIconRes();
                    // read cellVm.publicFeedItem.get().getTextRes()
                    cellVmPublicFeedItemGetTextRes = cellVmPublicFeedItemGet.getTextRes();
                    // read cellVm.publicFeedItem.get().getColor()
                    cellVmPublicFeedItemGetColor = cellVmPublicFeedItemGet.getColor();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

                // The listener comes from onClickItem, a plain field with no registration, so it
                // only changes with a new view model or a full rebind.
                this.mboundView1.setOnClickListener(cellVmOnClickItemAndroidViewView);
        }
        // Same mask as the read block, so the views receive exactly the values just read.
        if ((dirtyFlags & 0x7L) != 0) {

                this.mboundView1.setCardBackgroundColor(cellVmPublicFeedItemGetColor);
                this.mboundView2.setImageResource(cellVmPublicFeedItemGetIconRes);
                // The int overload of setText takes a string resource ID, which getTextRes
                // supplies.
                this.mboundView3.setText(cellVmPublicFeedItemGetTextRes);
        }
    }

    public static CellPublicFeedItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static CellPublicFeedItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (CellPublicFeedItemBinding)DataBindingUtil.<CellPublicFeedItemBinding>inflate(inflater, R.layout.cell_public_feed_item, root, attachToRoot, bindingComponent);
    }
    public static CellPublicFeedItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static CellPublicFeedItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // The layout is inflated without a parent, then checked and bound through bind.
        return bind(inflater.inflate(R.layout.cell_public_feed_item, null, false), bindingComponent);
    }
    public static CellPublicFeedItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static CellPublicFeedItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root's tag identifies the layout it came from; any other tag is rejected with a
        // RuntimeException before the view casts run.
        if (!"layout/cell_public_feed_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellPublicFeedItemBinding(bindingComponent, view);
    }
}

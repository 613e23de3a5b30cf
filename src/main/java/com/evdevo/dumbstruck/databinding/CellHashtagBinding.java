/*
 * Binds a hashtag cell, a frame with one button, to a HashtagCellViewModel. The button shows the
 * hashtag value after a "#" and uses the model's item click listener. Setting the model, or a
 * change in it or its hashtag observable, sets a bit in mDirtyFlags and asks for a rebind.
 * executeBindings takes and clears those bits and rewrites only what they cover. inflate and bind
 * build the object from the cell_hashtag layout after checking the root tag.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evdevo.dumbstruck.R;

import model.dumbstruck.Hashtag;

import view.TextViewButton;

import viewmodel.cell.HashtagCellViewModel;

public class CellHashtagBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final FrameLayout mboundView0;
    private final TextViewButton mboundView1;
    // variables
    private HashtagCellViewModel mCellVm;

    public CellHashtagBinding(DataBindingComponent bindingComponent, View root) {
        // Two observable slots: 0 the hashtag field, 1 the model. mapBindings collects the 2 bound
        // views, the root frame and the button.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextViewButton) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is the full-pass bit included in both masks below, so every view is written on
            // the next pass. It replaces any other pending bits.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // Only variable id 1 is accepted; any other id returns false and changes nothing.
            case 1 :
                setCellVm((HashtagCellViewModel) variable);
                break;
            default :
                variableSet = false;
                break;

        }
        return variableSet;
    }

    public void setCellVm(HashtagCellViewModel CellVm) {
        // Slot 1 routes the model's own notifications to onFieldChange, and a null model drops the
        // listener. Bit 0x2 is in both masks, so a new model refreshes the listener and the text.
        updateRegistration(1, CellVm);
        this.mCellVm = CellVm;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }

    public HashtagCellViewModel getCellVm() {
        return mCellVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeHashtagCellV((ObservableField<Hashtag>) object, fieldId);
            case 1 :
                return onChangeCellVm((HashtagCellViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeHashtagCellV(ObservableField<Hashtag> HashtagCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeCellVm(HashtagCellViewModel CellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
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
        android.view.View.OnClickListener cellVmOnClickItem = null;
        android.databinding.ObservableField<Hashtag> HashtagCellVm = null;
        java.lang.String cellVmHashtag = null;
        model.dumbstruck.Hashtag hashtagCellVmHashtag = null;
        HashtagCellViewModel cellVm = mCellVm;

        synchronized (this) {
            // The bits are copied and cleared under the lock, so a change during this pass
            // schedules another one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        if ((dirtyFlags & 0x7L) != 0) {
            updateRegistration(1, cellVm);

                // 0x6 is model or full pass. onClickItem is a plain field, so a hashtag change
                // alone (flags 0x1) leaves the listener as it is and only resets the text.
                if ((dirtyFlags & 0x6L) != 0 && cellVm != null) {
                    // read cellVm.onClickItem
                    cellVmOnClickItem = cellVm.onClickItem;
                }

                if (cellVm != null) {
                    // read cellVm.hashtag
                    HashtagCellVm = cellVm.hashtag;
                }


                // Moves slot 0 onto the current model's hashtag observable. A null model yields
                // null here and removes the listener.
                updateRegistration(0, HashtagCellVm);


                if (HashtagCellVm != null) {
                    // read cellVm.hashtag.get()
                    hashtagCellVmHashtag = HashtagCellVm.get();
                }


                // The value is read only when a hashtag is present. Otherwise it stays null, and
                // Java string concatenation turns null into "null", so the text becomes "#null".
                if (hashtagCellVmHashtag != null) {
                    // read cellVm.hashtag.get().hashtagValue
                    cellVmHashtag = hashtagCellVmHashtag.getHashtagValue();
                }


                // read ("#") + (cellVm.hashtag.get().hashtagValue)
                cellVmHashtag = ("#") + (cellVmHashtag);
        }
        // Runs only on model or full-pass bits, matching the guard that read the listener.
        if ((dirtyFlags & 0x6L) != 0) {
            this.mboundView1.setOnClickListener(cellVmOnClickItem);
        }
        // The text is rewritten on any of the three bits.
        if ((dirtyFlags & 0x7L) != 0) {
            this.mboundView1.setText(cellVmHashtag);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): cellVm.hashtag
        flag 1 (0x2L): cellVm
        flag 2 (0x4L): null
    flag mapping end*/

    public static CellHashtagBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static CellHashtagBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        // Inflates cell_hashtag through DataBindingUtil with the given component. attachToRoot
        // decides whether the view is added to root.
        return (CellHashtagBinding) DataBindingUtil.inflate(inflater, R.layout.cell_hashtag, root, attachToRoot,
                bindingComponent);
    }

    public static CellHashtagBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static CellHashtagBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and then applies the tag check in bind.
        return bind(inflater.inflate(R.layout.cell_hashtag, null, false), bindingComponent);
    }

    public static CellHashtagBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static CellHashtagBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must be tagged "layout/cell_hashtag_0"; any other tag, including null, throws a
        // RuntimeException.
        if (!"layout/cell_hashtag_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellHashtagBinding(bindingComponent, view);
    }
}

/*
 * Binds a hashtag completion row, a linear layout with two text views, to a HashtagCellViewModel.
 * The first view shows the hashtag value after a "#", and the second shows a plural posts-count
 * string built from the hashtag's refCount. Setting the model, or a change in it or its hashtag
 * observable, sets a bit in mDirtyFlags and asks for a rebind. executeBindings takes and clears
 * those bits and rewrites both texts whenever any bit is set. inflate and bind create the object
 * from the cell_hashtag_completion layout after checking the root tag.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevo.dumbstruck.R;

import model.dumbstruck.Hashtag;

import viewmodel.cell.HashtagCellViewModel;

public class CellHashtagCompletionBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final LinearLayout mboundView0;
    private final TextView mboundView1;
    private final TextView mboundView2;
    // variables
    private HashtagCellViewModel mCellVm;

    public CellHashtagCompletionBinding(DataBindingComponent bindingComponent, View root) {
        // Two observable slots (0 the hashtag field, 1 the model) and 3 bound views: the root and
        // two text views.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is the full-pass bit inside the 0x7 mask, so both texts are written on the next
            // pass. It replaces any other pending bits.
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
        // Slot 1 listens to the model, and a null model drops the old listener. Bit 0x2 lies
        // within 0x7, so both texts refresh.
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
        // Slot 0 is the hashtag observable (bit 0x1) and slot 1 the model (bit 0x2). Only field id
        // 0, which means the whole observable changed, sets the bit and returns true to request a
        // rebind.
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
        int hashtagCellVmHashtagRefCount = 0;
        android.databinding.ObservableField<Hashtag> HashtagCellVm = null;
        java.lang.String cellVmHashtag = null;
        java.lang.String hashtagCellVmHashtagHashtagValue = null;
        HashtagCellViewModel cellVm = mCellVm;
        java.lang.String postsCountText = null;
        model.dumbstruck.Hashtag hashtagCellVmHashtag = null;

        synchronized (this) {
            // Copies and clears the bits under the lock, so a change that comes in during this
            // pass gets its own later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        if ((dirtyFlags & 0x7L) != 0) {
            // One mask, 0x7, covers every input here, so any change re-reads the model, the
            // hashtag and both derived strings.
            updateRegistration(1, cellVm);


                if (cellVm != null) {
                    // read cellVm.hashtag
                    HashtagCellVm = cellVm.hashtag;
                }


                // Puts the listener on the current model's hashtag observable. A null model or
                // hashtag field leaves slot 0 empty.
                updateRegistration(0, HashtagCellVm);


                if (HashtagCellVm != null) {
                    // read cellVm.hashtag.get()
                    hashtagCellVmHashtag = HashtagCellVm.get();
                }


                // Both values are read only when a hashtag is present. Otherwise refCount stays 0
                // and the value stays null.
                if (hashtagCellVmHashtag != null) {
                    // read cellVm.hashtag.get().refCount
                    hashtagCellVmHashtagRefCount = hashtagCellVmHashtag.getRefCount();
                    // read cellVm.hashtag.get().hashtagValue
                    hashtagCellVmHashtagHashtagValue = hashtagCellVmHashtag.getHashtagValue();
                }

                getRoot().getResources().getQuantityString(R.plurals.postsCount, hashtagCellVmHashtagRefCount, hashtagCellVmHashtagRefCount);

                // read getRoot().getResources().getQuantityString(R.plurals.postsCount, cellVm.hashtag.get().refCount, cellVm.hashtag.get().refCount)
                postsCountText = getRoot().getResources().getQuantityString(R.plurals.postsCount, hashtagCellVmHashtagRefCount, hashtagCellVmHashtagRefCount);


                // read ("#") + (cellVm.hashtag.get().hashtagValue)
                cellVmHashtag = ("#") + (hashtagCellVmHashtagHashtagValue);
        }
        // postsCountText comes from the postsCount plural resource, with refCount both picking the
        // plural form and filling in the number. With no hashtag the count is 0, and concatenation
        // makes the first text "#null".
        if ((dirtyFlags & 0x7L) != 0) {
            this.mboundView1.setText(cellVmHashtag);
            this.mboundView2.setText(postsCountText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): cellVm.hashtag
        flag 1 (0x2L): cellVm
        flag 2 (0x4L): null
    flag mapping end*/

    public static CellHashtagCompletionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static CellHashtagCompletionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        // Inflates cell_hashtag_completion through DataBindingUtil with the given component,
        // adding it to root only if attachToRoot is true.
        return (CellHashtagCompletionBinding) DataBindingUtil.inflate(inflater, R.layout.cell_hashtag_completion, root,
                attachToRoot, bindingComponent);
    }

    public static CellHashtagCompletionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static CellHashtagCompletionBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and then goes through the tag check in bind.
        return bind(inflater.inflate(R.layout.cell_hashtag_completion, null, false), bindingComponent);
    }

    public static CellHashtagCompletionBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static CellHashtagCompletionBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must be tagged "layout/cell_hashtag_completion_0"; any other tag, including
        // null, throws a RuntimeException.
        if (!"layout/cell_hashtag_completion_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellHashtagCompletionBinding(bindingComponent, view);
    }
}

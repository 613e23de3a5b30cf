/*
 * Keeps one grid cell view tree in step with a VideoPlaceholderViewModel. A setter call or an
 * observable change only sets a bit in mDirtyFlags and asks for a rebind. executeBindings later
 * takes and clears those bits under the lock, reads just the affected observables, re-registers
 * listeners on them and pushes the values to four views: root visibility from isVisible, the image
 * from placeholderImage, the frame from isLoading and the overlay view from selected(). The static
 * inflate and bind methods build an instance from the cell_image_grid layout, and the constructor
 * marks everything dirty.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdevo.dumbstruck.R;

import view.ParentFactorLayout;
import view.PercentFrameLayout;
import view.RoundedImageView;

import viewmodel.cell.VideoPlaceholderViewModel;

public class CellImageGridBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    private final ParentFactorLayout mboundView0;
    private final RoundedImageView mboundView1;
    private final PercentFrameLayout mboundView2;
    private final View mboundView3;
    private VideoPlaceholderViewModel mCellVm;
    // status bit flags
    private long mDirtyFlags = -1;

    public CellImageGridBinding(DataBindingComponent bindingComponent, View root) {
        // The 5 is the number of local observable slots, matching registration ids 0 through 4
        // used by updateRegistration and onFieldChange.
        super(bindingComponent, root, 5);
        // Four view slots are mapped, indices 0 to 3, and cast below; each tag is cleared after
        // the cast and setRootTag associates this binding with the root view.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (ParentFactorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (RoundedImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (PercentFrameLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (View) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings writes all views even with no view
        // model: with cellVm null the image is cleared, the frame and the root are GONE and the
        // overlay is INVISIBLE.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs the 0x20 bit; every mask tested in executeBindings (0x23,
            // 0x26, 0x2a, 0x32) includes 0x20, so each branch runs on the next pass.
            mDirtyFlags = 0x20L;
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
        // Only variable id 1 is accepted; any other id returns false without touching state.
        switch (variableId) {
            case 1:
                setCellVm((viewmodel.cell.VideoPlaceholderViewModel) variable);
                return true;
        }
        return false;
    }

    public void setCellVm(VideoPlaceholderViewModel cellVm) {
        // Slot 1 now watches the new view model, so its property changes reach onChangeCellVm. Bit
        // 0x2 is part of all four masks, so replacing the view model recomputes every view.
        updateRegistration(1, cellVm);
        this.mCellVm = cellVm;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }

    public VideoPlaceholderViewModel getCellVm() {
        return mCellVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 placeholder image, 1 view model,
        // 2 loading, 3 visible, 4 selected. Each handler sets its own bit and returns true, and an
        // unknown slot returns false.
        switch (localFieldId) {
            case 0:
                return onChangePlaceholderI((android.databinding.ObservableField<android.graphics.drawable.Drawable>) object, fieldId);
            case 1:
                return onChangeCellVm((viewmodel.cell.VideoPlaceholderViewModel) object, fieldId);
            case 2:
                return onChangeIsLoadingCel((android.databinding.ObservableBoolean) object, fieldId);
            case 3:
                return onChangeIsVisibleCel((android.databinding.ObservableBoolean) object, fieldId);
            case 4:
                return onChangeSelectedCell((android.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }

    private boolean onChangePlaceholderI(android.databinding.ObservableField<android.graphics.drawable.Drawable> placeholderImageCellVm, int fieldId) {
        // Only fieldId 0 sets the flag; any other field id is ignored and reported as no change.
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

    private boolean onChangeCellVm(viewmodel.cell.VideoPlaceholderViewModel cellVm, int fieldId) {
        switch (fieldId) {
            // Any fieldId-0 change on the view model sets 0x2, the same bit setCellVm uses, so all
            // four views are recomputed.
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeIsLoadingCel(android.databinding.ObservableBoolean isLoadingCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeIsVisibleCel(android.databinding.ObservableBoolean isVisibleCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeSelectedCell(android.databinding.ObservableBoolean selectedCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }

    /* flag mapping
        flag 0 (0x1L): cellVm.placeholderImage
        flag 1 (0x2L): cellVm
        flag 2 (0x4L): cellVm.isLoading
        flag 3 (0x8L): cellVm.isVisible
        flag 4 (0x10L): cellVm.selected()
        flag 5 (0x20L): invalidate all
    */
    @Override
    protected void executeBindings() {
        // Copying and clearing inside the lock means a change that arrives while views are being
        // written sets fresh bits for the next pass instead of being wiped.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isVisibleCellVmGet = false;
        int isVisibleCellVmVisibility = 0;
        ObservableField<Drawable> placeholderImageCellVm = null;
        int selectedCellVmVisibility = 0;
        VideoPlaceholderViewModel cellVm = mCellVm;
        ObservableBoolean isLoadingCellVm = null;
        boolean isLoadingCellVmGet = false;
        int isLoadingCellVmVisibility = 0;
        ObservableBoolean isVisibleCellVm = null;
        ObservableBoolean selectedCellVm = null;
        Drawable placeholderImageCellVmGet = null;
        boolean selectedCellVmGet = false;
        // 0x3f covers bits 0 to 5, so any dirty bit enters this block.
        if ((dirtyFlags & 0x3fL) != 0) {
            // Re-registering on every pass keeps slot 1 pointed at whatever mCellVm holds now.
            updateRegistration(1, cellVm);
            // 0x23 is placeholder (0x1) plus view model (0x2) plus invalidate-all (0x20). A lone
            // placeholder change with flags 0x1 runs only this block and setImageDrawable.
            if ((dirtyFlags & 0x23L) != 0) {
                if (cellVm != null) {
                    placeholderImageCellVm = cellVm.placeholderImage;
                }
                // Slot 0 is re-pointed at the current field, or at nothing when the view model or
                // its field is null, so changes come from the field that is actually shown.
                updateRegistration(0, placeholderImageCellVm);
                if (placeholderImageCellVm != null) {
                    placeholderImageCellVmGet = placeholderImageCellVm.get();
                }
            }
            // 0x26 is loading (0x4) plus 0x2 plus 0x20.
            if ((dirtyFlags & 0x26L) != 0) {
                if (cellVm != null) {
                    isLoadingCellVm = cellVm.isLoading;
                }
                updateRegistration(2, isLoadingCellVm);
                if (isLoadingCellVm != null) {
                    isLoadingCellVmGet = isLoadingCellVm.get();
                }
                if ((dirtyFlags & 0x26L) != 0) {
                    if (isLoadingCellVmGet) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }
                // A null view model or field leaves the value false, which gives GONE.
                isLoadingCellVmVisibility = isLoadingCellVmGet ? (android.view.View.VISIBLE) : (android.view.View.GONE);
            }
            // 0x2a is visible (0x8) plus 0x2 plus 0x20; the result drives the root view.
            if ((dirtyFlags & 0x2aL) != 0) {
                if (cellVm != null) {
                    isVisibleCellVm = cellVm.isVisible;
                }
                updateRegistration(3, isVisibleCellVm);
                if (isVisibleCellVm != null) {
                    isVisibleCellVmGet = isVisibleCellVm.get();
                }
                if ((dirtyFlags & 0x2aL) != 0) {
                    if (isVisibleCellVmGet) {
                        dirtyFlags |= 0x80L;
                    } else {
                        dirtyFlags |= 0x40L;
                    }
                }
                isVisibleCellVmVisibility = isVisibleCellVmGet ? (android.view.View.VISIBLE) : (android.view.View.GONE);
            }
            // 0x32 is selected (0x10) plus 0x2 plus 0x20. selected() is a method call, made again
            // on each pass through this block.
            if ((dirtyFlags & 0x32L) != 0) {
                if (cellVm != null) {
                    selectedCellVm = cellVm.selected();
                }
                updateRegistration(4, selectedCellVm);
                if (selectedCellVm != null) {
                    selectedCellVmGet = selectedCellVm.get();
                }
                if ((dirtyFlags & 0x32L) != 0) {
                    if (selectedCellVmGet) {
                        dirtyFlags |= 0x200L;
                    } else {
                        dirtyFlags |= 0x100L;
                    }
                }
                // Uses INVISIBLE rather than GONE, so the overlay keeps its layout space when the
                // cell is not selected.
                selectedCellVmVisibility = selectedCellVmGet ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE);
            }
        }
        // Only groups with a dirty bit are written. For example, flags 0x8 alone change just the
        // root visibility.
        if ((dirtyFlags & 0x2aL) != 0) {
            mboundView0.setVisibility(isVisibleCellVmVisibility);
        }
        if ((dirtyFlags & 0x23L) != 0) {
            // A null drawable, from a missing view model or an empty field, clears the image.
            mboundView1.setImageDrawable(placeholderImageCellVmGet);
        }
        if ((dirtyFlags & 0x26L) != 0) {
            mboundView2.setVisibility(isLoadingCellVmVisibility);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            mboundView3.setVisibility(selectedCellVmVisibility);
        }
    }

    public static CellImageGridBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Overloads without a component fall back to DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static CellImageGridBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<CellImageGridBinding>inflate(inflater, R.layout.cell_image_grid, root, attachToRoot, bindingComponent);
    }

    public static CellImageGridBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static CellImageGridBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and then goes through bind, so the tag check below applies.
        return bind(inflater.inflate(R.layout.cell_image_grid, null, false), bindingComponent);
    }

    public static CellImageGridBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static CellImageGridBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry the layout tag "layout/cell_image_grid_0". Any other tag, including
        // none, throws before a binding is built.
        if (!"layout/cell_image_grid_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellImageGridBinding(bindingComponent, view);
    }
}

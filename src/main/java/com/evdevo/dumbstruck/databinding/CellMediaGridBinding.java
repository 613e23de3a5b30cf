/*
 * Keeps a media grid cell in step with a MediaGridViewModel. The setter and the observable
 * callbacks only set bits in mDirtyFlags and ask for a rebind. executeBindings takes and clears
 * the bits under the lock, re-reads just the dirty observables, re-registers listeners and writes
 * the results: the thumbnail bitmap to the image view, the duration text and its frame's
 * visibility, the progress bar from isLoading and an overlay from selected(). The static inflate
 * and bind methods create an instance from cell_media_grid, and the constructor marks everything
 * dirty so the first pass fills every view.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdevo.dumbstruck.R;

import view.AspectConstrainedFrameLayout;

import viewmodel.cell.MediaGridViewModel;

public class CellMediaGridBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    private final AspectConstrainedFrameLayout mboundView0;
    private final ImageView mboundView1;
    private final FrameLayout mboundView2;
    private final TextView mboundView3;
    private final ProgressBar mboundView4;
    private final View mboundView5;
    private MediaGridViewModel mCellVm;
    // status bit flags
    private long mDirtyFlags = -1;

    public CellMediaGridBinding(DataBindingComponent bindingComponent, View root) {
        // There are five observable slots: 0 view model, 1 isLoading, 2 thumbImage, 3 selected(),
        // 4 durationText; in this file the view model takes slot 0 and bit 0x1.
        super(bindingComponent, root, 5);
        // Six view slots, 0 to 5, are mapped and cast below; each tag is cleared after the cast
        // and setRootTag associates this binding with the root view.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.mboundView0 = (AspectConstrainedFrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (FrameLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (ProgressBar) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (View) bindings[5];
        this.mboundView5.setTag(null);
        setRootTag(root);
        // With no view model yet, the first pass clears the image, hides the duration frame
        // (INVISIBLE) with null text, sets the progress bar to GONE and the overlay to INVISIBLE.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the flags with 0x20. Every mask in executeBindings (0x23, 0x25, 0x29, 0x31)
            // contains 0x20, so all four groups are rebuilt.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means a pass is still owed; executeBindings resets the flags to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Variable id 1 is the only one handled; other ids return false and change nothing.
        switch (variableId) {
            case 1:
                setCellVm((viewmodel.cell.MediaGridViewModel) variable);
                return true;
        }
        return false;
    }

    public void setCellVm(MediaGridViewModel cellVm) {
        // Slot 0 now follows the new view model. Bit 0x1 sits in all four masks, so every derived
        // view is refreshed on the next pass.
        updateRegistration(0, cellVm);
        this.mCellVm = cellVm;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    public MediaGridViewModel getCellVm() {
        return mCellVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes a change by registration slot to the handler that sets that slot's bit: 0 to 0x1,
        // 1 to 0x2, 2 to 0x4, 3 to 0x8, 4 to 0x10. An unknown slot returns false.
        switch (localFieldId) {
            case 0:
                return onChangeCellVm((viewmodel.cell.MediaGridViewModel) object, fieldId);
            case 1:
                return onChangeIsLoadingCel((android.databinding.ObservableBoolean) object, fieldId);
            case 2:
                return onChangeThumbImageCe((android.databinding.ObservableField<Bitmap>) object, fieldId);
            case 3:
                return onChangeSelectedCell((android.databinding.ObservableBoolean) object, fieldId);
            case 4:
                return onChangeDurationText((android.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeCellVm(viewmodel.cell.MediaGridViewModel cellVm, int fieldId) {
        // Only fieldId 0 dirties the whole view model; other field ids return false and leave the
        // flags alone.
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

    private boolean onChangeIsLoadingCel(android.databinding.ObservableBoolean isLoadingCellVm, int fieldId) {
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

    private boolean onChangeThumbImageCe(android.databinding.ObservableField<Bitmap> thumbImageCellVm, int fieldId) {
        // A new thumbnail sets 0x4, which with 0x1 and 0x20 forms mask 0x25, so only the image
        // view is rewritten.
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

    private boolean onChangeSelectedCell(android.databinding.ObservableBoolean selectedCellVm, int fieldId) {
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

    private boolean onChangeDurationText(android.databinding.ObservableField<java.lang.String> durationTextCellVm, int fieldId) {
        // Bit 0x10 feeds mask 0x31, which updates both the duration frame visibility and its text
        // together.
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
        flag 0 (0x1L): cellVm
        flag 1 (0x2L): cellVm.isLoading
        flag 2 (0x4L): cellVm.thumbImage
        flag 3 (0x8L): cellVm.selected()
        flag 4 (0x10L): cellVm.durationText
        flag 5 (0x20L): invalidate all
    */
    @Override
    protected void executeBindings() {
        // Reading and zeroing the flags in one locked step lets changes made during the view
        // writes queue a new pass rather than being dropped.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int selectedCellVisibility = 0;
        int durationTextVisibility = 0;
        MediaGridViewModel cellVm = mCellVm;
        ObservableBoolean isLoadingCell = null;
        Bitmap thumbImageCellGet = null;
        ObservableField<Bitmap> thumbImageValue = null;
        String durationTextCellGet = null;
        boolean isLoadingCellGet = false;
        int isLoadingCellVisibility = 0;
        ObservableBoolean selectedCell = null;
        boolean selectedCellGet = false;
        ObservableField<String> durationTextValue = null;
        // 0x3f spans bits 0 to 5, so any pending change enters here; the view model slot is
        // refreshed first so later reads use the current instance.
        if ((dirtyFlags & 0x3fL) != 0) {
            updateRegistration(0, cellVm);
            // 0x23 is isLoading (0x2) plus view model (0x1) plus invalidate-all (0x20).
            if ((dirtyFlags & 0x23L) != 0) {
                if (cellVm != null) {
                    isLoadingCell = cellVm.isLoading;
                }
                // Registers slot 1 on the current field, or clears it to nothing when the view
                // model is null.
                updateRegistration(1, isLoadingCell);
                if (isLoadingCell != null) {
                    isLoadingCellGet = isLoadingCell.get();
                }
                if ((dirtyFlags & 0x23L) != 0) {
                    if (isLoadingCellGet) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }
                // A missing view model or field reads as false, so the progress bar is GONE.
                isLoadingCellVisibility = isLoadingCellGet ? (android.view.View.VISIBLE) : (android.view.View.GONE);
            }
            // 0x25 is thumbImage (0x4) plus 0x1 plus 0x20; a null field leaves the bitmap null.
            if ((dirtyFlags & 0x25L) != 0) {
                if (cellVm != null) {
                    thumbImageValue = cellVm.thumbImage;
                }
                updateRegistration(2, thumbImageValue);
                if (thumbImageValue != null) {
                    // read thumbImage.get()
                    thumbImageCellGet = thumbImageValue.get();
                }
            }
            // 0x29 is selected (0x8) plus 0x1 plus 0x20; selected() is called again each time this
            // block runs.
            if ((dirtyFlags & 0x29L) != 0) {
                if (cellVm != null) {
                    selectedCell = cellVm.selected();
                }
                updateRegistration(3, selectedCell);
                if (selectedCell != null) {
                    selectedCellGet = selectedCell.get();
                }
                if ((dirtyFlags & 0x29L) != 0) {
                    if (selectedCellGet) {
                        dirtyFlags |= 0x80L;
                    } else {
                        dirtyFlags |= 0x40L;
                    }
                }
                // INVISIBLE rather than GONE keeps the overlay's space in the layout when the cell
                // is not selected.
                selectedCellVisibility = selectedCellGet ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE);
            }
            // 0x31 is durationText (0x10) plus 0x1 plus 0x20.
            if ((dirtyFlags & 0x31L) != 0) {
                if (cellVm != null) {
                    durationTextValue = cellVm.durationText;
                }
                updateRegistration(4, durationTextValue);
                if (durationTextValue != null) {
                    durationTextCellGet = durationTextValue.get();
                }
                // Only a null string hides the duration frame. For example, a field holding "0:12"
                // gives VISIBLE, and a null view model gives INVISIBLE.
                final boolean hasDurationText = durationTextCellGet != null;
                if ((dirtyFlags & 0x31L) != 0) {
                    if (hasDurationText) {
                        dirtyFlags |= 0x200L;
                    } else {
                        dirtyFlags |= 0x100L;
                    }
                }
                durationTextVisibility = hasDurationText ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE);
            }
        }
        // Each view is written only when its mask matched. A thumbnail-only change (flags 0x4)
        // skips the text, progress and overlay writes.
        if ((dirtyFlags & 0x25L) != 0) {
            mboundView1.setImageBitmap(thumbImageCellGet);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            mboundView2.setVisibility(durationTextVisibility);
            // Text is set even when the frame is hidden, so a null duration clears the previous
            // text.
            mboundView3.setText(durationTextCellGet);
        }
        if ((dirtyFlags & 0x23L) != 0) {
            mboundView4.setVisibility(isLoadingCellVisibility);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            mboundView5.setVisibility(selectedCellVisibility);
        }
    }

    public static CellMediaGridBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // These overloads use DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static CellMediaGridBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<CellMediaGridBinding>inflate(inflater, R.layout.cell_media_grid, root, attachToRoot, bindingComponent);
    }

    public static CellMediaGridBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static CellMediaGridBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates detached from any parent and passes the result through bind for the tag check.
        return bind(inflater.inflate(R.layout.cell_media_grid, null, false), bindingComponent);
    }

    public static CellMediaGridBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static CellMediaGridBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged "layout/cell_media_grid_0" is accepted; any other tag, or none,
        // throws a RuntimeException that names the tag found.
        if (!"layout/cell_media_grid_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellMediaGridBinding(bindingComponent, view);
    }
}

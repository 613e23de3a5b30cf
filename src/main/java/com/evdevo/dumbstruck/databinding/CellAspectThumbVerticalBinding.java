/*
 * Binds one AspectThumbViewModel to a cell of four views. A frame takes the model's aspect ratio,
 * its border color as background and its border widths as padding. An ImageView shows the
 * thumbnail bitmap with its own background color and padding, a ProgressBar shows while loading,
 * and a plain View shows when selected. The model and fourteen of its observable properties are
 * registered under local field ids 0 to 14, and a change on any of them sets one bit in
 * mDirtyFlags and requests a rebind. executeBindings then takes and clears those bits under the
 * lock, re-reads only the properties whose bits are set, re-registers them and pushes the values
 * to the matching views.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableFloat;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdevo.dumbstruck.R;

import viewmodel.cell.AspectThumbViewModel;

public class CellAspectThumbVerticalBinding extends ViewDataBinding  {

    /**
     * Both are null, so mapBindings gets no included layouts or id lookups and returns only the
     * four bound views.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @android.support.annotation.NonNull
    private final view.AspectConstrainedFrameLayout mboundView0;
    /**
     * The thumbnail view; its bitmap, background color and padding on each side come from the
     * model's thumb* and backgroundColor properties.
     */
    @android.support.annotation.NonNull
    private final android.widget.ImageView mboundView1;
    /**
     * Loading indicator: VISIBLE while isLoading is true and GONE otherwise, so it takes no space
     * when hidden.
     */
    @android.support.annotation.NonNull
    private final android.widget.ProgressBar mboundView2;
    /**
     * Selection marker: VISIBLE when selected() holds true and INVISIBLE otherwise, so it keeps
     * its space in the layout either way.
     */
    @android.support.annotation.NonNull
    private final android.view.View mboundView3;
    // variables
    private AspectThumbViewModel mCellVm;

    /**
     * Bit n (1 << n) marks local field id n, from 0x1 for id 0 up to 0x4000 for id 14, and 0x8000
     * means rebind everything; every mask tested in executeBindings joins a property bit with 0x8
     * (the model) and 0x8000. The starting value -1 sets every bit until the constructor's
     * invalidateAll replaces it with 0x8000; all reads and writes hold the lock on this.
     */
    private long mDirtyFlags = -1L;
    /**
     * The 15 passed to super is the number of local field ids, 0 to 14, shared by onFieldChange
     * and updateRegistration; the 4 passed to mapBindings is the number of bound views in the
     * array.
     */
    public CellAspectThumbVerticalBinding(android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
        super(bindingComponent, root, 15);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (view.AspectConstrainedFrameLayout) bindings[0];
        // The tags were needed only while mapBindings located the views, so each is cleared;
        // setRootTag then stores this binding on the root view.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.ProgressBar) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.view.View) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // Schedules a first full pass, so the views are reset to defaults even before any model is
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @android.support.annotation.Nullable Object variable)  {
        switch (variableId) {
            case 1 :
                setCellVm((AspectThumbViewModel) variable);
                return true;
        }
        return false;
    }

    /**
     * updateRegistration(3, ...) moves the id 3 listener from the old model to the new one, or
     * drops it for null, so change events on the model reach onChangeCellVm. The field is written
     * before bit 0x8 is set, so the next pass sees the new model; since 0x8 is in every mask, that
     * pass re-reads all fourteen properties.
     */
    public void setCellVm(@android.support.annotation.Nullable AspectThumbViewModel CellVm) {
        updateRegistration(3, CellVm);
        this.mCellVm = CellVm;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        super.requestRebind();
    }
    public AspectThumbViewModel getCellVm() {
        return mCellVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeThumbPadding((ObservableInt) object, fieldId);
            case 1 :
                return onChangeThumbPadding1((ObservableInt) object, fieldId);
            case 2 :
                return onChangeBorderWidthL((ObservableInt) object, fieldId);
            case 3 :
                return onChangeCellVm((AspectThumbViewModel) object, fieldId);
            case 4 :
                return onChangeIsLoadingCel((ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeThumbImageCe((ObservableField<Bitmap>) object, fieldId);
            case 6 :
                return onChangeBorderWidthT((ObservableInt) object, fieldId);
            case 7 :
                return onChangeBackgroundCo((ObservableInt) object, fieldId);
            case 8 :
                return onChangeBorderWidthR((ObservableInt) object, fieldId);
            case 9 :
                return onChangeAspectRatioC((ObservableFloat) object, fieldId);
            case 10 :
                return onChangeThumbPadding2((ObservableInt) object, fieldId);
            case 11 :
                return onChangeThumbPadding3((ObservableInt) object, fieldId);
            case 12 :
                return onChangeBorderWidthB((ObservableInt) object, fieldId);
            case 13 :
                return onChangeSelectedCell((ObservableBoolean) object, fieldId);
            case 14 :
                return onChangeBorderColorC((ObservableInt) object, fieldId);
        }
        return false;
    }
    /**
     * Registered under id 0 to thumbPaddingRight despite the name. Only fieldId 0, the id an
     * observable wrapper reports when its value is set, marks bit 0x1; any other id is ignored and
     * returns false.
     */
    private boolean onChangeThumbPadding(ObservableInt ThumbPaddingRightCellVm, int fieldId) {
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
    /**
     * Id 1, thumbPaddingTop, marks bit 0x2.
     */
    private boolean onChangeThumbPadding1(ObservableInt ThumbPaddingTopCellVm, int fieldId) {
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
    /**
     * Id 2, borderWidthLeft, marks bit 0x4, which later drives the frame's left padding.
     */
    private boolean onChangeBorderWidthL(ObservableInt BorderWidthLeftCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * For the model, fieldId 0 signals that all its properties may have changed; bit 0x8 then
     * makes every block in executeBindings re-read its property. Events with any other field id
     * are ignored.
     */
    private boolean onChangeCellVm(AspectThumbViewModel CellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Id 4, isLoading, marks bit 0x10, which drives only the ProgressBar's visibility.
     */
    private boolean onChangeIsLoadingCel(ObservableBoolean IsLoadingCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Id 5, thumbImage, marks bit 0x20 so the bitmap is fetched again and handed to the ImageView.
     */
    private boolean onChangeThumbImageCe(ObservableField<Bitmap> ThumbImageCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeBorderWidthT(ObservableInt BorderWidthTopCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeBackgroundCo(ObservableInt BackgroundColorCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeBorderWidthR(ObservableInt BorderWidthRightCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x100L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Id 9, the float aspectRatio, marks bit 0x200, which drives only setAspectRatio on the frame.
     */
    private boolean onChangeAspectRatioC(ObservableFloat AspectRatioCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x200L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeThumbPadding2(ObservableInt ThumbPaddingLeftCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x400L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeThumbPadding3(ObservableInt ThumbPaddingBottomCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x800L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeBorderWidthB(ObservableInt BorderWidthBottomCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1000L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Id 13, the observable returned by selected(), marks bit 0x2000 for the marker's visibility.
     */
    private boolean onChangeSelectedCell(ObservableBoolean SelectedCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2000L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Id 14, borderColor, marks bit 0x4000, which sets the frame's background rather than the
     * ImageView's.
     */
    private boolean onChangeBorderColorC(ObservableInt BorderColorCellVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4000L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The flags are copied and cleared under the lock, so a change that arrives while views are
     * being written sets bits for a later pass instead of being lost. Reads all happen first, then
     * writes.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int cellVmBorderWidthLeft = 0;
        ObservableInt cellVmThumbPaddingRightField = null;
        int cellVmThumbPaddingBottom = 0;
        ObservableInt cellVmThumbPaddingTopField = null;
        int cellVmThumbPaddingRight = 0;
        int cellVmSelectedVISIBLEINVISIBLE = 0;
        ObservableInt cellVmBorderWidthLeftField = null;
        AspectThumbViewModel cellVm = mCellVm;
        int cellVmBorderWidthRight = 0;
        ObservableBoolean cellVmIsLoading = null;
        Bitmap cellVmThumbImageValue = null;
        ObservableField<Bitmap> cellVmThumbImage = null;
        ObservableInt cellVmBorderWidthTopField = null;
        ObservableInt cellVmBackgroundColorField = null;
        int cellVmBackgroundColor = 0;
        ObservableInt cellVmBorderWidthRightField = null;
        boolean cellVmIsLoadingBoolean = false;
        int cellVmBorderWidthTop = 0;
        ObservableFloat cellVmAspectRatioField = null;
        ObservableInt cellVmThumbPaddingLeftField = null;
        int cellVmIsLoadingCellVmIsLoadingVISIBLEGONE = 0;
        ObservableInt cellVmThumbPaddingBottomField = null;
        int cellVmThumbPaddingLeft = 0;
        ObservableInt cellVmBorderWidthBottomField = null;
        int cellVmBorderWidthBottom = 0;
        ObservableBoolean cellVmSelected = null;
        int cellVmThumbPaddingTop = 0;
        ObservableInt cellVmBorderColorField = null;
        float cellVmAspectRatio = 0f;
        boolean cellVmSelectedBoolean = false;
        int cellVmBorderColor = 0;

        // 0xffff covers the fifteen property bits and 0x8000; the model is re-registered on every
        // such pass so id 3 always tracks the current mCellVm.
        if ((dirtyFlags & 0xffffL) != 0) {
            updateRegistration(3, cellVm);
            // A change on thumbPaddingRight sets only 0x1. 0x1 & 0x8009 is non-zero, so this block
            // re-reads it, while every other mask (0x800a, 0x800c, ...) gives zero. Below, only
            // setPaddingRight on the ImageView runs.
            if ((dirtyFlags & 0x8009L) != 0) {
                // With no model the field stays null, updateRegistration drops the listener held
                // for id 0, and the padding falls back to 0.
                if (cellVm != null) {
                    // read cellVm.thumbPaddingRight
                    cellVmThumbPaddingRightField = cellVm.thumbPaddingRight;
                }
                updateRegistration(0, cellVmThumbPaddingRightField);
                if (cellVmThumbPaddingRightField != null) {
                    cellVmThumbPaddingRight = cellVmThumbPaddingRightField.get();
                }
            }
            if ((dirtyFlags & 0x800aL) != 0) {
                if (cellVm != null) {
                    // read cellVm.thumbPaddingTop
                    cellVmThumbPaddingTopField = cellVm.thumbPaddingTop;
                }
                updateRegistration(1, cellVmThumbPaddingTopField);
                if (cellVmThumbPaddingTopField != null) {
                    cellVmThumbPaddingTop = cellVmThumbPaddingTopField.get();
                }
            }
            if ((dirtyFlags & 0x800cL) != 0) {
                if (cellVm != null) {
                    // read cellVm.borderWidthLeft
                    cellVmBorderWidthLeftField = cellVm.borderWidthLeft;
                }
                updateRegistration(2, cellVmBorderWidthLeftField);
                if (cellVmBorderWidthLeftField != null) {
                    cellVmBorderWidthLeft = cellVmBorderWidthLeftField.get();
                }
            }
            // Re-read when isLoading changes (0x10), the model changes (0x8) or on a full rebind
            // (0x8000); with no model the value is false, so the bar is GONE.
            if ((dirtyFlags & 0x8018L) != 0) {
                if (cellVm != null) {
                    // read cellVm.isLoading
                    cellVmIsLoading = cellVm.isLoading;
                }
                updateRegistration(4, cellVmIsLoading);
                if (cellVmIsLoading != null) {
                    cellVmIsLoadingBoolean = cellVmIsLoading.get();
                }
                // Same mask as the enclosing test, so one branch bit is always set; the bits go
                // only into the local copy, since mDirtyFlags was cleared above.
                if((dirtyFlags & 0x8018L) != 0) {
                    if(cellVmIsLoadingBoolean) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }

                // read cellVm.isLoading ? View.VISIBLE : View.GONE
                cellVmIsLoadingCellVmIsLoadingVISIBLEGONE = ((cellVmIsLoadingBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // A null model or a null stored bitmap leaves the value null, and that null is passed
            // to setImageBitmap below.
            if ((dirtyFlags & 0x8028L) != 0) {
                if (cellVm != null) {
                    // read cellVm.thumbImage
                    cellVmThumbImage = cellVm.thumbImage;
                }
                updateRegistration(5, cellVmThumbImage);
                if (cellVmThumbImage != null) {
                    // read cellVm.thumbImage.get()
                    cellVmThumbImageValue = cellVmThumbImage.get();
                }
            }
            if ((dirtyFlags & 0x8048L) != 0) {
                if (cellVm != null) {
                    // read cellVm.borderWidthTop
                    cellVmBorderWidthTopField = cellVm.borderWidthTop;
                }
                updateRegistration(6, cellVmBorderWidthTopField);
                if (cellVmBorderWidthTopField != null) {
                    cellVmBorderWidthTop = cellVmBorderWidthTopField.get();
                }
            }
            if ((dirtyFlags & 0x8088L) != 0) {
                if (cellVm != null) {
                    // read cellVm.backgroundColor
                    cellVmBackgroundColorField = cellVm.backgroundColor;
                }
                updateRegistration(7, cellVmBackgroundColorField);
                if (cellVmBackgroundColorField != null) {
                    cellVmBackgroundColor = cellVmBackgroundColorField.get();
                }
            }
            if ((dirtyFlags & 0x8108L) != 0) {
                if (cellVm != null) {
                    // read cellVm.borderWidthRight
                    cellVmBorderWidthRightField = cellVm.borderWidthRight;
                }
                updateRegistration(8, cellVmBorderWidthRightField);
                if (cellVmBorderWidthRightField != null) {
                    cellVmBorderWidthRight = cellVmBorderWidthRightField.get();
                }
            }
            // With no model the ratio stays 0f and is still passed to setAspectRatio.
            if ((dirtyFlags & 0x8208L) != 0) {
                if (cellVm != null) {
                    // read cellVm.aspectRatio
                    cellVmAspectRatioField = cellVm.aspectRatio;
                }
                updateRegistration(9, cellVmAspectRatioField);
                if (cellVmAspectRatioField != null) {
                    cellVmAspectRatio = cellVmAspectRatioField.get();
                }
            }
            if ((dirtyFlags & 0x8408L) != 0) {
                if (cellVm != null) {
                    // read cellVm.thumbPaddingLeft
                    cellVmThumbPaddingLeftField = cellVm.thumbPaddingLeft;
                }
                updateRegistration(10, cellVmThumbPaddingLeftField);
                if (cellVmThumbPaddingLeftField != null) {
                    cellVmThumbPaddingLeft = cellVmThumbPaddingLeftField.get();
                }
            }
            if ((dirtyFlags & 0x8808L) != 0) {
                if (cellVm != null) {
                    // read cellVm.thumbPaddingBottom
                    cellVmThumbPaddingBottomField = cellVm.thumbPaddingBottom;
                }
                updateRegistration(11, cellVmThumbPaddingBottomField);
                if (cellVmThumbPaddingBottomField != null) {
                    cellVmThumbPaddingBottom = cellVmThumbPaddingBottomField.get();
                }
            }
            if ((dirtyFlags & 0x9008L) != 0) {
                if (cellVm != null) {
                    // read cellVm.borderWidthBottom
                    cellVmBorderWidthBottomField = cellVm.borderWidthBottom;
                }
                updateRegistration(12, cellVmBorderWidthBottomField);
                if (cellVmBorderWidthBottomField != null) {
                    cellVmBorderWidthBottom = cellVmBorderWidthBottomField.get();
                }
            }
            // selected is read through the method selected() rather than a field, so on each pass
            // with bit 0x2000, 0x8 or 0x8000 it is called again and whatever observable it returns
            // is registered under id 13.
            if ((dirtyFlags & 0xa008L) != 0) {
                if (cellVm != null) {
                    // read cellVm.selected
                    cellVmSelected = cellVm.selected();
                }
                updateRegistration(13, cellVmSelected);
                if (cellVmSelected != null) {
                    cellVmSelectedBoolean = cellVmSelected.get();
                }
                // As with isLoading, one of 0x10000 or 0x20000 is always set here, only in the
                // local copy.
                if((dirtyFlags & 0xa008L) != 0) {
                    if(cellVmSelectedBoolean) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }

                // read cellVm.selected ? View.VISIBLE : View.INVISIBLE
                cellVmSelectedVISIBLEINVISIBLE = ((cellVmSelectedBoolean) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
            // Re-read for bit 0x4000, the model bit or a full rebind; with no model the color is
            // 0.
            if ((dirtyFlags & 0xc008L) != 0) {
                if (cellVm != null) {
                    // read cellVm.borderColor
                    cellVmBorderColorField = cellVm.borderColor;
                }
                updateRegistration(14, cellVmBorderColorField);
                if (cellVmBorderColorField != null) {
                    cellVmBorderColor = cellVmBorderColorField.get();
                }
            }
        }

            // Each write uses the same mask as its read, so a view is touched only when its own
            // bit, the model bit or the full-rebind bit is set, and never with a value that was
            // not read this pass.
            if ((dirtyFlags & 0x8208L) != 0) {
                this.mboundView0.setAspectRatio(cellVmAspectRatio);
            }
            // The frame's background takes borderColor, and its padding on each side takes the
            // matching borderWidth value, while backgroundColor goes to the ImageView.
            if ((dirtyFlags & 0xc008L) != 0) {
                this.mboundView0.setBackgroundColor(cellVmBorderColor);
            }
            if ((dirtyFlags & 0x800cL) != 0) {
                // ViewBindingAdapter.setPaddingLeft replaces only the left padding and keeps the
                // current top, right and bottom values, so the four separate calls do not undo
                // each other.
                android.databinding.adapters.ViewBindingAdapter.setPaddingLeft(this.mboundView0, cellVmBorderWidthLeft);
            }
            if ((dirtyFlags & 0x8048L) != 0) {
                android.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.mboundView0, cellVmBorderWidthTop);
            }
            if ((dirtyFlags & 0x8108L) != 0) {
                android.databinding.adapters.ViewBindingAdapter.setPaddingRight(this.mboundView0, cellVmBorderWidthRight);
            }
            if ((dirtyFlags & 0x9008L) != 0) {
                android.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.mboundView0, cellVmBorderWidthBottom);
            }
            if ((dirtyFlags & 0x8088L) != 0) {
                // The ImageView's background covers its whole bounds, padding included, behind the
                // bitmap.
                this.mboundView1.setBackgroundColor(cellVmBackgroundColor);
            }
            // Padding on the ImageView comes from the four thumbPadding values, independent of the
            // frame's border padding.
            if ((dirtyFlags & 0x8408L) != 0) {
                android.databinding.adapters.ViewBindingAdapter.setPaddingLeft(this.mboundView1, cellVmThumbPaddingLeft);
            }
            if ((dirtyFlags & 0x800aL) != 0) {
                android.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.mboundView1, cellVmThumbPaddingTop);
            }
            if ((dirtyFlags & 0x8009L) != 0) {
                android.databinding.adapters.ViewBindingAdapter.setPaddingRight(this.mboundView1, cellVmThumbPaddingRight);
            }
            if ((dirtyFlags & 0x8808L) != 0) {
                android.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.mboundView1, cellVmThumbPaddingBottom);
            }
            if ((dirtyFlags & 0x8028L) != 0) {
                this.mboundView1.setImageBitmap(cellVmThumbImageValue);
            }
            // Value chosen above: VISIBLE when isLoading was true, otherwise GONE.
            if ((dirtyFlags & 0x8018L) != 0) {
                this.mboundView2.setVisibility(cellVmIsLoadingCellVmIsLoadingVISIBLEGONE);
            }
            // Value chosen above: VISIBLE when selected was true, otherwise INVISIBLE.
            if ((dirtyFlags & 0xa008L) != 0) {
                this.mboundView3.setVisibility(cellVmSelectedVISIBLEINVISIBLE);
            }
    }
    /**
     * Uses the default DataBindingComponent from DataBindingUtil.
     */
    public static CellAspectThumbVerticalBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * DataBindingUtil inflates this layout under the given parent, honoring attachToRoot, and
     * returns the binding it creates for it.
     */
    public static CellAspectThumbVerticalBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (CellAspectThumbVerticalBinding)DataBindingUtil.<CellAspectThumbVerticalBinding>inflate(inflater, R.layout.cell_aspect_thumb_vertical, root, attachToRoot, bindingComponent);
    }
    public static CellAspectThumbVerticalBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent, so no parent layout params apply, then goes through bind, which
     * checks the root's tag.
     */
    public static CellAspectThumbVerticalBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.cell_aspect_thumb_vertical, null, false), bindingComponent);
    }
    public static CellAspectThumbVerticalBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Rejects any view whose tag is not this layout's root tag, throwing a RuntimeException that
     * names the tag found, before the constructor maps the views.
     */
    public static CellAspectThumbVerticalBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/cell_aspect_thumb_vertical_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellAspectThumbVerticalBinding(bindingComponent, view);
    }
}

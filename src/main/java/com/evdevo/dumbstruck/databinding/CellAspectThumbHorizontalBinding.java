/*
 * Binds an AspectThumbViewModel to a cell with four views: a frame that keeps an aspect ratio, a
 * thumbnail image, a progress bar and a selection overlay. Setting the view model, or a change in
 * the view model or any of the fourteen observables it exposes, ORs a bit into a shared dirty mask
 * under the object's lock and asks for a rebind. executeBindings later snapshots and clears that
 * mask. It rereads only the observables whose bits are set, re-registers listeners on them and
 * pushes their values onto the views. The static inflate and bind methods create the binding, and
 * the constructor marks everything dirty so the first pass fills every view.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableFloat;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evdevo.dumbstruck.R;

import view.AspectConstrainedFrameLayout;

import viewmodel.cell.AspectThumbViewModel;

/**
 * Each watched value has a local field id from 0 to 14, and its dirty bit is 1 shifted left by
 * that id; id 3 is the view model itself. A view update runs when its mask holds its own bit, bit
 * 0x8 or bit 0x8000. For example, the thumbnail's right padding uses 0x8009 = 0x8000 | 0x8 | 0x1.
 */
public class CellAspectThumbHorizontalBinding extends ViewDataBinding {
    /**
     * Both are null because the layout has no included layouts and no views located by id, so
     * mapBindings finds the four views by their binding tags alone.
     */
    private static final IncludedLayouts INCLUDES = null;
    private static final SparseIntArray VIEWS_WITH_IDS = null;
    // views
    private final AspectConstrainedFrameLayout aspectFrame;
    private final ImageView thumbView;
    /**
     * Shown only while the view model reports loading; otherwise GONE, so it takes no space in the
     * layout.
     */
    private final ProgressBar loadingView;
    private final View selectedView;
    // variables
    private AspectThumbViewModel mCellVm;
    // one bit per observed field, plus 0x8000 for a full rebind
    private long mDirtyFlags = -1L;

    /**
     * The 15 passed to super is the number of local field ids that onFieldChange handles. The 4
     * passed to mapBindings is the size of the returned array, whose indexes 0 to 3 are assigned
     * below.
     */
    public CellAspectThumbHorizontalBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 15);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, INCLUDES, VIEWS_WITH_IDS);
        // views
        this.aspectFrame = (AspectConstrainedFrameLayout) bindings[0];
        // Each binding tag is cleared once its view has been mapped, so the tag is free for other
        // uses.
        this.aspectFrame.setTag(null);
        this.thumbView = (ImageView) bindings[1];
        this.thumbView.setTag(null);
        this.loadingView = (ProgressBar) bindings[2];
        this.loadingView.setTag(null);
        this.selectedView = (View) bindings[3];
        this.selectedView.setTag(null);
        // root
        setRootTag(root);
        // Marks every view dirty so the first executeBindings pass fills all of them. If no view
        // model has been set yet, the defaults of zero, false and null are applied.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8000L;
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
            // cellVm
            case 1:
                setCellVm((AspectThumbViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    /**
     * Registering on id 3 moves the listener from the old view model to the new one, or drops it
     * for null, before the field is stored. Bit 0x8 is in every update mask, so a new view model
     * refreshes every view on the next pass.
     */
    public void setCellVm(AspectThumbViewModel cellVm) {
        updateRegistration(3, cellVm);
        this.mCellVm = cellVm;
        synchronized (this) {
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
            case 0:
                return onChangeThumbPaddingRight((ObservableInt) object, fieldId);
            case 1:
                return onChangeThumbPaddingTop((ObservableInt) object, fieldId);
            case 2:
                return onChangeBorderWidthLeft((ObservableInt) object, fieldId);
            case 3:
                // A notification on the view model object itself arrives here as id 3, the same id
                // it was registered under in setCellVm and executeBindings.
                return onChangeCellVm((AspectThumbViewModel) object, fieldId);
            case 4:
                return onChangeIsLoading((ObservableBoolean) object, fieldId);
            case 5:
                return onChangeThumbImage((ObservableField<Bitmap>) object, fieldId);
            case 6:
                return onChangeBorderWidthTop((ObservableInt) object, fieldId);
            case 7:
                return onChangeBackgroundColor((ObservableInt) object, fieldId);
            case 8:
                return onChangeBorderWidthRight((ObservableInt) object, fieldId);
            case 9:
                return onChangeAspectRatio((ObservableFloat) object, fieldId);
            case 10:
                return onChangeThumbPaddingLeft((ObservableInt) object, fieldId);
            case 11:
                return onChangeThumbPaddingBottom((ObservableInt) object, fieldId);
            case 12:
                return onChangeBorderWidthBottom((ObservableInt) object, fieldId);
            case 13:
                return onChangeSelected((ObservableBoolean) object, fieldId);
            case 14:
                return onChangeBorderColor((ObservableInt) object, fieldId);
        }
        return false;
    }

    /**
     * Only field id 0 marks bit 0x1, which matches local id 0; any other field id returns false
     * and schedules nothing. Every onChange handler below follows this pattern with its own bit.
     */
    private boolean onChangeThumbPaddingRight(ObservableInt thumbPaddingRightField, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeThumbPaddingTop(ObservableInt thumbPaddingTopField, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeBorderWidthLeft(ObservableInt borderWidthLeftField, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Field id 0 on the view model sets 0x8, and every update mask includes that bit, so such a
     * notification rebinds every view. Notifications with other field ids are ignored.
     */
    private boolean onChangeCellVm(AspectThumbViewModel cellVm, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeIsLoading(ObservableBoolean isLoadingField, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeThumbImage(ObservableField<Bitmap> thumbImageField, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeBorderWidthTop(ObservableInt borderWidthTopField, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeBackgroundColor(ObservableInt backgroundColorField, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeBorderWidthRight(ObservableInt borderWidthRightField, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x100L;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeAspectRatio(ObservableFloat aspectRatioField, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x200L;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeThumbPaddingLeft(ObservableInt thumbPaddingLeftField, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x400L;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeThumbPaddingBottom(ObservableInt thumbPaddingBottomField, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x800L;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeBorderWidthBottom(ObservableInt borderWidthBottomField, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x1000L;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeSelected(ObservableBoolean selectedField, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x2000L;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeBorderColor(ObservableInt borderColorField, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x4000L;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Locals start as null, 0, 0f or false. When the view model or one of its observables is
        // null, the view receives these defaults: zero padding, color 0, aspect ratio 0f and a
        // null bitmap.
        int cellVmBorderWidthLeftGet = 0;
        ObservableInt cellVmThumbPaddingRight = null;
        int cellVmThumbPaddingBottomGet = 0;
        ObservableInt cellVmThumbPaddingTop = null;
        int cellVmThumbPaddingRightGet = 0;
        int visibilitySelectedView = 0;
        ObservableInt cellVmBorderWidthLeft = null;
        AspectThumbViewModel cellVm = mCellVm;
        int cellVmBorderWidthRightGet = 0;
        ObservableBoolean cellVmIsLoading = null;
        Bitmap cellVmThumbImageGet = null;
        ObservableField<Bitmap> cellVmThumbImage = null;
        ObservableInt cellVmBorderWidthTop = null;
        ObservableInt cellVmBackgroundColor = null;
        int cellVmBackgroundColorGet = 0;
        ObservableInt cellVmBorderWidthRight = null;
        boolean cellVmIsLoadingGet = false;
        int cellVmBorderWidthTopGet = 0;
        ObservableFloat cellVmAspectRatio = null;
        ObservableInt cellVmThumbPaddingLeft = null;
        int visibilityLoadingView = 0;
        ObservableInt cellVmThumbPaddingBottom = null;
        int cellVmThumbPaddingLeftGet = 0;
        ObservableInt cellVmBorderWidthBottom = null;
        int cellVmBorderWidthBottomGet = 0;
        ObservableBoolean cellVmSelected = null;
        int cellVmThumbPaddingTopGet = 0;
        ObservableInt cellVmBorderColor = null;
        float cellVmAspectRatioGet = 0f;
        boolean cellVmSelectedGet = false;
        int cellVmBorderColorGet = 0;

        // Any bit in the low 16 means at least one value must be reread. Every apply mask below
        // lies inside this range, so when this test fails nothing is read or applied.
        if ((dirtyFlags & 0xffffL) != 0) {
            // Registering the current view model again keeps the listener on id 3 in step with
            // mCellVm.
            updateRegistration(3, cellVm);

            // 0x8009 combines 0x8000 (all), 0x8 (view model) and 0x1 (this padding), so any of the
            // three causes the observable to be reread.
            if ((dirtyFlags & 0x8009L) != 0) {
                if (cellVm != null) {
                    // read cellVm.thumbPaddingRight
                    cellVmThumbPaddingRight = cellVm.thumbPaddingRight;
                }
                // Re-registering on each read moves the listener to whatever observable the view
                // model now holds, or removes it when that is null. Later changes to it then reach
                // onFieldChange as local id 0.
                updateRegistration(0, cellVmThumbPaddingRight);

                if (cellVmThumbPaddingRight != null) {
                    // read cellVm.thumbPaddingRight.get()
                    cellVmThumbPaddingRightGet = cellVmThumbPaddingRight.get();
                }
            }
            if ((dirtyFlags & 0x800aL) != 0) {
                if (cellVm != null) {
                    // read cellVm.thumbPaddingTop
                    cellVmThumbPaddingTop = cellVm.thumbPaddingTop;
                }
                updateRegistration(1, cellVmThumbPaddingTop);

                if (cellVmThumbPaddingTop != null) {
                    // read cellVm.thumbPaddingTop.get()
                    cellVmThumbPaddingTopGet = cellVmThumbPaddingTop.get();
                }
            }
            if ((dirtyFlags & 0x800cL) != 0) {
                if (cellVm != null) {
                    // read cellVm.borderWidthLeft
                    cellVmBorderWidthLeft = cellVm.borderWidthLeft;
                }
                updateRegistration(2, cellVmBorderWidthLeft);

                if (cellVmBorderWidthLeft != null) {
                    // read cellVm.borderWidthLeft.get()
                    cellVmBorderWidthLeftGet = cellVmBorderWidthLeft.get();
                }
            }
            // A false isLoading gives GONE, so the progress bar collapses. A missing view model or
            // a null isLoading leaves the false default, which also hides it.
            if ((dirtyFlags & 0x8018L) != 0) {
                if (cellVm != null) {
                    // read cellVm.isLoading
                    cellVmIsLoading = cellVm.isLoading;
                }
                updateRegistration(4, cellVmIsLoading);

                if (cellVmIsLoading != null) {
                    // read cellVm.isLoading.get()
                    cellVmIsLoadingGet = cellVmIsLoading.get();
                }
                if ((dirtyFlags & 0x8018L) != 0) {
                    if (cellVmIsLoadingGet) {
                        dirtyFlags |= 0x80000L;
                    } else {
                        dirtyFlags |= 0x40000L;
                    }
                }

                // cellVm.isLoading ? View.VISIBLE : View.GONE
                visibilityLoadingView = ((cellVmIsLoadingGet) ? (View.VISIBLE) : (View.GONE));
            }
            if ((dirtyFlags & 0x8028L) != 0) {
                if (cellVm != null) {
                    // read cellVm.thumbImage
                    cellVmThumbImage = cellVm.thumbImage;
                }
                updateRegistration(5, cellVmThumbImage);

                if (cellVmThumbImage != null) {
                    // read cellVm.thumbImage.get()
                    cellVmThumbImageGet = cellVmThumbImage.get();
                }
            }
            if ((dirtyFlags & 0x8048L) != 0) {
                if (cellVm != null) {
                    // read cellVm.borderWidthTop
                    cellVmBorderWidthTop = cellVm.borderWidthTop;
                }
                updateRegistration(6, cellVmBorderWidthTop);

                if (cellVmBorderWidthTop != null) {
                    // read cellVm.borderWidthTop.get()
                    cellVmBorderWidthTopGet = cellVmBorderWidthTop.get();
                }
            }
            if ((dirtyFlags & 0x8088L) != 0) {
                if (cellVm != null) {
                    // read cellVm.backgroundColor
                    cellVmBackgroundColor = cellVm.backgroundColor;
                }
                updateRegistration(7, cellVmBackgroundColor);

                if (cellVmBackgroundColor != null) {
                    // read cellVm.backgroundColor.get()
                    cellVmBackgroundColorGet = cellVmBackgroundColor.get();
                }
            }
            if ((dirtyFlags & 0x8108L) != 0) {
                if (cellVm != null) {
                    // read cellVm.borderWidthRight
                    cellVmBorderWidthRight = cellVm.borderWidthRight;
                }
                updateRegistration(8, cellVmBorderWidthRight);

                if (cellVmBorderWidthRight != null) {
                    // read cellVm.borderWidthRight.get()
                    cellVmBorderWidthRightGet = cellVmBorderWidthRight.get();
                }
            }
            // With no view model or no aspectRatio observable, the frame receives an aspect ratio
            // of 0f.
            if ((dirtyFlags & 0x8208L) != 0) {
                if (cellVm != null) {
                    // read cellVm.aspectRatio
                    cellVmAspectRatio = cellVm.aspectRatio;
                }
                updateRegistration(9, cellVmAspectRatio);

                if (cellVmAspectRatio != null) {
                    // read cellVm.aspectRatio.get()
                    cellVmAspectRatioGet = cellVmAspectRatio.get();
                }
            }
            if ((dirtyFlags & 0x8408L) != 0) {
                if (cellVm != null) {
                    // read cellVm.thumbPaddingLeft
                    cellVmThumbPaddingLeft = cellVm.thumbPaddingLeft;
                }
                updateRegistration(10, cellVmThumbPaddingLeft);

                if (cellVmThumbPaddingLeft != null) {
                    // read cellVm.thumbPaddingLeft.get()
                    cellVmThumbPaddingLeftGet = cellVmThumbPaddingLeft.get();
                }
            }
            if ((dirtyFlags & 0x8808L) != 0) {
                if (cellVm != null) {
                    // read cellVm.thumbPaddingBottom
                    cellVmThumbPaddingBottom = cellVm.thumbPaddingBottom;
                }
                updateRegistration(11, cellVmThumbPaddingBottom);

                if (cellVmThumbPaddingBottom != null) {
                    // read cellVm.thumbPaddingBottom.get()
                    cellVmThumbPaddingBottomGet = cellVmThumbPaddingBottom.get();
                }
            }
            if ((dirtyFlags & 0x9008L) != 0) {
                if (cellVm != null) {
                    // read cellVm.borderWidthBottom
                    cellVmBorderWidthBottom = cellVm.borderWidthBottom;
                }
                updateRegistration(12, cellVmBorderWidthBottom);

                if (cellVmBorderWidthBottom != null) {
                    // read cellVm.borderWidthBottom.get()
                    cellVmBorderWidthBottomGet = cellVmBorderWidthBottom.get();
                }
            }
            // selected is read through a method call rather than a field. False, including the
            // default from a null view model or a null result, gives INVISIBLE, so the overlay
            // keeps its space while hidden.
            if ((dirtyFlags & 0xa008L) != 0) {
                if (cellVm != null) {
                    // read cellVm.selected()
                    cellVmSelected = cellVm.selected();
                }
                updateRegistration(13, cellVmSelected);

                if (cellVmSelected != null) {
                    // read cellVm.selected().get()
                    cellVmSelectedGet = cellVmSelected.get();
                }
                if ((dirtyFlags & 0xa008L) != 0) {
                    if (cellVmSelectedGet) {
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                    }
                }

                // cellVm.selected().get() ? View.VISIBLE : View.INVISIBLE
                visibilitySelectedView = ((cellVmSelectedGet) ? (View.VISIBLE) : (View.INVISIBLE));
            }
            // The border color is read here but applied as the frame's background color further
            // down.
            if ((dirtyFlags & 0xc008L) != 0) {
                if (cellVm != null) {
                    // read cellVm.borderColor
                    cellVmBorderColor = cellVm.borderColor;
                }
                updateRegistration(14, cellVmBorderColor);

                if (cellVmBorderColor != null) {
                    // read cellVm.borderColor.get()
                    cellVmBorderColorGet = cellVmBorderColor.get();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x8208L) != 0) {
            // Each setter is guarded by the same mask that was used to read its value, so a view
            // is only touched when its value was reread in this pass.
            this.aspectFrame.setAspectRatio(cellVmAspectRatioGet);
        }
        if ((dirtyFlags & 0xc008L) != 0) {
            // The frame's background takes the border color while its padding takes the border
            // widths, so that color fills the inset around the frame's children.
            this.aspectFrame.setBackgroundColor(cellVmBorderColorGet);
        }
        if ((dirtyFlags & 0x800cL) != 0) {
            // ViewBindingAdapter.setPaddingLeft changes only the left edge and keeps the other
            // three paddings, so the four border widths can change independently.
            ViewBindingAdapter.setPaddingLeft(this.aspectFrame, cellVmBorderWidthLeftGet);
        }
        if ((dirtyFlags & 0x8048L) != 0) {
            ViewBindingAdapter.setPaddingTop(this.aspectFrame, cellVmBorderWidthTopGet);
        }
        if ((dirtyFlags & 0x8108L) != 0) {
            ViewBindingAdapter.setPaddingRight(this.aspectFrame, cellVmBorderWidthRightGet);
        }
        if ((dirtyFlags & 0x9008L) != 0) {
            ViewBindingAdapter.setPaddingBottom(this.aspectFrame, cellVmBorderWidthBottomGet);
        }
        if ((dirtyFlags & 0x8088L) != 0) {
            // The thumbnail's background color, together with its own padding set below, shows
            // around the bitmap.
            this.thumbView.setBackgroundColor(cellVmBackgroundColorGet);
        }
        if ((dirtyFlags & 0x8408L) != 0) {
            ViewBindingAdapter.setPaddingLeft(this.thumbView, cellVmThumbPaddingLeftGet);
        }
        if ((dirtyFlags & 0x800aL) != 0) {
            ViewBindingAdapter.setPaddingTop(this.thumbView, cellVmThumbPaddingTopGet);
        }
        if ((dirtyFlags & 0x8009L) != 0) {
            ViewBindingAdapter.setPaddingRight(this.thumbView, cellVmThumbPaddingRightGet);
        }
        if ((dirtyFlags & 0x8808L) != 0) {
            ViewBindingAdapter.setPaddingBottom(this.thumbView, cellVmThumbPaddingBottomGet);
        }
        if ((dirtyFlags & 0x8028L) != 0) {
            // A null bitmap, whether from a missing view model, a missing thumbImage or an unset
            // value, clears the image.
            this.thumbView.setImageBitmap(cellVmThumbImageGet);
        }
        if ((dirtyFlags & 0x8018L) != 0) {
            this.loadingView.setVisibility(visibilityLoadingView);
        }
        if ((dirtyFlags & 0xa008L) != 0) {
            this.selectedView.setVisibility(visibilitySelectedView);
        }
    }

    /**
     * Supplies the default DataBindingComponent and defers to the four-argument form.
     */
    public static CellAspectThumbHorizontalBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * DataBindingUtil.inflate inflates R.layout.cell_aspect_thumb_horizontal under root, attaching
     * only when attachToRoot is true, and returns its binding typed as this class.
     */
    public static CellAspectThumbHorizontalBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<CellAspectThumbHorizontalBinding>inflate(inflater, R.layout.cell_aspect_thumb_horizontal, root, attachToRoot, bindingComponent);
    }

    public static CellAspectThumbHorizontalBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container, then binds the
     * result directly.
     */
    public static CellAspectThumbHorizontalBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.cell_aspect_thumb_horizontal, null, false), bindingComponent);
    }

    public static CellAspectThumbHorizontalBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * The layout's root must carry the tag layout/cell_aspect_thumb_horizontal_0. Any other view,
     * including one with no tag, fails with a RuntimeException that names the tag found, instead
     * of being bound to a different layout.
     */
    public static CellAspectThumbHorizontalBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/cell_aspect_thumb_horizontal_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellAspectThumbHorizontalBinding(bindingComponent, view);
    }
}

/*
 * Connects a VideoPlaceholderViewModel to the cell_video_placeholder layout. The root FrameLayout
 * is shown or gone by isVisible, and an ImageView shows placeholderImage. A LinearLayout and a
 * ProgressBar follow isLoading, and a second ProgressBar follows showProgress and is filled to
 * loadingProgressPercent. The view model and each of its five observables hold a registration
 * slot, and a change callback sets that slot's bit in mDirtyFlags. executeBindings then reads and
 * clears the flags under the object lock and updates only the views whose inputs changed.
 * Instances come from the static inflate and bind methods, which check the root's layout tag
 * before construction.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import binding.adapter.view.Visible;

import com.evdevo.dumbstruck.R;

import viewmodel.cell.VideoPlaceholderViewModel;

public class CellVideoPlaceholderBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    
    /**
     * Views by mapBindings index: 0 is the root, hidden by isVisible; 1 shows placeholderImage; 2
     * and 3 follow isLoading; 4 follows showProgress and loadingProgressPercent.
     */
    private final FrameLayout mboundView0;
    private final ImageView mboundView1;
    private final LinearLayout mboundView2;
    private final ProgressBar mboundView3;
    private final ProgressBar mboundView4;
    // Vm
    private VideoPlaceholderViewModel mCellVm;

    /**
     * Bit 1 is showProgress, 2 placeholderImage, 4 the view model, 8 isLoading, 16
     * loadingProgressPercent, 32 isVisible and 64 a full refresh. The initial -1 sets every bit,
     * but the constructor's invalidateAll replaces it with 64. The field is only read or written
     * inside synchronized(this).
     */
    private long mDirtyFlags = -1L;
    
    static {
        sViewsWithIds = null;
    }

    public CellVideoPlaceholderBinding(DataBindingComponent bindingComponent, View root) {
        // The 6 is the number of observable registration slots, local ids 0 to 5, which match the
        // cases in onFieldChange; the 5 passed to mapBindings is the number of bound views.
        super(bindingComponent, root, 6);
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.mboundView0 = (FrameLayout)bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (ImageView)bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (LinearLayout)bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (ProgressBar)bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (ProgressBar)bindings[4];
        this.mboundView4.setTag(null);
        // Stores this binding on the root view so that later lookups from the view find this
        // instance.
        this.setRootTag(root);
        // Marks everything dirty so the first executeBindings pass sets every view, including the
        // duration block that only bit 64 reaches.
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Sets only bit 64. Every mask in executeBindings includes 64, so all views refresh,
            // and the 64-only block that sets the show and hide durations runs only on this path.
            this.mDirtyFlags = 64;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero means at least one change has been recorded but not yet applied to the
            // views.
            return this.mDirtyFlags != 0;
        }
    }

    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 1 maps to the cell view model. Any other id leaves the binding
        // untouched and returns false so the caller can tell it was not accepted.
        switch(variableId) {
        case 1:
            this.setCellVm((VideoPlaceholderViewModel)variable);
            break;
        default:
            variableSet = false;
        }

        return variableSet;
    }

    public void setCellVm(VideoPlaceholderViewModel CellVm) {
        // Points slot 2 at the new view model so that its notifications reach onChangeCellVm. Bit
        // 4 is in every read mask, so the next pass re-reads and re-registers all five observables
        // of the new model.
        this.updateRegistration(2, CellVm);
        this.mCellVm = CellVm;
        synchronized(this) {
            this.mDirtyFlags |= 4;
        }

        super.requestRebind();
    }

    public VideoPlaceholderViewModel getCellVm() {
        return this.mCellVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean result;
        // localFieldId is the registration slot number given to updateRegistration. A true result
        // means a dirty bit was set for that change.
        switch(localFieldId) {
        case 0:
            result = this.onChangeShowProgress((ObservableBoolean)object, fieldId);
            break;
        case 1:
            result = this.onChangePlaceholderI((ObservableField<Drawable>)object, fieldId);
            break;
        case 2:
            result = this.onChangeCellVm((VideoPlaceholderViewModel)object, fieldId);
            break;
        case 3:
            result = this.onChangeIsLoadingCel((ObservableBoolean)object, fieldId);
            break;
        case 4:
            result = this.onChangeLoadingProgr((ObservableInt)object, fieldId);
            break;
        case 5:
            result = this.onChangeIsVisibleCel((ObservableBoolean)object, fieldId);
            break;
        default:
            result = false;
        }

        return result;
    }

    /**
     * Like each onChange helper below, this sets its bit only for fieldId 0; any other property id
     * is ignored and returns false.
     */
    private boolean onChangeShowProgress(ObservableBoolean showProgress, int fieldId) {
        boolean result;
        switch(fieldId) {
        case 0:
            synchronized(this) {
                this.mDirtyFlags |= 1L;
            }

            result = true;
            break;
        default:
            result = false;
        }

        return result;
    }

    private boolean onChangePlaceholderI(ObservableField<Drawable> placeholderImage, int fieldId) {
        boolean result;
        switch(fieldId) {
        case 0:
            synchronized(this) {
                this.mDirtyFlags |= 2L;
            }

            result = true;
            break;
        default:
            result = false;
        }

        return result;
    }

    /**
     * Uses bit 4, the same bit as setCellVm, so a whole-model notification re-reads every
     * observable.
     */
    private boolean onChangeCellVm(VideoPlaceholderViewModel CellVm, int fieldId) {
        boolean result;
        switch(fieldId) {
        case 0:
            synchronized(this) {
                this.mDirtyFlags |= 4L;
            }

            result = true;
            break;
        default:
            result = false;
        }

        return result;
    }

    private boolean onChangeIsLoadingCel(ObservableBoolean isLoading, int fieldId) {
        boolean result;
        switch(fieldId) {
        case 0:
            synchronized(this) {
                this.mDirtyFlags |= 8L;
            }

            result = true;
            break;
        default:
            result = false;
        }

        return result;
    }

    private boolean onChangeLoadingProgr(ObservableInt loadingProgress, int fieldId) {
        boolean result;
        switch(fieldId) {
        case 0:
            synchronized(this) {
                this.mDirtyFlags |= 16L;
            }

            result = true;
            break;
        default:
            result = false;
        }

        return result;
    }

    private boolean onChangeIsVisibleCel(ObservableBoolean isVisible, int fieldId) {
        boolean result;
        switch(fieldId) {
        case 0:
            synchronized(this) {
                this.mDirtyFlags |= 32L;
            }

            result = true;
            break;
        default:
            result = false;
        }

        return result;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The flags are copied and cleared in one locked step. A change that arrives during this
        // pass sets fresh bits and leads to another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        int loadingProgressPercent = 0;
        boolean showProgress = false;
        Drawable placeholderImage = null;
        ObservableBoolean showProgressCellVm = null;
        int isVisibleCellVmVisibility = 0;
        int isLoadingCellVmVisibility = 0;
        ObservableBoolean isVisibleCellVm = null;
        ObservableBoolean isLoadingCellVm = null;
        boolean isLoadingCellVm1 = false;
        boolean isVisibleCellVm1 = false;
        // Every read below uses this single snapshot of the view model. With a null model the
        // defaults stay: no image, both flags false and progress 0.
        VideoPlaceholderViewModel CellVm = this.mCellVm;
        ObservableField placeholderImageCellVm = null;
        ObservableInt loadingProgressPercentCellVm = null;
        // 127 covers all seven bits. Re-registering slot 2 on each pass keeps the observer on the
        // current model.
        if((dirtyFlags & 127) != 0) {
            this.updateRegistration(2, CellVm);
            // 70 is 64|4|2, so the image is re-read on a full refresh, a new model or a
            // placeholderImage change. Slot 1 is updated even when the field is null, which moves
            // the registration off any earlier observable.
            if((dirtyFlags & 70) != 0) {
                if(CellVm != null) {
                    placeholderImageCellVm = CellVm.placeholderImage;
                }

                this.updateRegistration(1, placeholderImageCellVm);
                if(placeholderImageCellVm != null) {
                    placeholderImage = (Drawable)placeholderImageCellVm.get();
                }
            }

            // 69 is 64|4|1: a full refresh, a new model or a showProgress change.
            if((dirtyFlags & 69) != 0) {
                if(CellVm != null) {
                    showProgressCellVm = CellVm.showProgress;
                }

                this.updateRegistration(0, showProgressCellVm);
                if(showProgressCellVm != null) {
                    showProgress = showProgressCellVm.get();
                }
            }

            // 100 is 64|32|4. True maps to 0 (View.VISIBLE) and false maps to 8 (View.GONE), so a
            // hidden cell takes no layout space.
            if((dirtyFlags & 100) != 0) {
                if(CellVm != null) {
                    isVisibleCellVm = CellVm.isVisible;
                }

                this.updateRegistration(5, isVisibleCellVm);
                if(isVisibleCellVm != null) {
                    isVisibleCellVm1 = isVisibleCellVm.get();
                }

                if((dirtyFlags & 100) != 0) {
                    if(isVisibleCellVm1) {
                        dirtyFlags |= 256;
                    } else {
                        dirtyFlags |= 128;
                    }
                }

                if(isVisibleCellVm1) {
                    isVisibleCellVmVisibility = 0;
                } else {
                    isVisibleCellVmVisibility = 8;
                }
            }

            // 76 is 64|8|4. Here false maps to 4 (View.INVISIBLE), so the LinearLayout keeps its
            // space while loading is off.
            if((dirtyFlags & 76) != 0) {
                if(CellVm != null) {
                    isLoadingCellVm = CellVm.isLoading;
                }

                this.updateRegistration(3, isLoadingCellVm);
                if(isLoadingCellVm != null) {
                    isLoadingCellVm1 = isLoadingCellVm.get();
                }

                if((dirtyFlags & 76) != 0) {
                    if(isLoadingCellVm1) {
                        dirtyFlags |= 1024;
                    } else {
                        dirtyFlags |= 512;
                    }
                }

                if(isLoadingCellVm1) {
                    isLoadingCellVmVisibility = 0;
                } else {
                    isLoadingCellVmVisibility = 4;
                }
            }

            // 84 is 64|16|4: a full refresh, a new model or a loadingProgressPercent change.
            if((dirtyFlags & 84) != 0) {
                if(CellVm != null) {
                    loadingProgressPercentCellVm = CellVm.loadingProgressPercent;
                }

                this.updateRegistration(4, loadingProgressPercentCellVm);
                if(loadingProgressPercentCellVm != null) {
                    loadingProgressPercent = loadingProgressPercentCellVm.get();
                }
            }
        }

        // View updates reuse the read masks, so each view is touched only when one of its inputs
        // changed. For example, if only loadingProgressPercent changed, dirtyFlags is 16, and of
        // the blocks below only setProgress runs.
        if((dirtyFlags & 100) != 0) {
            this.mboundView0.setVisibility(isVisibleCellVmVisibility);
        }

        if((dirtyFlags & 70) != 0) {
            this.mboundView1.setImageDrawable(placeholderImage);
        }

        if((dirtyFlags & 76) != 0) {
            this.mboundView2.setVisibility(isLoadingCellVmVisibility);
            Visible.setVisible(this.mboundView3, isLoadingCellVm1);
        }

        // Bit 64 alone gates this block, so the durations are passed to the Visible adapter only
        // on construction or invalidateAll, not on ordinary observable changes.
        if((dirtyFlags & 64) != 0) {
            Visible.setVisibleShowDuration(this.mboundView3, 700);
            Visible.setVisibleHideDuration(this.mboundView3, 0);
            Visible.setVisibleShowDuration(this.mboundView4, 700);
            Visible.setVisibleHideDuration(this.mboundView4, 0);
        }

        if((dirtyFlags & 69) != 0) {
            Visible.setVisible(this.mboundView4, showProgress);
        }

        if((dirtyFlags & 84) != 0) {
            this.mboundView4.setProgress(loadingProgressPercent);
        }

    }

    /**
     * Without a DataBindingComponent these overloads use the default one. The parent version
     * delegates to DataBindingUtil.inflate, and the parentless version inflates detached and then
     * goes through bind.
     */
    public static CellVideoPlaceholderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static CellVideoPlaceholderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (CellVideoPlaceholderBinding)DataBindingUtil.inflate(inflater, R.layout.cell_video_placeholder, root, attachToRoot, bindingComponent);
    }

    public static CellVideoPlaceholderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static CellVideoPlaceholderBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.cell_video_placeholder, null, false), bindingComponent);
    }

    public static CellVideoPlaceholderBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static CellVideoPlaceholderBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects a view whose tag is not this layout's marker string by throwing a
        // RuntimeException. A null tag also fails, since equals is called on the constant.
        if(!"layout/cell_video_placeholder_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
        } else {
            return new CellVideoPlaceholderBinding(bindingComponent, view);
        }
    }
}

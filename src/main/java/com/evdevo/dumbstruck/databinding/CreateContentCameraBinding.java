/*
 * Connects a camera-screen layout to a CreateContentViewModel. It looks up the layout's views
 * once, then keeps their listeners, visibility, selected state, recorder settings and progress bar
 * in step with the view model's observable fields. Each observable the layout reads gets a local
 * id. When one changes, its onChange handler sets a matching bit in mDirtyFlags and a rebind is
 * requested. The later executeBindings pass copies and clears those bits, reads only the fields
 * whose bits are set, and pushes the results to the views. Until setVm or setVariable supplies a
 * view model, every bound value falls back to null, false or zero.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import binding.PropertyToField;
import binding.PropertyToIntField;
import binding.adapter.view.Visible;

import com.evdevo.dumbstruck.R;

import view.CameraRecorderView;
import view.listener.OnPressListener;
import view.listener.OnReleaseListener;

import viewmodel.CreateContentViewModel;

/**
 * Every read and write of mDirtyFlags is done under synchronized(this), because change callbacks
 * and the binding pass may run at different times.
 */
public class CreateContentCameraBinding extends android.databinding.ViewDataBinding {

    /**
     * No other layouts are included in this one, so mapBindings gets null for includes.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view resource ids to array slots for views that have an id but no binding expression;
     * the three here fill slots 10 to 12, after the tagged views in slots 0 to 9.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.cameraPreviewLayout, 10);
        sViewsWithIds.put(R.id.cameraFunctionsLayout, 11);
        sViewsWithIds.put(R.id.cameraActionLayout, 12);
    }
    // views
    public final view.ImageView cameraActionButton;
    /**
     * cameraActionLayout, cameraFunctionsLayout and cameraPreviewLayout are only looked up by id;
     * executeBindings never updates them.
     */
    public final view.AspectPercentRelativeLayout cameraActionLayout;
    public final android.widget.LinearLayout cameraFunctionsLayout;
    public final view.GridView cameraGrid;
    public final android.widget.LinearLayout cameraLayout;
    public final view.ImageView cameraModeButton;
    public final view.AspectPercentRelativeLayout cameraPreviewLayout;
    public final view.CameraRecorderView cameraRecorder;
    private final android.widget.ImageView flashButton;
    private final view.ImageView swapButton;
    private final android.widget.ImageView gridButton;
    private final view.ProgressBar recordingProgress;
    public final view.ImageView mediaPickerButton;
    // variables
    private viewmodel.CreateContentViewModel mVm;
    /**
     * Bits of pending updates, whose meanings are listed in the mapping at the end of the class.
     * Starting at all ones makes hasPendingBindings report true until the constructor's
     * invalidateAll narrows the value to the refresh-all bit.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public CreateContentCameraBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 14 is the number of observable slots, ids 0 to 13, that updateRegistration and
        // onFieldChange use.
        super(bindingComponent, root, 14);
        // Walks the view tree once and returns 13 views: slots 0 to 9 come from binding tags, with
        // the root in slot 0, and slots 10 to 12 come from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.cameraActionButton = (view.ImageView) bindings[8];
        // Each tagged view has its binding tag cleared once it has been found; the id-only views
        // at slots 10 to 12 are left alone.
        this.cameraActionButton.setTag(null);
        this.cameraActionLayout = (view.AspectPercentRelativeLayout) bindings[12];
        this.cameraFunctionsLayout = (android.widget.LinearLayout) bindings[11];
        this.cameraGrid = (view.GridView) bindings[2];
        this.cameraGrid.setTag(null);
        this.cameraLayout = (android.widget.LinearLayout) bindings[0];
        this.cameraLayout.setTag(null);
        this.cameraModeButton = (view.ImageView) bindings[7];
        this.cameraModeButton.setTag(null);
        this.cameraPreviewLayout = (view.AspectPercentRelativeLayout) bindings[10];
        this.cameraRecorder = (view.CameraRecorderView) bindings[1];
        this.cameraRecorder.setTag(null);
        this.flashButton = (android.widget.ImageView) bindings[3];
        this.flashButton.setTag(null);
        this.swapButton = (view.ImageView) bindings[4];
        this.swapButton.setTag(null);
        this.gridButton = (android.widget.ImageView) bindings[5];
        this.gridButton.setTag(null);
        this.recordingProgress = (view.ProgressBar) bindings[9];
        this.recordingProgress.setTag(null);
        this.mediaPickerButton = (view.ImageView) bindings[6];
        this.mediaPickerButton.setTag(null);
        // Records this binding on the root so DataBindingUtil can later find it from the view.
        setRootTag(root);
        // Schedules the first full pass; with no view model yet, that pass writes defaults (null
        // listeners, false, zero) to every bound view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Replaces the flags with the refresh-all bit 0x4000 rather than ORing it in. Every mask
        // tested in executeBindings includes 0x4000, so the next pass rereads every field.
        synchronized(this) {
                mDirtyFlags = 0x4000L;
        }
        requestRebind();
    }

    /**
     * True while any bit is set, whether from a change notification, setVm or invalidateAll, that
     * executeBindings has not yet consumed.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only variable id 3 is accepted, and it is cast and passed to setVm, so an object of another
     * type throws ClassCastException. Any other id returns false, telling the caller that this
     * layout has no such variable.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch(variableId) {
            case 3 :
                setVm((viewmodel.CreateContentViewModel) variable);
                return true;
            default :
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setVm(viewmodel.CreateContentViewModel Vm) {
        // Registers the listener on the new view model before storing it, so its whole-object
        // notifications reach onChangeVm. Bit 0x400 then makes every block in executeBindings
        // reread from the new instance and re-register its observable fields.
        updateRegistration(10, Vm);
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        // Only schedules the pass; the views change when executeBindings runs, not when this
        // method returns.
        super.requestRebind();
    }
    public viewmodel.CreateContentViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by the local id given to updateRegistration. Each cast matches the object
        // registered at that id in executeBindings, and an unknown id reports false.
        switch (localFieldId) {
            case 0 :
                return onChangeGridOnVm((android.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeFlashAvailab((android.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeIsRecordingP((android.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeVideoPathVm((android.databinding.ObservableField<String>) object, fieldId);
            case 4 :
                return onChangeMaxRecordTim((android.databinding.ObservableInt) object, fieldId);
            case 5 :
                return onChangeIsRecordingV((android.databinding.ObservableBoolean) object, fieldId);
            case 6 :
                return onChangeModeVm((android.databinding.ObservableInt) object, fieldId);
            case 7 :
                return onChangeBackCameraAv((android.databinding.ObservableBoolean) object, fieldId);
            case 8 :
                return onChangeFacingDirect((android.databinding.ObservableInt) object, fieldId);
            case 9 :
                return onChangeFlashOnVm((android.databinding.ObservableBoolean) object, fieldId);
            case 10 :
                return onChangeVm((viewmodel.CreateContentViewModel) object, fieldId);
            case 11 :
                return onChangeMinRecordTim((android.databinding.ObservableInt) object, fieldId);
            case 12 :
                return onChangeRecordedTime((android.databinding.ObservableInt) object, fieldId);
            case 13 :
                return onChangeRecorderRequ((android.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeGridOnVm(android.databinding.ObservableBoolean GridOnVm, int fieldId) {
        // Marks bit 0x1 only for field id 0, which an observable uses when its whole value
        // changes; other ids return false and mark nothing. The handlers below follow the same
        // pattern, each with its own bit from 0x2 to 0x2000.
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
    private boolean onChangeFlashAvailab(android.databinding.ObservableBoolean FlashAvailabVm, int fieldId) {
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
    private boolean onChangeIsRecordingP(android.databinding.ObservableBoolean IsRecordingPVm, int fieldId) {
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
    private boolean onChangeVideoPathVm(android.databinding.ObservableField<String> VideoPathVm, int fieldId) {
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
    private boolean onChangeMaxRecordTim(android.databinding.ObservableInt MaxRecordTimVm, int fieldId) {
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
    private boolean onChangeIsRecordingV(android.databinding.ObservableBoolean IsRecordingVVm, int fieldId) {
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
    private boolean onChangeModeVm(android.databinding.ObservableInt ModeVm, int fieldId) {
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
    private boolean onChangeBackCameraAv(android.databinding.ObservableBoolean BackCameraAvVm, int fieldId) {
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
    private boolean onChangeFacingDirect(android.databinding.ObservableInt FacingDirectVm, int fieldId) {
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
    private boolean onChangeFlashOnVm(android.databinding.ObservableBoolean FlashOnVm, int fieldId) {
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
    private boolean onChangeVm(viewmodel.CreateContentViewModel Vm, int fieldId) {
        // For the view model itself, only a whole-object notification (field id 0) marks bit
        // 0x400, which reruns every view-model block; notifications under any other field id are
        // ignored here.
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
    private boolean onChangeMinRecordTim(android.databinding.ObservableInt MinRecordTimVm, int fieldId) {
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
    private boolean onChangeRecordedTime(android.databinding.ObservableInt RecordedTimeVm, int fieldId) {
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
    private boolean onChangeRecorderRequ(android.databinding.ObservableInt RecorderRequVm, int fieldId) {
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

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the bits in one locked step, so a change that arrives while the views
        // are being updated sets a fresh bit for the next pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ObservableBoolean gridOnVm = null;
        boolean isRecordingPausedVmGet = false;
        ObservableBoolean flashAvailableVm = null;
        boolean flashAvailableVmGet = false;
        PropertyToIntField vmStatusToSource = null;
        ObservableBoolean isRecordingPausedVm = null;
        ObservableField<String> videoPathVm = null;
        View.OnClickListener vmOnClickGrid = null;
        ObservableInt maxRecordTimeMsVm = null;
        OnReleaseListener vmOnReleaseAction = null;
        int secondaryAnimatingOffset = 0;
        int swapButtonVisibility = 0;
        View.OnClickListener vmOnClickSwap = null;
        boolean flashOnVmGet = false;
        int recordedTimeMsVmGet = 0;
        boolean backCameraAvailableVmGet = false;
        View.OnClickListener vmOnClickAction = null;
        ObservableBoolean isRecordingVm = null;
        int recordingProgressVisibility = 0;
        int recordingProgressValue = 0;
        ObservableInt modeVm = null;
        ObservableBoolean backCameraAvailableVm = null;
        float flashButtonAlpha = 0f;
        boolean gridOnVmGet = false;
        PropertyToIntField vmRecordedTimeMsToSource = null;
        ObservableInt facingDirectionVm = null;
        ObservableBoolean flashOnVm = null;
        int facingDirectionVmGet = 0;
        CreateContentViewModel vm = mVm;
        View.OnClickListener vmOnClickMode = null;
        PropertyToIntField vmFunctionalityToSource = null;
        OnPressListener vmOnPressAction = null;
        int maxRecordTimeMsVmGet = 0;
        PropertyToField<Bitmap> vmPictureTakenToSource = null;
        int modeVmGet = 0;
        ObservableInt minRecordTimeMsVm = null;
        ObservableInt recordedTimeMsVm = null;
        String videoPathVmGet = null;
        View.OnClickListener vmOnClickFlash = null;
        int recorderRequestVmGet = 0;
        boolean isRecordingVmGet = false;
        int minRecordTimeMsVmGet = 0;
        ObservableInt recorderRequestVm = null;
        View.OnClickListener vmOnClickPicker = null;
        boolean recordedTimeBelowMax = false;

        // 0x7fff covers bits 0 to 14, so any pending change enters this block. The current view
        // model is re-registered at id 10 first, which keeps its notifications reaching onChangeVm
        // even after a swap.
        if ((dirtyFlags & 0x7fffL) != 0) {
            updateRegistration(10, vm);

            // Each mask combines the field's own bit with 0x400 (view model replaced) and 0x4000
            // (refresh all); here 0x4401 = gridOn 0x1 | 0x400 | 0x4000. If vm or the field is
            // null, the default false is bound.
            if ((dirtyFlags & 0x4401L) != 0) {
                if (vm != null) {
                    // read vm.gridOn
                    gridOnVm = vm.gridOn;
                }
                // Points slot 0's listener at whatever object vm.gridOn now holds, so a field
                // object replaced on the view model is still watched; the other updateRegistration
                // calls below do the same for their slots.
                updateRegistration(0, gridOnVm);

                if (gridOnVm != null) {
                    // read vm.gridOn.get()
                    gridOnVmGet = gridOnVm.get();
                }
            }
            if ((dirtyFlags & 0x4402L) != 0) {
                if (vm != null) {
                    // read vm.flashAvailable
                    flashAvailableVm = vm.flashAvailable;
                }
                updateRegistration(1, flashAvailableVm);

                if (flashAvailableVm != null) {
                    // read vm.flashAvailable.get()
                    flashAvailableVmGet = flashAvailableVm.get();
                }
                // Repeats the enclosing test and then records, in the local copy only, which
                // branch the value took: 0x400000 for true or 0x200000 for false.
                if ((dirtyFlags & 0x4402L) != 0) {
                    if (flashAvailableVmGet) {
                        dirtyFlags |= 0x400000L;
                    }
                    else {
                        dirtyFlags |= 0x200000L;
                    }
                }
                // read vm.flashAvailable.get() ? 1f : 0.5f
                flashButtonAlpha = flashAvailableVmGet ? 1.0f : 0.5f;
            }
            // These listeners and sources are plain fields, not observables. They are reread only
            // when the view model is replaced or on a full refresh, so reassigning one on the same
            // view model does not reach the views.
            if ((dirtyFlags & 0x4400L) != 0 && vm != null) {
                // read the listeners and sources of vm
                vmStatusToSource = vm.statusToSource;
                vmOnClickGrid = vm.onClickGrid;
                vmOnReleaseAction = vm.onReleaseAction;
                vmOnClickSwap = vm.onClickSwap;
                vmOnClickAction = vm.onClickAction;
                vmRecordedTimeMsToSource = vm.recordedTimeMsToSource;
                vmOnClickMode = vm.onClickMode;
                vmFunctionalityToSource = vm.functionalityToSource;
                vmOnPressAction = vm.onPressAction;
                vmPictureTakenToSource = vm.pictureTakenToSource;
                vmOnClickFlash = vm.onClickFlash;
                vmOnClickPicker = vm.onClickPicker;
            }
            if ((dirtyFlags & 0x4404L) != 0) {
                if (vm != null) {
                    // read vm.isRecordingPaused
                    isRecordingPausedVm = vm.isRecordingPaused;
                }
                updateRegistration(2, isRecordingPausedVm);

                if (isRecordingPausedVm != null) {
                    // read vm.isRecordingPaused.get()
                    isRecordingPausedVmGet = isRecordingPausedVm.get();
                }
            }
            if ((dirtyFlags & 0x4408L) != 0) {
                if (vm != null) {
                    // read vm.videoPath
                    videoPathVm = vm.videoPath;
                }
                updateRegistration(3, videoPathVm);

                if (videoPathVm != null) {
                    // read vm.videoPath.get()
                    videoPathVmGet = videoPathVm.get();
                }
            }
            // 0x5410 adds the recordedTimeMs bit 0x1000 to maxRecordTimeMs's 0x10, because the
            // maximum is also needed for the recorded-below-max test further down.
            if ((dirtyFlags & 0x5410L) != 0) {
                if (vm != null) {
                    // read vm.maxRecordTimeMs
                    maxRecordTimeMsVm = vm.maxRecordTimeMs;
                }
                updateRegistration(4, maxRecordTimeMsVm);

                if (maxRecordTimeMsVm != null) {
                    // read vm.maxRecordTimeMs.get()
                    maxRecordTimeMsVmGet = maxRecordTimeMsVm.get();
                }
            }
            if ((dirtyFlags & 0x4420L) != 0) {
                if (vm != null) {
                    // read vm.isRecording
                    isRecordingVm = vm.isRecording;
                }
                updateRegistration(5, isRecordingVm);

                if (isRecordingVm != null) {
                    // read vm.isRecording.get()
                    isRecordingVmGet = isRecordingVm.get();
                }
                if ((dirtyFlags & 0x4420L) != 0) {
                    // Records the chosen branch in the local copy: 0x40000 when recording, 0x20000
                    // otherwise.
                    if (isRecordingVmGet) {
                        dirtyFlags |= 0x40000L;
                    }
                    else {
                        dirtyFlags |= 0x20000L;
                    }
                }
                // read vm.isRecording.get() ? View.VISIBLE : View.INVISIBLE
                recordingProgressVisibility = isRecordingVmGet ? View.VISIBLE : View.INVISIBLE;
            }
            if ((dirtyFlags & 0x4440L) != 0) {
                if (vm != null) {
                    // read vm.mode
                    modeVm = vm.mode;
                }
                updateRegistration(6, modeVm);

                if (modeVm != null) {
                    // read vm.mode.get()
                    modeVmGet = modeVm.get();
                }
            }
            if ((dirtyFlags & 0x4480L) != 0) {
                if (vm != null) {
                    // read vm.backCameraAvailable
                    backCameraAvailableVm = vm.backCameraAvailable;
                }
                updateRegistration(7, backCameraAvailableVm);

                if (backCameraAvailableVm != null) {
                    // read vm.backCameraAvailable.get()
                    backCameraAvailableVmGet = backCameraAvailableVm.get();
                }
                if ((dirtyFlags & 0x4480L) != 0) {
                    if (backCameraAvailableVmGet) {
                        dirtyFlags |= 0x10000L;
                    }
                    else {
                        dirtyFlags |= 0x8000L;
                    }
                }
                // read vm.backCameraAvailable.get() ? View.VISIBLE : View.INVISIBLE
                swapButtonVisibility = backCameraAvailableVmGet ? View.VISIBLE : View.INVISIBLE;
            }
            if ((dirtyFlags & 0x4500L) != 0) {
                if (vm != null) {
                    // read vm.facingDirection
                    facingDirectionVm = vm.facingDirection;
                }
                updateRegistration(8, facingDirectionVm);

                if (facingDirectionVm != null) {
                    // read vm.facingDirection.get()
                    facingDirectionVmGet = facingDirectionVm.get();
                }
            }
            if ((dirtyFlags & 0x4600L) != 0) {
                if (vm != null) {
                    // read vm.flashOn
                    flashOnVm = vm.flashOn;
                }
                updateRegistration(9, flashOnVm);

                if (flashOnVm != null) {
                    // read vm.flashOn.get()
                    flashOnVmGet = flashOnVm.get();
                }
            }
            // 0x5c00 = minRecordTimeMs 0x800 | recordedTimeMs 0x1000 | 0x400 | 0x4000. The minimum
            // is reread when either of them changes, because both feed the secondary offset.
            if ((dirtyFlags & 0x5c00L) != 0) {
                if (vm != null) {
                    // read vm.minRecordTimeMs
                    minRecordTimeMsVm = vm.minRecordTimeMs;
                }
                updateRegistration(11, minRecordTimeMsVm);

                if (minRecordTimeMsVm != null) {
                    // read vm.minRecordTimeMs.get()
                    minRecordTimeMsVmGet = minRecordTimeMsVm.get();
                }
            }
            // 0x5c10 also adds maxRecordTimeMs 0x10, because the recorded time feeds both the
            // offset and the below-max test.
            if ((dirtyFlags & 0x5c10L) != 0) {
                if (vm != null) {
                    // read vm.recordedTimeMs
                    recordedTimeMsVm = vm.recordedTimeMs;
                }
                updateRegistration(12, recordedTimeMsVm);

                if (recordedTimeMsVm != null) {
                    // read vm.recordedTimeMs.get()
                    recordedTimeMsVmGet = recordedTimeMsVm.get();
                }
                if ((dirtyFlags & 0x5c00L) != 0) {
                    // read Math.max(vm.minRecordTimeMs.get() - vm.recordedTimeMs.get(), 500)
                    int remainingMinRecordTimeMs = minRecordTimeMsVmGet - recordedTimeMsVmGet;
                    // Time still needed to reach the minimum, floored at 500. With min 3000 and
                    // recorded 1200 the result is 1800. Recorded 2800 gives 200, which is raised
                    // to 500, and any recorded time past the minimum gives a negative difference,
                    // which also becomes 500.
                    secondaryAnimatingOffset = Math.max(remainingMinRecordTimeMs, 500);
                }
                // Computed only under the max/recorded mask; in any other pass
                // recordedTimeBelowMax stays false, but the progress value that uses it is applied
                // under this same mask.
                if ((dirtyFlags & 0x5410L) != 0) {
                    // read vm.recordedTimeMs.get() < vm.maxRecordTimeMs.get()
                    recordedTimeBelowMax = recordedTimeMsVmGet < maxRecordTimeMsVmGet;
                    if ((dirtyFlags & 0x5410L) != 0) {
                        if (recordedTimeBelowMax) {
                            // Records in the local copy whether the comparison was true (0x100000)
                            // or false (0x80000).
                            dirtyFlags |= 0x100000L;
                        }
                        else {
                            dirtyFlags |= 0x80000L;
                        }
                    }
                }
            }
            if ((dirtyFlags & 0x6400L) != 0) {
                if (vm != null) {
                    // read vm.recorderRequest
                    recorderRequestVm = vm.recorderRequest;
                }
                updateRegistration(13, recorderRequestVm);

                if (recorderRequestVm != null) {
                    // read vm.recorderRequest.get()
                    recorderRequestVmGet = recorderRequestVm.get();
                }
            }
        }
        // Recorded 5000 with max 15000 shows 5000, while recorded 15000 or more is not below the
        // max and shows 0. With a null vm both values are 0, and 0 < 0 is false, so 0 is shown.
        if ((dirtyFlags & 0x5410L) != 0) {
            // read vm.recordedTimeMs.get() < vm.maxRecordTimeMs.get() ? vm.recordedTimeMs.get() : 0
            recordingProgressValue = recordedTimeBelowMax ? recordedTimeMsVmGet : 0;
        }

        // All listeners and recorder source hooks are replaced together; when vm is null each
        // receives null.
        if ((dirtyFlags & 0x4400L) != 0) {
            this.cameraActionButton.setOnClickListener(vmOnClickAction);
            this.cameraActionButton.setOnPress(vmOnPressAction);
            this.cameraActionButton.setOnRelease(vmOnReleaseAction);
            this.cameraModeButton.setOnClickListener(vmOnClickMode);
            CameraRecorderView.setFunctionalityToSource(this.cameraRecorder, vmFunctionalityToSource);
            CameraRecorderView.setStatusToSource(this.cameraRecorder, vmStatusToSource);
            CameraRecorderView.setRecordedTimeMsToSource(this.cameraRecorder, vmRecordedTimeMsToSource);
            CameraRecorderView.setPictureTakenToSource(this.cameraRecorder, vmPictureTakenToSource);
            this.flashButton.setOnClickListener(vmOnClickFlash);
            this.swapButton.setOnClickListener(vmOnClickSwap);
            this.gridButton.setOnClickListener(vmOnClickGrid);
            this.mediaPickerButton.setOnClickListener(vmOnClickPicker);
        }
        if ((dirtyFlags & 0x4401L) != 0) {
            // Passes gridOn to Visible.setVisible for the grid overlay and also uses it as the
            // grid button's selected state, so the two always follow the same value.
            Visible.setVisible(this.cameraGrid, gridOnVmGet);
            this.gridButton.setSelected(gridOnVmGet);
        }
        if ((dirtyFlags & 0x4408L) != 0) {
            // A null path is passed through as-is when vm or videoPath is null.
            this.cameraRecorder.setOutputFilename(videoPathVmGet);
        }
        if ((dirtyFlags & 0x4440L) != 0) {
            this.cameraRecorder.setMode(modeVmGet);
        }
        if ((dirtyFlags & 0x6400L) != 0) {
            this.cameraRecorder.setRecorderRequest(recorderRequestVmGet);
        }
        if ((dirtyFlags & 0x4500L) != 0) {
            this.cameraRecorder.setFacingDirection(facingDirectionVmGet);
        }
        if ((dirtyFlags & 0x4600L) != 0) {
            // One flag drives the still-picture flash, the video torch and the flash button's
            // selected state together.
            this.cameraRecorder.setPictureFlashEnabled(flashOnVmGet);
            this.cameraRecorder.setVideoTorchEnabled(flashOnVmGet);
            this.flashButton.setSelected(flashOnVmGet);
        }
        if ((dirtyFlags & 0x4402L) != 0) {
            // View.setAlpha exists only from API level 11, so on older builds the dimmed 0.5 alpha
            // for an unavailable flash is not applied.
            if (getBuildSdkInt() >= 11) {
                this.flashButton.setAlpha(flashButtonAlpha);
            }
        }
        if ((dirtyFlags & 0x4480L) != 0) {
            // With no back camera the swap button becomes INVISIBLE, which keeps its space in the
            // row.
            this.swapButton.setVisibility(swapButtonVisibility);
        }
        if ((dirtyFlags & 0x4420L) != 0) {
            // INVISIBLE rather than GONE, so the layout does not shift when recording starts or
            // stops.
            this.recordingProgress.setVisibility(recordingProgressVisibility);
        }
        if ((dirtyFlags & 0x4410L) != 0) {
            // 0x4410 leaves out the recordedTimeMs bit, so the maximum is reapplied only when it
            // changes itself, or on a view-model swap or full refresh.
            this.recordingProgress.setMax(maxRecordTimeMsVmGet);
        }
        if ((dirtyFlags & 0x5410L) != 0) {
            this.recordingProgress.setProgress(recordingProgressValue);
        }
        if ((dirtyFlags & 0x5400L) != 0) {
            // The secondary bar takes the raw recorded time, without the below-max cut-off applied
            // to the primary progress.
            this.recordingProgress.setSecondaryProgress(recordedTimeMsVmGet);
        }
        if ((dirtyFlags & 0x4404L) != 0) {
            // The paused flag turns animation of the secondary bar on or off.
            this.recordingProgress.setAnimateSecondary(isRecordingPausedVmGet);
        }
        if ((dirtyFlags & 0x5c00L) != 0) {
            // Receives the offset worked out above, which is never below 500.
            this.recordingProgress.setSecondaryAnimatingOffset(secondaryAnimatingOffset);
        }
    }

    public static CreateContentCameraBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static CreateContentCameraBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and builds the binding through the layout's
        // registered mapping, then the result is cast to this class.
        return (CreateContentCameraBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, com.evdevo.dumbstruck.R.layout.create_content_camera, root, attachToRoot, bindingComponent);
    }
    public static CreateContentCameraBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static CreateContentCameraBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and unattached, so no parent layout params are applied, then
        // hands the root to bind for the tag check.
        return bind(inflater.inflate(com.evdevo.dumbstruck.R.layout.create_content_camera, null, false), bindingComponent);
    }
    public static CreateContentCameraBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static CreateContentCameraBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag string. A view from any other layout is rejected
        // with RuntimeException before the constructor casts its children to the expected types.
        if (!"layout/create_content_camera_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CreateContentCameraBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): vm.gridOn
        flag 1 (0x2L): vm.flashAvailable
        flag 2 (0x4L): vm.isRecordingPaused
        flag 3 (0x8L): vm.videoPath
        flag 4 (0x10L): vm.maxRecordTimeMs
        flag 5 (0x20L): vm.isRecording
        flag 6 (0x40L): vm.mode
        flag 7 (0x80L): vm.backCameraAvailable
        flag 8 (0x100L): vm.facingDirection
        flag 9 (0x200L): vm.flashOn
        flag 10 (0x400L): vm
        flag 11 (0x800L): vm.minRecordTimeMs
        flag 12 (0x1000L): vm.recordedTimeMs
        flag 13 (0x2000L): vm.recorderRequest
        flag 14 (0x4000L): invalidate all
        flag 15 (0x8000L): vm.backCameraAvailable false
        flag 16 (0x10000L): vm.backCameraAvailable true
        flag 17 (0x20000L): vm.isRecording false
        flag 18 (0x40000L): vm.isRecording true
        flag 19 (0x80000L): vm.recordedTimeMs < vm.maxRecordTimeMs false
        flag 20 (0x100000L): vm.recordedTimeMs < vm.maxRecordTimeMs true
        flag 21 (0x200000L): vm.flashAvailable false
        flag 22 (0x400000L): vm.flashAvailable true
    flag mapping end*/
}

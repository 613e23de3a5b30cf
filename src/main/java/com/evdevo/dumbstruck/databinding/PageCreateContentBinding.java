/*
 * Ties the create-content page layout to a CreateContentViewModel. It wraps the page root, its
 * frame, editor, picker and an included camera binding, and listens to fourteen observables on the
 * view model plus the view model itself. Each change sets one bit in a shared dirty mask, and the
 * pass that applies bindings later consumes that mask. executeBindings takes and clears the mask
 * under the object lock, re-reads only the observables whose bits are set, and re-registers
 * listeners on them. It then calls the view setters under the same masks and finally runs the
 * camera binding, which receives the same view model.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import binding.PropertyToBooleanField;
import binding.PropertyToField;
import binding.PropertyToIntField;

import com.evdevo.dumbstruck.R;

import content.StagedContent;
import content.edit.tool.EditingTool;
import content.edit.tool.ErrorArgs;

import model.media.MediaReference;

import page.CreateContentPage;

import view.EditContentView;
import view.MediaPickerView;

import viewmodel.CreateContentViewModel;

public class PageCreateContentBinding extends ViewDataBinding  {

    /**
     * Describes one included layout, create_content_camera, nested inside bound view 1 (the frame)
     * and stored at binding slot 4. The table is sized for the five bound views.
     */
    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new IncludedLayouts(5);
        sIncludes.setIncludes(1, 
            new String[] {"create_content_camera"},
            new int[] {4},
            new int[] {R.layout.create_content_camera});
        // Null because no view is found by id alone; mapBindings locates all five through layout
        // tags.
        sViewsWithIds = null;
    }

    /**
     * Child binding for the included camera layout; its refresh and pending state are chained into
     * this binding's methods.
     */
    public final CreateContentCameraBinding camera;
    public final EditContentView editor;
    /**
     * Root view of the layout, a CreateContentPage, which receives the page-level setters such as
     * title, busy state and mode.
     */
    private final CreateContentPage mboundView0;
    public final FrameLayout pageContent;
    public final MediaPickerView picker;

    /**
     * Bit n (1 << n) marks local observable id n as changed, for ids 0 to 14, so 0x1 is
     * read-storage permission and 0x4000 is canChangeMode. 0x800 is the view model itself and
     * 0x8000 forces a full refresh. It starts as all ones, but the constructor's invalidateAll
     * overwrites it with 0x8000. Reads and writes happen under synchronized(this).
     */
    private long mDirtyFlags = -1L;
    private CreateContentViewModel mVm;

    public PageCreateContentBinding(DataBindingComponent bindingComponent, View root) {
        // 15 is the number of local observable slots, ids 0 to 14, used by updateRegistration and
        // onFieldChange.
        super(bindingComponent, root, 15);
        // mapBindings walks the tree and fills five slots: 0 is the page root, 1 is the frame, 2
        // is the editor, 3 is the picker and 4 is the camera include binding.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.camera = (CreateContentCameraBinding) bindings[4];
        this.editor = (EditContentView) bindings[2];
        // Clears the layout tag that let mapBindings identify this view; the same is done for each
        // tagged view below.
        this.editor.setTag(null);
        this.mboundView0 = (CreateContentPage) bindings[0];
        this.mboundView0.setTag(null);
        this.pageContent = (FrameLayout) bindings[1];
        this.pageContent.setTag(null);
        this.picker = (MediaPickerView) bindings[3];
        this.picker.setTag(null);
        // Marks the root so the binding can later be recovered from the view.
        setRootTag(root);
        // Schedules a first full pass even before any view model is set. With Vm null that pass
        // hands null, false and 0 to every setter.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8000L;
        }
        camera.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (camera.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 3 :
                setVm((CreateContentViewModel) variable);
                return true;
        }
        return false;
    }

    /**
     * updateRegistration on slot 11 moves the change listener from the previous view model to this
     * one. Setting 0x800, which every guard mask contains, makes the next pass read all values
     * from the new model.
     */
    public void setVm(CreateContentViewModel Vm) {
        updateRegistration(11, Vm);
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x800L;
        }
        super.requestRebind();
    }
    public CreateContentViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeReadStorageP((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeTitleVm((ObservableField<String>) object, fieldId);
            case 2 :
                return onChangePickerMediaT((ObservableInt) object, fieldId);
            case 3 :
                return onChangePreviewPlaye((ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeContentState((ObservableInt) object, fieldId);
            case 5 :
                return onChangeVideoTitleVm((ObservableField<CharSequence>) object, fieldId);
            case 6 :
                return onChangeIsBusyVm((ObservableBoolean) object, fieldId);
            case 7 :
                return onChangeProcessReque((ObservableBoolean) object, fieldId);
            case 8 :
                return onChangeEditToolsVm((ObservableField<Class<? extends EditingTool>[]>) object, fieldId);
            case 9 :
                return onChangeModeRequestV((ObservableInt) object, fieldId);
            case 10 :
                return onChangePhotoTitleVm((ObservableField<CharSequence>) object, fieldId);
            case 11 :
                return onChangeVm((CreateContentViewModel) object, fieldId);
            case 12 :
                return onChangePickerMediaT1((ObservableInt) object, fieldId);
            case 13 :
                return onChangeStagedConten((ObservableField<StagedContent>) object, fieldId);
            case 14 :
                return onChangeCanChangeMod((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler reacts only to field id 0, the whole-object change an Observable* wrapper
     * reports from set(). Any other field id returns false and leaves the mask untouched.
     */
    private boolean onChangeReadStorageP(ObservableBoolean readStoragePermissionGrantedVm, int fieldId) {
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
    private boolean onChangeTitleVm(ObservableField<String> titleVm, int fieldId) {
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
    private boolean onChangePickerMediaT(ObservableInt pickerMediaTypesVm, int fieldId) {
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
    private boolean onChangePreviewPlaye(ObservableBoolean previewPlayerEnabledVm, int fieldId) {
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
    private boolean onChangeContentState(ObservableInt contentStateRequestVm, int fieldId) {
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
    private boolean onChangeVideoTitleVm(ObservableField<CharSequence> videoTitleVm, int fieldId) {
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
    private boolean onChangeIsBusyVm(ObservableBoolean isBusyVm, int fieldId) {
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
    private boolean onChangeProcessReque(ObservableBoolean processRequestedVm, int fieldId) {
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
    private boolean onChangeEditToolsVm(ObservableField<Class<? extends EditingTool>[]> editToolsVm, int fieldId) {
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
    private boolean onChangeModeRequestV(ObservableInt modeRequestVm, int fieldId) {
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
    private boolean onChangePhotoTitleVm(ObservableField<CharSequence> photoTitleVm, int fieldId) {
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
    /**
     * Uses 0x800, the same bit as setVm, so a whole-object notification from the view model
     * refreshes every value, including the non-observable source objects.
     */
    private boolean onChangeVm(CreateContentViewModel Vm, int fieldId) {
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
    /**
     * Slot 12 is the single picker media type and is tracked apart from slot 2, the plural
     * pickerMediaTypes; each feeds its own picker setter.
     */
    private boolean onChangePickerMediaT1(ObservableInt pickerMediaTypeVm, int fieldId) {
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
    private boolean onChangeStagedConten(ObservableField<StagedContent> stagedContentVm, int fieldId) {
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
    private boolean onChangeCanChangeMod(ObservableBoolean canChangeModeVm, int fieldId) {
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

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String titleVmGet = null;
        PropertyToIntField modeToSourceVm = null;
        PropertyToBooleanField processingToSourceVm = null;
        java.lang.CharSequence videoTitleVmGet = null;
        boolean readStoragePermissionGrantedVmGet = false;
        java.lang.Class<? extends EditingTool>[] editToolsVmGet = null;
        int pickerMediaTypeVmGet = 0;
        PropertyToField<MediaReference> selectedMediaToSourceVm = null;
        PropertyToField<ErrorArgs> processingErrorToSourceVm = null;
        int modeRequestVmGet = 0;
        int pickerMediaTypesVmGet = 0;
        content.StagedContent stagedContentVmGet = null;
        boolean isBusyVmGet = false;
        // The view model is read once into a local so that one pass never mixes values from two
        // models if setVm runs concurrently.
        CreateContentViewModel Vm = mVm;
        PropertyToIntField contentStateToSourceVm = null;
        PropertyToBooleanField processingCompletedToSourceVm = null;
        boolean processRequestedVmGet = false;
        boolean canChangeModeVmGet = false;
        boolean previewPlayerEnabledVmGet = false;
        android.databinding.ObservableField<java.lang.String> titleVm = null;
        android.databinding.ObservableField<java.lang.CharSequence> videoTitleVm = null;
        android.databinding.ObservableBoolean readStoragePermissionGrantedVm = null;
        android.databinding.ObservableField<java.lang.Class<? extends EditingTool>[]> editToolsVm = null;
        android.databinding.ObservableInt pickerMediaTypeVm = null;
        android.databinding.ObservableField<java.lang.CharSequence> photoTitleVm = null;
        android.databinding.ObservableInt modeRequestVm = null;
        android.databinding.ObservableInt pickerMediaTypesVm = null;
        android.databinding.ObservableField<content.StagedContent> stagedContentVm = null;
        int contentStateRequestVmGet = 0;
        android.databinding.ObservableBoolean isBusyVm = null;
        java.lang.CharSequence photoTitleVmGet = null;
        android.databinding.ObservableBoolean processRequestedVm = null;
        android.databinding.ObservableBoolean canChangeModeVm = null;
        android.databinding.ObservableInt contentStateRequestVm = null;
        android.databinding.ObservableBoolean previewPlayerEnabledVm = null;

        // 0xffff covers all sixteen bits, so any recorded change enters this block. Slot 11 is
        // re-registered to keep listening to the current model.
        if ((dirtyFlags & 0xffffL) != 0) {
            updateRegistration(11, Vm);

            // Every guard mask is 0x8000 (full refresh) OR 0x800 (view model) OR the observable's
            // own bit; here 0x8802 adds 0x2, the title slot. A title change alone therefore
            // re-reads only the title.
            if ((dirtyFlags & 0x8802L) != 0) {

                    if (Vm != null) {
                        // read vm.title
                        titleVm = Vm.title;
                    }
                    // Registration runs even when titleVm is null, which drops the listener on any
                    // previously watched field. The value stays null when there is no field.
                    updateRegistration(1, titleVm);


                    if (titleVm != null) {
                        // read vm.title.get()
                        titleVmGet = titleVm.get();
                    }
            }
            // Read-storage permission, slot 0, bit 0x1; its value later feeds both the page and
            // the picker.
            if ((dirtyFlags & 0x8801L) != 0) {

                    if (Vm != null) {
                        // read vm.readStoragePermissionGranted
                        readStoragePermissionGrantedVm = Vm.readStoragePermissionGranted;
                    }
                    updateRegistration(0, readStoragePermissionGrantedVm);


                    if (readStoragePermissionGrantedVm != null) {
                        // read vm.readStoragePermissionGranted.get()
                        readStoragePermissionGrantedVmGet = readStoragePermissionGrantedVm.get();
                    }
            }
            if ((dirtyFlags & 0x8820L) != 0) {

                    if (Vm != null) {
                        // read vm.videoTitle
                        videoTitleVm = Vm.videoTitle;
                    }
                    updateRegistration(5, videoTitleVm);


                    if (videoTitleVm != null) {
                        // read vm.videoTitle.get()
                        videoTitleVmGet = videoTitleVm.get();
                    }
            }
            // Guard 0x8a00 is mode request, slot 9, bit 0x200.
            if ((dirtyFlags & 0x8a00L) != 0) {

                    if (Vm != null) {
                        // read vm.modeRequest
                        modeRequestVm = Vm.modeRequest;
                    }
                    updateRegistration(9, modeRequestVm);


                    if (modeRequestVm != null) {
                        // read vm.modeRequest.get()
                        modeRequestVmGet = modeRequestVm.get();
                    }
            }
            // Guard 0x8900 is the tool class array, slot 8, bit 0x100.
            if ((dirtyFlags & 0x8900L) != 0) {

                    if (Vm != null) {
                        // read vm.editTools
                        editToolsVm = Vm.editTools;
                    }
                    updateRegistration(8, editToolsVm);


                    if (editToolsVm != null) {
                        // read vm.editTools.get()
                        editToolsVmGet = editToolsVm.get();
                    }
            }
            if ((dirtyFlags & 0x8808L) != 0) {

                    if (Vm != null) {
                        // read vm.previewPlayerEnabled
                        previewPlayerEnabledVm = Vm.previewPlayerEnabled;
                    }
                    updateRegistration(3, previewPlayerEnabledVm);


                    if (previewPlayerEnabledVm != null) {
                        // read vm.previewPlayerEnabled.get()
                        previewPlayerEnabledVmGet = previewPlayerEnabledVm.get();
                    }
            }
            if ((dirtyFlags & 0x8804L) != 0) {

                    if (Vm != null) {
                        // read vm.pickerMediaTypes
                        pickerMediaTypesVm = Vm.pickerMediaTypes;
                    }
                    updateRegistration(2, pickerMediaTypesVm);


                    if (pickerMediaTypesVm != null) {
                        // read vm.pickerMediaTypes.get()
                        pickerMediaTypesVmGet = pickerMediaTypesVm.get();
                    }
            }
            // These six source objects are plain view-model fields, not observables. They get no
            // registration and are refreshed only when the view model changes or a full refresh
            // runs.
            if ((dirtyFlags & 0x8800L) != 0) {

                    if (Vm != null) {
                        // read vm.modeToSource
                        modeToSourceVm = Vm.modeToSource;
                        // read vm.processingToSource
                        processingToSourceVm = Vm.processingToSource;
                        // read vm.processingErrorToSource
                        processingErrorToSourceVm = Vm.processingErrorToSource;
                        // read vm.selectedMediaToSource
                        selectedMediaToSourceVm = Vm.selectedMediaToSource;
                        // read vm.contentStateToSource
                        contentStateToSourceVm = Vm.contentStateToSource;
                        // read vm.processingCompletedToSource
                        processingCompletedToSourceVm = Vm.processingCompletedToSource;
                    }
            }
            // Busy flag, slot 6, bit 0x40; if the field is null the page is told false.
            if ((dirtyFlags & 0x8840L) != 0) {

                    if (Vm != null) {
                        // read vm.isBusy
                        isBusyVm = Vm.isBusy;
                    }
                    updateRegistration(6, isBusyVm);


                    if (isBusyVm != null) {
                        // read vm.isBusy.get()
                        isBusyVmGet = isBusyVm.get();
                    }
            }
            if ((dirtyFlags & 0x8880L) != 0) {

                    if (Vm != null) {
                        // read vm.processRequested
                        processRequestedVm = Vm.processRequested;
                    }
                    updateRegistration(7, processRequestedVm);


                    if (processRequestedVm != null) {
                        // read vm.processRequested.get()
                        processRequestedVmGet = processRequestedVm.get();
                    }
            }
            // Guard 0x8c00 is photo title, slot 10, bit 0x400.
            if ((dirtyFlags & 0x8c00L) != 0) {

                    if (Vm != null) {
                        // read vm.photoTitle
                        photoTitleVm = Vm.photoTitle;
                    }
                    updateRegistration(10, photoTitleVm);


                    if (photoTitleVm != null) {
                        // read vm.photoTitle.get()
                        photoTitleVmGet = photoTitleVm.get();
                    }
            }
            if ((dirtyFlags & 0x8810L) != 0) {

                    if (Vm != null) {
                        // read vm.contentStateRequest
                        contentStateRequestVm = Vm.contentStateRequest;
                    }
                    updateRegistration(4, contentStateRequestVm);


                    if (contentStateRequestVm != null) {
                        // read vm.contentStateRequest.get()
                        contentStateRequestVmGet = contentStateRequestVm.get();
                    }
            }
            // Guard 0x9800 is slot 12, bit 0x1000; it defaults to 0 when the model or field is
            // null.
            if ((dirtyFlags & 0x9800L) != 0) {

                    if (Vm != null) {
                        // read vm.pickerMediaType
                        pickerMediaTypeVm = Vm.pickerMediaType;
                    }
                    updateRegistration(12, pickerMediaTypeVm);


                    if (pickerMediaTypeVm != null) {
                        // read vm.pickerMediaType.get()
                        pickerMediaTypeVmGet = pickerMediaTypeVm.get();
                    }
            }
            // Guard 0xa800 is staged content, slot 13, bit 0x2000.
            if ((dirtyFlags & 0xa800L) != 0) {

                    if (Vm != null) {
                        // read vm.stagedContent
                        stagedContentVm = Vm.stagedContent;
                    }
                    updateRegistration(13, stagedContentVm);


                    if (stagedContentVm != null) {
                        // read vm.stagedContent.get()
                        stagedContentVmGet = stagedContentVm.get();
                    }
            }
            // Guard 0xc800 is canChangeMode, slot 14, bit 0x4000.
            if ((dirtyFlags & 0xc800L) != 0) {

                    if (Vm != null) {
                        // read vm.canChangeMode
                        canChangeModeVm = Vm.canChangeMode;
                    }
                    updateRegistration(14, canChangeModeVm);


                    if (canChangeModeVm != null) {
                        // read vm.canChangeMode.get()
                        canChangeModeVmGet = canChangeModeVm.get();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x8800L) != 0) {

                // Runs only on a view-model change or a full refresh. It passes the model to the
                // camera binding and hands the six source objects to the editor, page and picker
                // through their static setters. With Vm null, each receives null.
                this.camera.setVm(Vm);
                EditContentView.setProcessingToSource(this.editor, processingToSourceVm);
                EditContentView.setProcessingCompletedToSource(this.editor, processingCompletedToSourceVm);
                EditContentView.setProcessingErrorToSource(this.editor, processingErrorToSourceVm);
                CreateContentPage.setModeToSource(this.mboundView0, modeToSourceVm);
                CreateContentPage.setContentStateToSource(this.mboundView0, contentStateToSourceVm);
                MediaPickerView.setSelectedMediaToSource(this.picker, selectedMediaToSourceVm);
        }
        if ((dirtyFlags & 0xa800L) != 0) {

                // From here each setter uses the same mask as the read above it, so a view is
                // touched only when its value may have changed. For example, a title change
                // reaches only setPageTitle.
                this.editor.setStagedContent(stagedContentVmGet);
        }
        if ((dirtyFlags & 0x8900L) != 0) {

                this.editor.setToolClasses(editToolsVmGet);
        }
        if ((dirtyFlags & 0x8880L) != 0) {

                // The editor's process request flag follows slot 7; it is false when the model or
                // field is null.
                this.editor.setProcessRequested(processRequestedVmGet);
        }
        if ((dirtyFlags & 0x8840L) != 0) {

                // Page setters start here: busy, titles, mode, mode-change enabling, content state
                // and permission.
                this.mboundView0.setIsBusy(isBusyVmGet);
        }
        if ((dirtyFlags & 0x8802L) != 0) {

                this.mboundView0.setPageTitle(titleVmGet);
        }
        if ((dirtyFlags & 0x8820L) != 0) {

                this.mboundView0.setVideoTitle(videoTitleVmGet);
        }
        if ((dirtyFlags & 0x8c00L) != 0) {

                this.mboundView0.setPhotoTitle(photoTitleVmGet);
        }
        if ((dirtyFlags & 0x8a00L) != 0) {

                this.mboundView0.setModeRequest(modeRequestVmGet);
        }
        if ((dirtyFlags & 0xc800L) != 0) {

                // canChangeMode is pushed to the page as setModeChangeEnabled, so both names refer
                // to the same value.
                this.mboundView0.setModeChangeEnabled(canChangeModeVmGet);
        }
        if ((dirtyFlags & 0x8810L) != 0) {

                this.mboundView0.setContentStateRequest(contentStateRequestVmGet);
        }
        if ((dirtyFlags & 0x8801L) != 0) {

                // One observable drives two views. The page and the picker both receive the
                // permission flag in the same pass, so they cannot disagree.
                this.mboundView0.setReadStoragePermissionGranted(readStoragePermissionGrantedVmGet);
                this.picker.setPermissionGranted(readStoragePermissionGrantedVmGet);
        }
        if ((dirtyFlags & 0x8808L) != 0) {

                // Picker setters follow: preview player, single media type and media types, each
                // under its own mask.
                this.picker.setPreviewPlayerEnabled(previewPlayerEnabledVmGet);
        }
        if ((dirtyFlags & 0x9800L) != 0) {

                this.picker.setMediaType(pickerMediaTypeVmGet);
        }
        if ((dirtyFlags & 0x8804L) != 0) {

                this.picker.setMediaTypes(pickerMediaTypesVmGet);
        }
        // The camera binding runs last, after the view model was handed to it above, and applies
        // its own dirty state.
        camera.executePendingBindings();
    }
    /**
     * Uses the default binding component; the next overload inflates through DataBindingUtil with
     * the given component.
     */
    public static PageCreateContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static PageCreateContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates R.layout.page_create_content into root and returns the binding
        // it creates for that layout.
        return (PageCreateContentBinding)DataBindingUtil.<PageCreateContentBinding>inflate(inflater, R.layout.page_create_content, root, attachToRoot, bindingComponent);
    }
    public static PageCreateContentBinding inflate(LayoutInflater inflater) {
        // Parentless variant, delegating with the default binding component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static PageCreateContentBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // The view is inflated with no parent and not attached, then wrapped by bind, which checks
        // its tag.
        return bind(inflater.inflate(R.layout.page_create_content, null, false), bindingComponent);
    }
    public static PageCreateContentBinding bind(View view) {
        // Wraps an already-inflated view using the default binding component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static PageCreateContentBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry the tag "layout/page_create_content_0". Any other tag, or none,
        // throws a RuntimeException that shows the tag found, instead of building a binding on the
        // wrong views.
        if (!"layout/page_create_content_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageCreateContentBinding(bindingComponent, view);
    }
}

/*
 * Binds a MessageCellViewModel to the message popup layout, pushing its listeners and observable
 * state into the DumbstruckPlayer and the close button. The constructor caches the views, and each
 * observable the view model exposes is tracked in its own registration slot and its own bit of
 * mDirtyFlags. Setting the view model, or a change to one of its observables, sets a bit and
 * requests a rebind. executeBindings then takes and clears the flags, re-reads only the values
 * those bits cover and applies them. The static inflate and bind methods create instances, and
 * bind only accepts a root whose tag names this layout.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdevo.dumbstruck.R;

import model.dumbstruck.Message;

import viewmodel.cell.MessageCellViewModel;

public class CellPopupMessageBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only playerContainer is located by resource ID, into slot 3 of the bindings array; the other
     * views are found through their layout tags.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.playerContainer, 3);
    }
    // views
    public final android.widget.ImageView closePopupButton;
    public final view.DumbstruckPlayer dumbstruckPlayer;
    public final view.AspectConstrainedFrameLayout playerContainer;
    public final view.MessagePopupLayout rootLayout;
    // variables
    private MessageCellViewModel mCellVm;

    // bits 0-4: bottomState, cellVm, playbackState, message, recordingProgress; bit 5: rebind everything
    private long mDirtyFlags = -1;
    /**
     * Passing 5 to super reserves observable slots 0 to 4, the same numbers that
     * updateRegistration and onFieldChange use; mapBindings returns 4 views, at indexes 0 to 3.
     */
    public CellPopupMessageBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 5);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.closePopupButton = (android.widget.ImageView) bindings[1];
        // Clearing the tag once the view is found keeps the layout's lookup tag from staying on
        // the view; playerContainer was found by ID and needs no such reset.
        this.closePopupButton.setTag(null);
        this.dumbstruckPlayer = (view.DumbstruckPlayer) bindings[2];
        this.dumbstruckPlayer.setTag(null);
        this.playerContainer = (view.AspectConstrainedFrameLayout) bindings[3];
        this.rootLayout = (view.MessagePopupLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Forces the first full bind so every view gets a value even before any variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting only bit 5 is enough, because every mask tested in executeBindings
                // includes 0x20, so all values are re-read and re-applied.
                mDirtyFlags = 0x20L;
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
        boolean variableSet = true;
        switch(variableId) {
            case 1 :
                setCellVm((MessageCellViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }
    public void setCellVm(MessageCellViewModel CellVm) {
        // Slot 1 watches the view model object itself, so a whole-object change notification
        // reaches onChangeCellVm and re-marks bit 1.
        updateRegistration(1, CellVm);
        this.mCellVm = CellVm;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }
    public MessageCellViewModel getCellVm() {
        return mCellVm;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeBottomState((ObservableInt) object, fieldId);
            case 1 :
                return onChangeCellVm((MessageCellViewModel) object, fieldId);
            case 2 :
                return onChangePlaybackState((ObservableInt) object, fieldId);
            case 3 :
                return onChangeMessage((ObservableField<Message>) object, fieldId);
            case 4 :
                return onChangeRecordingProgress((ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBottomState(ObservableInt BottomState, int fieldId) {
        // Only fieldId 0, a change of the whole observable, marks the bit; any other field id
        // returns false and triggers nothing.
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
    private boolean onChangeCellVm(MessageCellViewModel CellVm, int fieldId) {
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
    private boolean onChangePlaybackState(ObservableInt PlaybackState, int fieldId) {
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
    private boolean onChangeMessage(ObservableField<Message> Message, int fieldId) {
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
    private boolean onChangeRecordingProgress(ObservableInt RecordingProgress, int fieldId) {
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

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and zeroed under the lock, so a change that arrives while binding
        // runs sets a fresh bit and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int bottomStateGet = 0;
        android.databinding.ObservableInt bottomState = null;
        android.view.View.OnClickListener cellVmOnClickClosePopupAndroidViewView = null;
        android.view.View.OnClickListener cellVmOnClickSendReactionAndroidViewView = null;
        android.databinding.ObservableInt cellVmPlaybackState = null;
        binding.PropertyToIntField cellVmContentDurationMsToSource = null;
        android.view.View.OnClickListener cellVmOnClickReReactAndroidViewView = null;
        model.dumbstruck.Message cellVmMessageGet = null;
        MessageCellViewModel cellVm = mCellVm;
        int playbackStateGet = 0;
        event.EventTarget<view.DumbstruckPlayer,model.reaction.RevealOverlay.IconClickedArgs> cellVmOnClickRevealOverlayIconViewDumbstruckPlayerViewRevealOverlayIconClickedArgs = null;
        int recordingProgressGet = 0;
        binding.PropertyToIntField cellVmRecordedTimeMsToSource = null;
        android.databinding.ObservableField<model.dumbstruck.Message> cellVmMessage = null;
        android.databinding.ObservableInt recordingProgress = null;

        // 0x3f is all six bits, so values are read only if something is dirty; with a null cellVm
        // every local keeps its default of 0 or null, and those defaults are what get applied.
        if ((dirtyFlags & 0x3fL) != 0) {
            // read cellVm
            updateRegistration(1, cellVm);
            // 0x23 is bottomState (bit 0), cellVm (bit 1) or full rebind (bit 5); for example, a
            // bottomState change sets only 0x1, so this block and the setBottomViewState call run,
            // while the listener block at 202 is skipped.
            if ((dirtyFlags & 0x23L) != 0) {
                if (cellVm != null) {
                    // read cellVm.bottomState
                    bottomState = cellVm.bottomState;
                }
                // Registration happens even when bottomState is null, so slot 0 follows whichever
                // field the current view model has, or none.
                updateRegistration(0, bottomState);

                if (bottomState != null) {
                    // read cellVm.bottomState.get()
                    bottomStateGet = bottomState.get();
                }
            }
            // These members are read without registration, so the player only picks them up when
            // the view model is replaced or on a full rebind (0x22); changes to them after that
            // are not noticed.
            if ((dirtyFlags & 0x22L) != 0 && cellVm != null) {
                // read cellVm.contentDurationMsToSource
                cellVmContentDurationMsToSource = cellVm.contentDurationMsToSource;
                // read cellVm.recordedTimeMsToSource
                cellVmRecordedTimeMsToSource = cellVm.recordedTimeMsToSource;
                // read cellVm.onClickClosePopup
                cellVmOnClickClosePopupAndroidViewView = cellVm.onClickClosePopup;
                // read cellVm.onClickSendReaction
                cellVmOnClickSendReactionAndroidViewView = cellVm.onClickSendReaction;
                // read cellVm.onClickReReact
                cellVmOnClickReReactAndroidViewView = cellVm.onClickReReact;
                // read cellVm.onClickRevealOverlayIcon
                cellVmOnClickRevealOverlayIconViewDumbstruckPlayerViewRevealOverlayIconClickedArgs = cellVm.onClickRevealOverlayIcon;
            }
            // 0x26 is playbackState (bit 2), cellVm or full rebind.
            if ((dirtyFlags & 0x26L) != 0) {
                if (cellVm != null) {
                    // read cellVm.playbackState
                    cellVmPlaybackState = cellVm.playbackState;
                }
                updateRegistration(2, cellVmPlaybackState);

                if (cellVmPlaybackState != null) {
                    // read cellVm.playbackState.get()
                    playbackStateGet = cellVmPlaybackState.get();
                }
            }
            // 0x2a is message (bit 3), cellVm or full rebind.
            if ((dirtyFlags & 0x2aL) != 0) {
                if (cellVm != null) {
                    // read cellVm.message
                    cellVmMessage = cellVm.message;
                }
                updateRegistration(3, cellVmMessage);

                if (cellVmMessage != null) {
                    // read cellVm.message.get()
                    cellVmMessageGet = cellVmMessage.get();
                }
            }
            // 0x32 is recordingProgress (bit 4), cellVm or full rebind.
            if ((dirtyFlags & 0x32L) != 0) {
                if (cellVm != null) {
                    // read cellVm.recordingProgress
                    recordingProgress = cellVm.recordingProgress;
                }
                updateRegistration(4, recordingProgress);

                if (recordingProgress != null) {
                    // read cellVm.recordingProgress.get()
                    recordingProgressGet = recordingProgress.get();
                }
            }
        }
        // Each apply block uses the same mask as its read block, so a view is only updated with a
        // value that was just re-read in this pass.
        if ((dirtyFlags & 0x22L) != 0) {

                this.closePopupButton.setOnClickListener(cellVmOnClickClosePopupAndroidViewView);

                // These two properties are applied through static setters that take the player as
                // their first argument, not through instance methods.
                view.DumbstruckPlayer.setContentDurationMsToSource(this.dumbstruckPlayer, cellVmContentDurationMsToSource);
                view.DumbstruckPlayer.setRecordedTimeMsToSource(this.dumbstruckPlayer, cellVmRecordedTimeMsToSource);

                this.dumbstruckPlayer.setOnClickSendReaction(cellVmOnClickSendReactionAndroidViewView);
                this.dumbstruckPlayer.setOnClickReReact(cellVmOnClickReReactAndroidViewView);
                this.dumbstruckPlayer.setOnRevealOverlayIconClick(cellVmOnClickRevealOverlayIconViewDumbstruckPlayerViewRevealOverlayIconClickedArgs);
        }
        if ((dirtyFlags & 0x2aL) != 0) {

                this.dumbstruckPlayer.setElicitation(cellVmMessageGet);
        }
        if ((dirtyFlags & 0x23L) != 0) {

                this.dumbstruckPlayer.setBottomViewState(bottomStateGet);
        }
        if ((dirtyFlags & 0x26L) != 0) {

                this.dumbstruckPlayer.setPlaybackState(playbackStateGet);
        }
        if ((dirtyFlags & 0x32L) != 0) {

                this.dumbstruckPlayer.setRecordingProgress(recordingProgressGet);
        }
    }

    public static CellPopupMessageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the application's default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static CellPopupMessageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout into the given parent and builds the binding for it.
        return (CellPopupMessageBinding)DataBindingUtil.<CellPopupMessageBinding>inflate(inflater, R.layout.cell_popup_message, root, attachToRoot, bindingComponent);
    }
    public static CellPopupMessageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static CellPopupMessageBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // The layout is inflated with no parent, so the root's layout parameters are not resolved
        // against one; the view then goes through bind for the tag check.
        return bind(inflater.inflate(R.layout.cell_popup_message, null, false), bindingComponent);
    }
    public static CellPopupMessageBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static CellPopupMessageBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root carries a tag naming its layout, and a view inflated from any other layout
        // fails this check with a RuntimeException instead of being cast to the wrong views.
        if (!"layout/cell_popup_message_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellPopupMessageBinding(bindingComponent, view);
    }
}

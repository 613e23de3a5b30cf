/*
 * Keeps a notification cell's views in step with a NotificationCellViewModel and its observable
 * fields. Setting the model or any of its observables records a bit in mDirtyFlags and asks for a
 * rebind. executeBindings then reads only the model values whose bits are set and pushes them into
 * the text, images, click listeners and visibilities. Observable slots 0 to 8 passed to
 * updateRegistration match the cases of onFieldChange, and each case sets one bit, from 0x1 to
 * 0x100. The static inflate and bind methods build an instance from the cell_notification layout;
 * the constructor finds the views and queues a full first bind.
 */
package com.evdevo.dumbstruck.databinding;

import android.view.View;

import com.evdevo.dumbstruck.R;

import viewmodel.cell.NotificationCellViewModel;

public class CellNotificationBinding extends android.databinding.ViewDataBinding  {

    /**
     * No layouts are included, so this stays null and is passed as such to mapBindings.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps a view id to a slot in the bindings array; notificationContentLayout is found by its id
     * and stored at index 7, while the other views are found by their tags.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.notificationContentLayout, 7);
    }
    // views
    public final android.widget.ImageView followSenderButton;
    /**
     * The cell's root FrameLayout, hidden or shown by cellVm.isSupported.
     */
    private final android.widget.FrameLayout boundView0;
    /**
     * FrameLayout at index 3, shown only while cellVm.showToggleFollow is true; it is the
     * container the follow and unfollow buttons live in.
     */
    private final android.widget.FrameLayout boundView3;
    public final android.widget.LinearLayout notificationContentLayout;
    public final android.widget.TextView notificationText;
    public final view.ImageView senderImage;
    public final view.ImageView targetThumbImage;
    public final android.widget.ImageView unFollowSenderButton;
    // variables
    private NotificationCellViewModel mCellVm;

    /**
     * Bits mark which values must be re-read: 0x1 text, 0x2 showToggleFollow, 0x4
     * targetThumbCacheStore, 0x8 showTargetThumb, 0x10 the model itself, 0x20 isFollowingSender,
     * 0x40 targetThumbPath, 0x80 isSupported, 0x100 sender, 0x200 everything. It starts at -1 so
     * hasPendingBindings is true before the constructor's invalidateAll runs.
     */
    private long mDirtyFlags = -1L;

    public CellNotificationBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 9 is the number of observable slots, ids 0 to 8, used with updateRegistration below.
        super(bindingComponent, root, 9);
        // Collects the 8 views of the layout into an array indexed 0 to 7, using tags and
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.followSenderButton = (android.widget.ImageView) bindings[4];
        // Tags served only to locate views for binding, so each found view has its tag cleared;
        // notificationContentLayout is located by id and keeps its tag.
        this.followSenderButton.setTag(null);
        this.boundView0 = (android.widget.FrameLayout) bindings[0];
        this.boundView0.setTag(null);
        this.boundView3 = (android.widget.FrameLayout) bindings[3];
        this.boundView3.setTag(null);
        this.notificationContentLayout = (android.widget.LinearLayout) bindings[7];
        this.notificationText = (android.widget.TextView) bindings[2];
        this.notificationText.setTag(null);
        this.senderImage = (view.ImageView) bindings[1];
        this.senderImage.setTag(null);
        this.targetThumbImage = (view.ImageView) bindings[6];
        this.targetThumbImage.setTag(null);
        this.unFollowSenderButton = (android.widget.ImageView) bindings[5];
        this.unFollowSenderButton.setTag(null);
        // Marks the root so the binding can later be found from this view.
        setRootTag(root);
        // Sets the full-refresh bit so the first executeBindings writes every view, including the
        // link movement method that only a full refresh applies.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x200 is part of every mask checked in executeBindings, for example 0x200 &
                // 0x211 is nonzero, so the next pass re-reads and rewrites all values.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit set, from a variable change, an observable change or invalidateAll, means
            // views are out of date.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only variable id 1 is accepted, as the cell model; any other id leaves the binding
        // untouched and returns false so the caller knows the variable was not used.
        switch (variableId) {
            case 1 :
                setCellVm((NotificationCellViewModel) variable);
                return true;
            default :
                variableSet = false;
        }
            return variableSet;
    }

    public void setCellVm(NotificationCellViewModel CellVm) {
        // Moves the slot 4 listener from the old model to the new one, so the old model's
        // notifications no longer mark this binding dirty.
        updateRegistration(4, CellVm);
        this.mCellVm = CellVm;
        synchronized(this) {
            // 0x10 appears in every mask except the bare 0x200 check, so a new model, or null,
            // causes every model-derived value to be re-read and rewritten.
            mDirtyFlags |= 0x10L;
        }
        super.requestRebind();
    }
    public NotificationCellViewModel getCellVm() {
        return mCellVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration; the case order matches the
        // slot order used in executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeTextCellVm((android.databinding.ObservableField<java.lang.CharSequence>) object, fieldId);
            case 1 :
                return onChangeShowToggleFo((android.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeTargetThumbC((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeShowTargetTh((android.databinding.ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeCellVm((NotificationCellViewModel) object, fieldId);
            case 5 :
                return onChangeIsFollowingS((android.databinding.ObservableBoolean) object, fieldId);
            case 6 :
                return onChangeTargetThumbP((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeIsSupportedC((android.databinding.ObservableBoolean) object, fieldId);
            case 8 :
                return onChangeSenderCellVm((android.databinding.ObservableField<model.dumbstruck.User>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTextCellVm(android.databinding.ObservableField<java.lang.CharSequence> TextCellVm, int fieldId) {
        // Only field id 0 sets the flag; any other field id is ignored and false is returned, so
        // no rebind is requested for it.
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
    private boolean onChangeShowToggleFo(android.databinding.ObservableBoolean ShowToggleFo, int fieldId) {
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
    private boolean onChangeTargetThumbC(android.databinding.ObservableField<java.lang.String> TargetThumbC, int fieldId) {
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
    private boolean onChangeShowTargetTh(android.databinding.ObservableBoolean ShowTargetTh, int fieldId) {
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
    private boolean onChangeCellVm(NotificationCellViewModel CellVm, int fieldId) {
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
    private boolean onChangeIsFollowingS(android.databinding.ObservableBoolean IsFollowingS, int fieldId) {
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
    private boolean onChangeTargetThumbP(android.databinding.ObservableField<java.lang.String> TargetThumbP, int fieldId) {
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
    private boolean onChangeIsSupportedC(android.databinding.ObservableBoolean IsSupportedC, int fieldId) {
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
    private boolean onChangeSenderCellVm(android.databinding.ObservableField<model.dumbstruck.User> SenderCellVm, int fieldId) {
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

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock, so a change that arrives while views
        // are being written sets fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String targetThumbPathCellVmGe = null;
        android.view.View.OnClickListener CellVmOnClickUser = null;
        java.lang.String targetThumbCacheStoreCellVmG = null;
        model.dumbstruck.User senderCellVmGet = null;
        android.databinding.ObservableField<java.lang.String> targetThumbCacheStoreCellVm = null;
        boolean showTargetThumbCellVmGet = false;
        boolean isFollowingSenderCellVmGe = false;
        android.databinding.ObservableField<model.dumbstruck.User> senderCellVm = null;
        android.databinding.ObservableField<java.lang.String> targetThumbPathCellVm = null;
        android.view.View.OnClickListener CellVmOnClickTargetThumb = null;
        android.databinding.ObservableBoolean showTargetThumbCellVm = null;
        android.databinding.ObservableField<java.lang.CharSequence> textCellVm = null;
        java.lang.String senderCellVmGetProfilePictu = null;
        android.databinding.ObservableBoolean isFollowingSenderCellVm = null;
        android.view.View.OnClickListener CellVmOnClickFollowButton = null;
        android.text.method.MovementMethod methodLinkMovementGetInstanc = null;
        java.lang.CharSequence textCellVmGet = null;
        android.databinding.ObservableBoolean isSupportedCellVm = null;
        boolean showToggleFollowCellVmGet = false;
        android.databinding.ObservableBoolean showToggleFollowCellVm = null;
        boolean isSupportedCellVmGet = false;
        // When cellVm is null every local keeps its default: text and listeners become null, and
        // false visibilities give GONE, except the follow button, which becomes VISIBLE because it
        // shows when isFollowingSender is false.
        NotificationCellViewModel cellVm = mCellVm;
        int isFollowingSenderViewVISIBLEViewGONE = 0;
        int isFollowingSenderViewGONEViewVISIBLE = 0;
        int isSupportedViewVISIBLEViewGONE = 0;
        int showToggleFollowViewVISIBLEViewGONE = 0;
        int showTargetThumbViewVISIBLEViewGONE = 0;

        // 0x3ff covers all ten flag bits, so this block runs whenever anything is dirty, and it
        // re-registers the model in slot 4 before reading its fields.
        if ((dirtyFlags & 0x3ffL) != 0) {
            updateRegistration(4, cellVm);

            if ((dirtyFlags & 0x211L) != 0) {
                if (cellVm != null) {
                    // read cellVm.text
                    textCellVm = cellVm.text;
                }
                // Registering the current observable in slot 0, or null, replaces any earlier one,
                // so only the field held by the present model can mark 0x1.
                updateRegistration(0, textCellVm);
                if (textCellVm != null) {
                    // read cellVm.text.get()
                    textCellVmGet = textCellVm.get();
                }
            }
            // Mask 0x212 is the field's own bit 0x2 plus the model bit 0x10 and the full bit
            // 0x200; the other blocks use the same pattern with their own bit.
            if ((dirtyFlags & 0x212L) != 0) {
                if (cellVm != null) {
                    // read cellVm.showToggleFollow
                    showToggleFollowCellVm = cellVm.showToggleFollow;
                }
                updateRegistration(1, showToggleFollowCellVm);
                if (showToggleFollowCellVm != null) {
                    // read cellVm.showToggleFollow.get()
                    showToggleFollowCellVmGet = showToggleFollowCellVm.get();
                }
                if((dirtyFlags & 0x212L) != 0) {
                    if(showToggleFollowCellVmGet) {
                            // These higher bits only record, in the local copy, which side of the
                            // visibility choice was taken.
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }
                // read cellVm.showToggleFollow.get() ? View.VISIBLE : View.GONE
                showToggleFollowViewVISIBLEViewGONE = ((showToggleFollowCellVmGet) ? android.view.View.VISIBLE : android.view.View.GONE);
            }
            if ((dirtyFlags & 0x214L) != 0) {
                if (cellVm != null) {
                    // read cellVm.targetThumbCacheStore
                    targetThumbCacheStoreCellVm = cellVm.targetThumbCacheStore;
                }
                updateRegistration(2, targetThumbCacheStoreCellVm);
                if (targetThumbCacheStoreCellVm != null) {
                    // read cellVm.targetThumbCacheStore.get()
                    targetThumbCacheStoreCellVmG = targetThumbCacheStoreCellVm.get();
                }
            }
            if ((dirtyFlags & 0x218L) != 0) {
                if (cellVm != null) {
                    // read cellVm.showTargetThumb
                    showTargetThumbCellVm = cellVm.showTargetThumb;
                }
                updateRegistration(3, showTargetThumbCellVm);
                if (showTargetThumbCellVm != null) {
                    // read cellVm.showTargetThumb.get()
                    showTargetThumbCellVmGet = showTargetThumbCellVm.get();
                }
                if((dirtyFlags & 0x218L) != 0) {
                    if(showTargetThumbCellVmGet) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }
                // read cellVm.showTargetThumb.get() ? View.VISIBLE : View.GONE
                showTargetThumbViewVISIBLEViewGONE = ((showTargetThumbCellVmGet) ? android.view.View.VISIBLE : android.view.View.GONE);
            }
            // The click listeners are plain fields, not observables, so they are refreshed only
            // when the model is replaced or everything is invalidated, and they stay null while
            // cellVm is null.
            if ((dirtyFlags & 0x210L) != 0 && cellVm != null) {
                // read cellVm.onClickUser
                CellVmOnClickUser = cellVm.onClickUser;
                // read cellVm.onClickFollowButton
                CellVmOnClickFollowButton = cellVm.onClickFollowButton;
                // read cellVm.onClickTargetThumb
                CellVmOnClickTargetThumb = cellVm.onClickTargetThumb;
            }
            if ((dirtyFlags & 0x230L) != 0) {
                if (cellVm != null) {
                    // read cellVm.isFollowingSender
                    isFollowingSenderCellVm = cellVm.isFollowingSender;
                }
                updateRegistration(5, isFollowingSenderCellVm);
                if (isFollowingSenderCellVm != null) {
                    // read cellVm.isFollowingSender.get()
                    isFollowingSenderCellVmGe = isFollowingSenderCellVm.get();
                }
                // Example: isFollowingSender turning true sets 0x20 through onChangeIsFollowingS;
                // 0x20 & 0x230 is nonzero, so this block runs, giving unfollow VISIBLE and follow
                // GONE, while 0x20 & 0x211 is zero and the text is left alone.
                if((dirtyFlags & 0x230L) != 0) {
                    if(isFollowingSenderCellVmGe) {
                            dirtyFlags |= 0x800L;
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                            dirtyFlags |= 0x4000L;
                    }
                }
                // read cellVm.isFollowingSender.get() ? View.VISIBLE : View.GONE
                isFollowingSenderViewVISIBLEViewGONE = ((isFollowingSenderCellVmGe) ? android.view.View.VISIBLE : android.view.View.GONE);
                // read cellVm.isFollowingSender.get() ? View.GONE : View.VISIBLE
                isFollowingSenderViewGONEViewVISIBLE = ((isFollowingSenderCellVmGe) ? android.view.View.GONE : android.view.View.VISIBLE);
            }
            if ((dirtyFlags & 0x250L) != 0) {
                if (cellVm != null) {
                    // read cellVm.targetThumbPath
                    targetThumbPathCellVm = cellVm.targetThumbPath;
                }
                updateRegistration(6, targetThumbPathCellVm);
                if (targetThumbPathCellVm != null) {
                    // read cellVm.targetThumbPath.get()
                    targetThumbPathCellVmGe = targetThumbPathCellVm.get();
                }
            }
            if ((dirtyFlags & 0x290L) != 0) {
                if (cellVm != null) {
                    // read cellVm.isSupported
                    isSupportedCellVm = cellVm.isSupported;
                }
                updateRegistration(7, isSupportedCellVm);
                if (isSupportedCellVm != null) {
                    // read cellVm.isSupported.get()
                    isSupportedCellVmGet = isSupportedCellVm.get();
                }
                if((dirtyFlags & 0x290L) != 0) {
                    if(isSupportedCellVmGet) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }
                // read cellVm.isSupported.get() ? View.VISIBLE : View.GONE
                isSupportedViewVISIBLEViewGONE = ((isSupportedCellVmGet) ? android.view.View.VISIBLE : android.view.View.GONE);
            }
            if ((dirtyFlags & 0x310L) != 0) {
                if (cellVm != null) {
                    // read cellVm.sender
                    senderCellVm = cellVm.sender;
                }
                updateRegistration(8, senderCellVm);
                if (senderCellVm != null) {
                    // read cellVm.sender.get()
                    senderCellVmGet = senderCellVm.get();
                }
                // sender is read in two steps, and a missing model, a null observable or a null
                // User each leave the profile picture path null.
                if (senderCellVmGet != null) {
                    // read cellVm.sender.get().getProfilePictureThumb()
                    senderCellVmGetProfilePictu = senderCellVmGet.getProfilePictureThumb();
                }
            }
        }

        if ((dirtyFlags & 0x200L) != 0) {
            // The shared LinkMovementMethod instance never changes, so it is applied only on a
            // full refresh, letting links inside the notification text react to touches.
            methodLinkMovementGetInstanc = (android.text.method.MovementMethod) android.text.method.LinkMovementMethod.getInstance();
        }
        if ((dirtyFlags & 0x210L) != 0) {
            // Both buttons get the same onClickFollowButton listener; only one of them is visible
            // at a time, as set by isFollowingSender below.
            this.followSenderButton.setOnClickListener(CellVmOnClickFollowButton);
            this.senderImage.setOnClickListener(CellVmOnClickUser);
            this.targetThumbImage.setOnClickListener(CellVmOnClickTargetThumb);
            this.unFollowSenderButton.setOnClickListener(CellVmOnClickFollowButton);
        }
        if ((dirtyFlags & 0x230L) != 0) {
            // The two visibilities are always opposite, computed from the same boolean in one
            // pass.
            this.followSenderButton.setVisibility(isFollowingSenderViewGONEViewVISIBLE);
            this.unFollowSenderButton.setVisibility(isFollowingSenderViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x290L) != 0) {
            this.boundView0.setVisibility(isSupportedViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x212L) != 0) {
            this.boundView3.setVisibility(showToggleFollowViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x200L) != 0) {
            this.notificationText.setMovementMethod(methodLinkMovementGetInstanc);
        }
        if ((dirtyFlags & 0x211L) != 0) {
            this.notificationText.setText(textCellVmGet);
        }
        if ((dirtyFlags & 0x310L) != 0) {
            // Runs on 0x100, 0x10 or 0x200, so a change of sender, or of the User held in it,
            // replaces the image path, which may be null.
            this.senderImage.setCachePath(senderCellVmGetProfilePictu);
        }
        if ((dirtyFlags & 0x214L) != 0) {
            // The store name and the path of the target thumbnail have separate flags, 0x4 and
            // 0x40, so either can change without resending the other; when both are dirty the
            // store name is set first.
            this.targetThumbImage.setCacheStoreName(targetThumbCacheStoreCellVmG);
        }
        if ((dirtyFlags & 0x250L) != 0) {
            this.targetThumbImage.setCachePath(targetThumbPathCellVmGe);
        }
        if ((dirtyFlags & 0x218L) != 0) {
            this.targetThumbImage.setVisibility(showTargetThumbViewVISIBLEViewGONE);
        }
    }
    /**
     * Inflates through DataBindingUtil with the default component, which also creates and attaches
     * the binding for the layout.
     */
    public static CellNotificationBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static CellNotificationBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (CellNotificationBinding)android.databinding.DataBindingUtil.<CellNotificationBinding>inflate(inflater, com.evdevo.dumbstruck.R.layout.cell_notification, root, attachToRoot, bindingComponent);
    }
    public static CellNotificationBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static CellNotificationBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and without attaching, then checks and binds the new root view
        // through bind.
        return bind(inflater.inflate(com.evdevo.dumbstruck.R.layout.cell_notification, null, false), bindingComponent);
    }
    public static CellNotificationBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static CellNotificationBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry the layout tag for this layout, otherwise a RuntimeException naming
        // the found tag is thrown, so a view from another layout cannot be bound here.
        if (!"layout/cell_notification_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellNotificationBinding(bindingComponent, view);
    }
}

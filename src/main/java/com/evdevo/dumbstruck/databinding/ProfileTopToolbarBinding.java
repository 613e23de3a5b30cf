/*
 * Binds a ProfileTopToolbar to a ProfileViewModel. The flags isMe, isFollowing and isFollower, the
 * overlay colour and the profile user are observed, while six click listeners are read as plain
 * fields. Five observables plus the vm register listeners under local ids 0 to 5, and each change
 * ORs its own bit into mDirtyFlags and requests a rebind. executeBindings snapshots and clears the
 * bits, re-reads and re-registers only the paths whose masks match, then hands each value to the
 * matching toolbar setter. Replacing vm or calling invalidateAll refreshes everything, and that is
 * the only trigger for the click listeners.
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

import com.evdevo.dumbstruck.R;

import model.dumbstruck.User;

import view.toolbar.ProfileTopToolbar;

import viewmodel.ProfileViewModel;

public class ProfileTopToolbarBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = null;

    /**
     * The root and the only mapped view, since mapBindings is given a count of 1 and no include or
     * id tables.
     */
    private final ProfileTopToolbar profileTopToolbar;

    /**
     * Pending-work bits: 0x1 isFollower, 0x2 overlayColor, 0x4 isMe, 0x8 vm, 0x10 profileUser,
     * 0x20 isFollowing, 0x40 full invalidation. Every bit starts set until the constructor narrows
     * it to 0x40.
     */
    private long mDirtyFlags = -1;

    private ProfileViewModel mVm;

    public ProfileTopToolbarBinding(DataBindingComponent bindingComponent, View root) {
        // 6 is the count of local observable ids, 0 to 5, shared by updateRegistration and
        // onFieldChange.
        super(bindingComponent, root, 6);
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);

        this.profileTopToolbar = (ProfileTopToolbar) bindings[0];
        this.profileTopToolbar.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // 0x40 is part of every mask in executeBindings, so this one bit forces every
                // value and listener to be re-read.
                mDirtyFlags = 0x40L;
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
        
            // Only id 3, the vm, is accepted; other ids return false.
            case 3 :
                setVm((ProfileViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
            return variableSet;
    }

    public void setVm(ProfileViewModel Vm) {
        // Moves the vm listener to the new object before storing it, so onChangeVm fires for the
        // vm now in use.
        updateRegistration(3, Vm);
        this.mVm = Vm;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        super.requestRebind();
    }
    public ProfileViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The casts rely on each local id being registered only with the type executeBindings
        // registers for it; an unknown id flags nothing and returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeIsFollowerVm((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeOverlayColor((ObservableInt) object, fieldId);
            case 2 :
                return onChangeIsMeVm((ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeVm((ProfileViewModel) object, fieldId);
            case 4 :
                return onChangeProfileUserV((ObservableField<User>) object, fieldId);
            case 5 :
                return onChangeIsFollowingV((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIsFollowerVm(ObservableBoolean isFollowerVm, int fieldId) {
        switch (fieldId) {
            // Only field id 0 counts as a change. The same pattern holds in each handler below,
            // each owning one bit.
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeOverlayColor(ObservableInt overlayColorVm, int fieldId) {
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
    private boolean onChangeIsMeVm(ObservableBoolean isMeVm, int fieldId) {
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
    private boolean onChangeVm(ProfileViewModel vm, int fieldId) {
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
    /**
     * Bit 0x10 is set when the holder gets a new User; only the holder is registered, not the User
     * inside it.
     */
    private boolean onChangeProfileUserV(ObservableField<User> profileUserVm, int fieldId) {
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
    private boolean onChangeIsFollowingV(ObservableBoolean isFollowingVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Swap-and-clear under the lock, so changes arriving mid-pass set new bits and schedule
        // another rebind.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isFollowerVmGetValue = false;
        View.OnClickListener onClickMessageButton = null;
        boolean isMeVmGetValue = false;
        User profileUserVmGetValue = null;
        int overlayColorVmGetValue = 0;
        ObservableBoolean isFollowerVm = null;
        View.OnClickListener onClickProfileImageV = null;
        View.OnClickListener onClickSettingsButto = null;
        View.OnClickListener onClickFollowButtonV = null;
        View.OnClickListener onClickFollowersVm = null;
        ObservableInt overlayColorVm = null;
        boolean isFollowingVmGetValue = false;
        ObservableBoolean isMeVm = null;
        View.OnClickListener onClickFollowingVm = null;
        ProfileViewModel vm = mVm;
        ObservableBoolean isFollowingVm = null;
        ObservableField<User> profileUserVm = null;

        // 0x7f is the union of all seven bits, so any pending change passes. Each inner mask
        // combines one value's bit with vm (0x8) and invalidation (0x40).
        if ((dirtyFlags & 0x7fL) != 0) {
            updateRegistration(3, vm);

            // Example: a change to isFollower sets 0x1. Mask 0x49 matches, but 0x48, 0x4a, 0x4c,
            // 0x58 and 0x68 do not, so only setIsFollower runs below.
            if ((dirtyFlags & 0x49L) != 0) {

                if (vm != null) {
                    // read vm.isFollower
                    isFollowerVm = vm.isFollower;
                }
                // With vm null, isFollowerVm stays null, the registration is cleared, and the
                // toolbar gets false.
                updateRegistration(0, isFollowerVm);


                if (isFollowerVm != null) {
                    // read vm.isFollower.get()
                    isFollowerVmGetValue = isFollowerVm.get();
                }
            }
            // Mask 0x48 has no observable bit, so the six listeners are re-read only when vm is
            // replaced or everything is invalidated. Reassigning a listener field on the same vm
            // is not picked up until then.
            if ((dirtyFlags & 0x48L) != 0) {


                if (vm != null) {
                    // read vm.onClickMessageButton
                    onClickMessageButton = vm.onClickMessageButton;
                    // read vm.onClickProfileImage
                    onClickProfileImageV = vm.onClickProfileImage;
                    // read vm.onClickSettingsButton
                    onClickSettingsButto = vm.onClickSettingsButton;
                    // read vm.onClickFollowButton
                    onClickFollowButtonV = vm.onClickFollowButton;
                    // read vm.onClickFollowers
                    onClickFollowersVm = vm.onClickFollowers;
                    // read vm.onClickFollowing
                    onClickFollowingVm = vm.onClickFollowing;
                }
            }
            if ((dirtyFlags & 0x4aL) != 0) {



                    if (vm != null) {
                        // read vm.overlayColor
                        overlayColorVm = vm.overlayColor;
                    }
                    // If vm swapped its overlayColor object, this moves the listener to the new
                    // one; a null vm leaves the colour at 0.
                    updateRegistration(1, overlayColorVm);


                    if (overlayColorVm != null) {
                        // read vm.overlayColor.get()
                        overlayColorVmGetValue = overlayColorVm.get();
                    }
            }
            if ((dirtyFlags & 0x4cL) != 0) {



                    if (vm != null) {
                        // read vm.isMe
                        isMeVm = vm.isMe;
                    }
                    updateRegistration(2, isMeVm);


                    if (isMeVm != null) {
                        // read vm.isMe.get()
                        isMeVmGetValue = isMeVm.get();
                    }
            }
            if ((dirtyFlags & 0x58L) != 0) {



                    if (vm != null) {
                        // read vm.profileUser
                        profileUserVm = vm.profileUser;
                    }
                    // Watches the holder, not the User; a null holder or vm sends a null user to
                    // the toolbar.
                    updateRegistration(4, profileUserVm);


                    if (profileUserVm != null) {
                        // read vm.profileUser.get()
                        profileUserVmGetValue = profileUserVm.get();
                    }
            }
            if ((dirtyFlags & 0x68L) != 0) {



                    if (vm != null) {
                        // read vm.isFollowing
                        isFollowingVm = vm.isFollowing;
                    }
                    // Same re-registration as above for id 5; a null isFollowing object leaves the
                    // value false.
                    updateRegistration(5, isFollowingVm);


                    if (isFollowingVm != null) {
                        // read vm.isFollowing.get()
                        isFollowingVmGetValue = isFollowingVm.get();
                    }
            }
        }
        // Each setter block uses the same mask as its read block, so a toolbar property is set
        // only in a pass that also re-read its value.
        if ((dirtyFlags & 0x4cL) != 0) {

            this.profileTopToolbar.setIsMe(isMeVmGetValue);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            this.profileTopToolbar.setIsFollowing(isFollowingVmGetValue);
        }
        if ((dirtyFlags & 0x49L) != 0) {

            this.profileTopToolbar.setIsFollower(isFollowerVmGetValue);
        }
        if ((dirtyFlags & 0x4aL) != 0) {

            this.profileTopToolbar.setOverlayColor(overlayColorVmGetValue);
        }
        if ((dirtyFlags & 0x58L) != 0) {

            this.profileTopToolbar.setUser(profileUserVmGetValue);
        }
        // All six listeners go out together, including null ones when vm is null.
        if ((dirtyFlags & 0x48L) != 0) {

            this.profileTopToolbar.setOnClickToggleFollowing(onClickFollowButtonV);
            this.profileTopToolbar.setOnClickMessage(onClickMessageButton);
            this.profileTopToolbar.setOnClickSettings(onClickSettingsButto);
            this.profileTopToolbar.setOnClickProfileImage(onClickProfileImageV);
            this.profileTopToolbar.setOnClickFollowing(onClickFollowingVm);
            this.profileTopToolbar.setOnClickFollowers(onClickFollowersVm);
        }
    }
    /**
     * Inflates profile_top_toolbar with the default binding component.
     */
    public static ProfileTopToolbarBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ProfileTopToolbarBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ProfileTopToolbarBinding) DataBindingUtil.<ProfileTopToolbarBinding>inflate(inflater, R.layout.profile_top_toolbar, root, attachToRoot, bindingComponent);
    }
    public static ProfileTopToolbarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates without a parent, so the root gets no parent layout params, then checks and binds
     * it through bind.
     */
    public static ProfileTopToolbarBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.profile_top_toolbar, null, false), bindingComponent);
    }
    public static ProfileTopToolbarBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ProfileTopToolbarBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view not inflated from profile_top_toolbar lacks this tag and is rejected with a
        // RuntimeException.
        if (!"layout/profile_top_toolbar_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProfileTopToolbarBinding(bindingComponent, view);
    }
}

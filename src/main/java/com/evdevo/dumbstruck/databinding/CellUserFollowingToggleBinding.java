/*
 * Binds a user cell that has a follow toggle to a UserCellFollowingToggleViewModel. It shows the
 * user's thumbnail, username and full name, and it drives the toggle button's image, alpha,
 * selected state and click listener, plus one click listener shared by the root, the image and the
 * username. Seven observable slots (the model and six of its observables) each map to a low dirty
 * bit, and 0x80 marks a full invalidate. executeBindings takes these bits, rereads only the groups
 * whose bits are set, and adds higher bits (0x100 to 0x8000) locally to record which side of each
 * boolean choice was taken before it sets listeners and views.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevo.dumbstruck.R;

import model.dumbstruck.User;

import viewmodel.cell.UserCellFollowingToggleViewModel;

public class CellUserFollowingToggleBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // userInfoLayout has an id but no bound expression, so mapping its id to index 5 is what
        // makes mapBindings put it in the array for the field below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.userInfoLayout, 5);
    }
    // views
    @NonNull
    public final TextView firstLastNameText;
    @NonNull
    public final ImageView followUserButton;
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    public final view.ImageView userImage;
    @NonNull
    public final TextView usernameText;
    @NonNull
    public final LinearLayout userInfoLayout;
    // variables
    @Nullable
    private UserCellFollowingToggleViewModel mCellVm;
    /**
     * All bits are set until the constructor's invalidateAll replaces them with 0x80.
     */
    private long mDirtyFlags = -1L;

    public CellUserFollowingToggleBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven observable slots: 0 toggleButtonClickable, 1 model, 2 toggleButtonVisible, 3 user
        // field, 4 userClickable, 5 selected, 6 toggleButtonRes.
        super(bindingComponent, root, 7);
        // The six entries are the root at 0, the four tagged views at 1 to 4, and the id-only
        // userInfoLayout at 5.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.firstLastNameText = (TextView) bindings[3];
        this.firstLastNameText.setTag(null);
        this.followUserButton = (ImageView) bindings[4];
        this.followUserButton.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.userImage = (view.ImageView) bindings[1];
        this.userImage.setTag(null);
        // Its tag is not cleared like the others, since it is found through sViewsWithIds rather
        // than through a binding tag.
        this.userInfoLayout = (LinearLayout) bindings[5];
        this.usernameText = (TextView) bindings[2];
        this.usernameText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override public void invalidateAll() {
        synchronized(this) {
                // 0x80 alone reruns every group, because each group mask in executeBindings
                // includes 0x80.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        switch(variableId) {
            case 1 :
                setCellVm((UserCellFollowingToggleViewModel) variable);
                return true;
        }
        return false;
    }

    public void setCellVm(@Nullable UserCellFollowingToggleViewModel CellVm) {
        // Here the model takes slot 1 and dirty bit 0x2, so it must stay consistent with
        // onFieldChange case 1 and the masks in executeBindings.
        updateRegistration(1, CellVm);
        this.mCellVm = CellVm;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }
    @Nullable
    public UserCellFollowingToggleViewModel getCellVm() {
        return mCellVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeToggleButtonClickable((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeCellVm((UserCellFollowingToggleViewModel) object, fieldId);
            case 2 :
                return onChangeToggleButtonVisible((ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeUserField((ObservableField<User>) object, fieldId);
            case 4 :
                return onChangeUserClickable((ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeSelected((ObservableBoolean) object, fieldId);
            case 6 :
                return onChangeToggleButtonRes((ObservableInt) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler here reacts only to fieldId 0 and returns false for any other id, so such
     * notifications cause no rebind.
     */
    private boolean onChangeToggleButtonClickable(ObservableBoolean ToggleButtonClickableField, int fieldId) {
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
    private boolean onChangeCellVm(UserCellFollowingToggleViewModel CellVm, int fieldId) {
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
    private boolean onChangeToggleButtonVisible(ObservableBoolean ToggleButtonVisibleField, int fieldId) {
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
    private boolean onChangeUserField(ObservableField<User> UserField, int fieldId) {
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
    private boolean onChangeUserClickable(ObservableBoolean UserClickableField, int fieldId) {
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
    private boolean onChangeSelected(ObservableBoolean SelectedField, int fieldId) {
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
    private boolean onChangeToggleButtonRes(ObservableInt ToggleButtonResField, int fieldId) {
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

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags together under the lock, so changes made during this pass
        // schedule a later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String userProfilePictureThumb = null;
        float cellVmToggleButtonVisibleFloat1Float0 = 0f;
        android.databinding.ObservableBoolean cellVmToggleButtonClickable = null;
        java.lang.String userLastName = null;
        boolean notCellVmToggleButtonClickableOrVisible = false;
        android.view.View.OnClickListener cellVmOnClickToggleButton = null;
        boolean cellVmToggleButtonClickableGet = false;
        java.lang.String userUsername = null;
        android.view.View.OnClickListener toggleButtonClickListener = null;
        android.view.View.OnClickListener userClickListener = null;
        viewmodel.cell.UserCellFollowingToggleViewModel cellVm = mCellVm;
        android.view.View.OnClickListener cellVmOnClickUser = null;
        android.databinding.ObservableBoolean cellVmToggleButtonVisible = null;
        java.lang.String userFirstName = null;
        boolean cellVmToggleButtonVisibleGet = false;
        android.databinding.ObservableField<model.dumbstruck.User> userField = null;
        android.databinding.ObservableBoolean cellVmUserClickable = null;
        android.databinding.ObservableBoolean cellVmSelected = null;
        model.dumbstruck.User user = null;
        int cellVmToggleButtonResGet = 0;
        java.lang.String userFirstNameLastName = null;
        android.databinding.ObservableInt cellVmToggleButtonRes = null;
        boolean cellVmUserClickableGet = false;
        boolean cellVmSelectedGet = false;

        // 0xff covers the seven slot bits and 0x80. Every group mask below also includes the model
        // bit 0x2 and 0x80, so replacing the model rereads every group.
        if ((dirtyFlags & 0xffL) != 0) {
                updateRegistration(1, cellVm);

            // 0x87 is clickable (0x1), model, visible (0x4) or invalidate; visible is part of the
            // mask because the listener choice further down combines both booleans.
            if ((dirtyFlags & 0x87L) != 0) {

                if (cellVm != null) {
                    // read cellVm.toggleButtonClickable
                    cellVmToggleButtonClickable = cellVm.toggleButtonClickable;
                }
                updateRegistration(0, cellVmToggleButtonClickable);

                if (cellVmToggleButtonClickable != null) {
                    // read cellVm.toggleButtonClickable.get()
                    cellVmToggleButtonClickableGet = cellVmToggleButtonClickable.get();
                }
                // Records the branch taken: 0x8000 when clickable is true, 0x4000 when false; the
                // false case decides further down that visibility must be read for the listener.
                if ((dirtyFlags & 0x87L) != 0) {
                    if (cellVmToggleButtonClickableGet) {
                        dirtyFlags |= 0x8000L;
                    }
                    else {
                        dirtyFlags |= 0x4000L;
                    }
                }
            }
            // 0x86 is model, visible or invalidate.
            if ((dirtyFlags & 0x86L) != 0) {

                if (cellVm != null) {
                    // read cellVm.toggleButtonVisible
                    cellVmToggleButtonVisible = cellVm.toggleButtonVisible;
                }
                updateRegistration(2, cellVmToggleButtonVisible);

                if (cellVmToggleButtonVisible != null) {
                    // read cellVm.toggleButtonVisible.get()
                    cellVmToggleButtonVisibleGet = cellVmToggleButtonVisible.get();
                }
                // Bits 0x200 and 0x100 mark visible true and false. The alpha is then 1f when
                // visible and 0f otherwise, so a hidden button keeps its place in the layout but
                // is fully transparent.
                if ((dirtyFlags & 0x86L) != 0) {
                    if (cellVmToggleButtonVisibleGet) {
                        dirtyFlags |= 0x200L;
                    }
                    else {
                        dirtyFlags |= 0x100L;
                    }
                }

                // read cellVm.toggleButtonVisible.get() ? 1f : 0f
                cellVmToggleButtonVisibleFloat1Float0 = ((cellVmToggleButtonVisibleGet) ? (1f) : (0f));
            }
            // 0x8a is model, user field (0x8) or invalidate; the same null chain applies as in the
            // plain user cell, so the name becomes "null null" when there is no user.
            if ((dirtyFlags & 0x8aL) != 0) {

                if (cellVm != null) {
                    // read cellVm.user
                    userField = cellVm.user;
                }
                updateRegistration(3, userField);

                if (userField != null) {
                    // read cellVm.user.get()
                    user = userField.get();
                }

                if (user != null) {
                    // read cellVm.user.get().profilePictureThumb
                    userProfilePictureThumb = user.getProfilePictureThumb();
                    // read cellVm.user.get().lastName
                    userLastName = user.getLastName();
                    // read cellVm.user.get().username
                    userUsername = user.getUsername();
                    // read cellVm.user.get().firstName
                    userFirstName = user.getFirstName();
                }

                // read cellVm.user.get().firstName + ' ' + cellVm.user.get().lastName
                userFirstNameLastName = userFirstName + ' ' + userLastName;
            }
            // 0x92 is model, userClickable (0x10) or invalidate, and 0x2000 and 0x1000 record true
            // and false.
            if ((dirtyFlags & 0x92L) != 0) {

                if (cellVm != null) {
                    // read cellVm.userClickable
                    cellVmUserClickable = cellVm.userClickable;
                }
                updateRegistration(4, cellVmUserClickable);

                if (cellVmUserClickable != null) {
                    // read cellVm.userClickable.get()
                    cellVmUserClickableGet = cellVmUserClickable.get();
                }
                if ((dirtyFlags & 0x92L) != 0) {
                    if (cellVmUserClickableGet) {
                        dirtyFlags |= 0x2000L;
                    }
                    else {
                        dirtyFlags |= 0x1000L;
                    }
                }
            }
            // 0xa2 is model, selected (0x20) or invalidate. selected is fetched through a method
            // call on the model, not a field read, and the call is made on each such pass.
            if ((dirtyFlags & 0xa2L) != 0) {

                if (cellVm != null) {
                    // read cellVm.selected()
                    cellVmSelected = cellVm.selected();
                }
                updateRegistration(5, cellVmSelected);

                if (cellVmSelected != null) {
                    // read cellVm.selected().get()
                    cellVmSelectedGet = cellVmSelected.get();
                }
            }
            // 0xc2 is model, toggleButtonRes (0x40) or invalidate; with no model the resource id
            // stays 0.
            if ((dirtyFlags & 0xc2L) != 0) {

                if (cellVm != null) {
                    // read cellVm.toggleButtonRes
                    cellVmToggleButtonRes = cellVm.toggleButtonRes;
                }
                updateRegistration(6, cellVmToggleButtonRes);

                if (cellVmToggleButtonRes != null) {
                    // read cellVm.toggleButtonRes.get()
                    cellVmToggleButtonResGet = cellVmToggleButtonRes.get();
                }
            }
        }
        // read cellVm.onClickUser, only needed when the user is clickable
        if ((dirtyFlags & 0x2000L) != 0 && cellVm != null) {
            // onClickUser is fetched only when userClickable was true; otherwise it stays null,
            // which the listener choice further down drops in any case.
            cellVmOnClickUser = cellVm.onClickUser;
        }
        // toggleButtonClickable is false, so its visibility decides the listener
        if ((dirtyFlags & 0x4000L) != 0) {

                if (cellVm != null) {
                    // read cellVm.toggleButtonVisible
                    cellVmToggleButtonVisible = cellVm.toggleButtonVisible;
                }
                // Keeps slot 2 watching the current toggleButtonVisible, so that its changes still
                // reach onChangeToggleButtonVisible.
                updateRegistration(2, cellVmToggleButtonVisible);

                if (cellVmToggleButtonVisible != null) {
                    // read cellVm.toggleButtonVisible.get()
                    cellVmToggleButtonVisibleGet = cellVmToggleButtonVisible.get();
                }
            if ((dirtyFlags & 0x86L) != 0) {
                if (cellVmToggleButtonVisibleGet) {
                    dirtyFlags |= 0x200L;
                }
                else {
                    dirtyFlags |= 0x100L;
                }
            }
        }
        // Example: userClickable true gives cellVm.onClickUser; false gives null, which removes
        // click handling from the three views set at the end.
        if ((dirtyFlags & 0x92L) != 0) {
                // read cellVm.userClickable.get() ? cellVm.onClickUser : null
                userClickListener = ((cellVmUserClickableGet) ? (cellVmOnClickUser) : (null));
        }
        // The toggle listener is kept if the button is clickable or visible. Example: clickable
        // false and visible true make the negation false, so bit 0x400 is set and the listener is
        // kept; both false make it true, so bit 0x800 is set and the listener is null.
        if ((dirtyFlags & 0x87L) != 0) {
                // read !(cellVm.toggleButtonClickable.get() || cellVm.toggleButtonVisible.get())
                notCellVmToggleButtonClickableOrVisible = !((cellVmToggleButtonClickableGet) ? (true) : (cellVmToggleButtonVisibleGet));
            if ((dirtyFlags & 0x87L) != 0) {
                if (notCellVmToggleButtonClickableOrVisible) {
                    dirtyFlags |= 0x800L;
                }
                else {
                    dirtyFlags |= 0x400L;
                }
            }
        }
        // onClickToggleButton is read only on the keep branch, so the null branch never touches
        // it.
        if ((dirtyFlags & 0x400L) != 0 && cellVm != null) {
                // read cellVm.onClickToggleButton
                cellVmOnClickToggleButton = cellVm.onClickToggleButton;
        }
        if ((dirtyFlags & 0x87L) != 0) {
                toggleButtonClickListener = ((notCellVmToggleButtonClickableOrVisible) ? (null) : (cellVmOnClickToggleButton));
        }
        // batch finished
        if ((dirtyFlags & 0x8aL) != 0) {
            // api target 1

            this.firstLastNameText.setText(userFirstNameLastName);
            this.userImage.setCachePath(userProfilePictureThumb);
            this.usernameText.setText(userUsername);
        }
        // View.setAlpha exists only from API 11, so older devices skip the alpha update and the
        // button stays opaque.
        if ((dirtyFlags & 0x86L) != 0) {
            // api target 11

            if(getBuildSdkInt() >= 11) {
                this.followUserButton.setAlpha(cellVmToggleButtonVisibleFloat1Float0);
            }
        }
        // A resource id of 0 reaches setImageResource whenever the model or its toggleButtonRes is
        // missing.
        if ((dirtyFlags & 0xc2L) != 0) {
            // api target 1

            this.followUserButton.setImageResource(cellVmToggleButtonResGet);
        }
        // Set under the same mask that computed the listener, so a change to either clickable or
        // visible updates it.
        if ((dirtyFlags & 0x87L) != 0) {
            // api target 1

            this.followUserButton.setOnClickListener(toggleButtonClickListener);
        }
        if ((dirtyFlags & 0xa2L) != 0) {
            // api target 1

            this.followUserButton.setSelected(cellVmSelectedGet);
        }
        // The same listener, or null, goes to the root and to both user views, so a tap on any of
        // them behaves the same.
        if ((dirtyFlags & 0x92L) != 0) {
            // api target 1

            this.mboundView0.setOnClickListener(userClickListener);
            this.userImage.setOnClickListener(userClickListener);
            this.usernameText.setOnClickListener(userClickListener);
        }
    }
    @NonNull
    public static CellUserFollowingToggleBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent and lets DataBindingUtil inflate the layout and
        // create this binding.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CellUserFollowingToggleBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (CellUserFollowingToggleBinding)DataBindingUtil.<CellUserFollowingToggleBinding>inflate(inflater, com.evdevo.dumbstruck.R.layout.cell_user_following_toggle, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static CellUserFollowingToggleBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CellUserFollowingToggleBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through bind, so the tag check
        // below still applies.
        return bind(inflater.inflate(com.evdevo.dumbstruck.R.layout.cell_user_following_toggle, null, false), bindingComponent);
    }
    @NonNull
    public static CellUserFollowingToggleBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CellUserFollowingToggleBinding bind(@NonNull android.view.View view, @Nullable DataBindingComponent bindingComponent) {
        // A root from another layout, or one with no tag, is rejected with a RuntimeException that
        // names the tag found.
        if (!"layout/cell_user_following_toggle_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellUserFollowingToggleBinding(bindingComponent, view);
    }
}

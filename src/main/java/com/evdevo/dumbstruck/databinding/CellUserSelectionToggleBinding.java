/*
 * Binds one user-selection cell layout to a UserCellToggleViewModel. It finds the cell's views,
 * watches the view model and five of its observables, and pushes their values into text, an image
 * path, the follow button's alpha and selected state, and click listeners. Each observable owns a
 * local slot (0–5) and a dirty bit. A change routed through onFieldChange sets that bit, and the
 * base class later runs executeBindings, which snapshots and clears the bits and updates only the
 * views whose inputs changed. The constructor calls invalidateAll so the first pass refreshes
 * everything, and the static inflate and bind methods create instances.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevo.dumbstruck.R;

import model.dumbstruck.User;

import viewmodel.cell.UserCellToggleViewModel;

/**
 * Holds public references to the bound views so callers can reach them directly; mboundView0 is
 * the root FrameLayout and stays private.
 */
public class CellUserSelectionToggleBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to binding-array indexes for views that carry no binding tag; userInfoLayout
     * is found by its id and lands at index 5.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.userInfoLayout, 5);
    }
    // views
    public final TextView elicitationAge;
    public final ImageView followUserButton;
    private final FrameLayout mboundView0;
    /**
     * Uses the ImageView type from the view package; setCachePath receives the user's thumbnail
     * path.
     */
    public final view.ImageView userImage;
    public final LinearLayout userInfoLayout;
    public final TextView usernameText;
    // variables
    private UserCellToggleViewModel mCellVm;

    public CellUserSelectionToggleBinding(DataBindingComponent bindingComponent, View root) {
        // Six tells the base class how many local observable slots (0–5) this binding tracks,
        // matching the cases in onFieldChange.
        super(bindingComponent, root, 6);
        // mapBindings walks the view tree once and returns the views at fixed indexes: 0 root, 1
        // image, 2 username, 3 name text, 4 follow button, 5 info layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.elicitationAge = (TextView) bindings[3];
        // Clearing the tags drops the binding markers the views carried from inflation;
        // userInfoLayout is left alone because it was found by id, not by tag.
        this.elicitationAge.setTag(null);
        this.followUserButton = (ImageView) bindings[4];
        this.followUserButton.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.userImage = (view.ImageView) bindings[1];
        this.userImage.setTag(null);
        this.userInfoLayout = (LinearLayout) bindings[5];
        this.usernameText = (TextView) bindings[2];
        this.usernameText.setTag(null);
        // Stores this binding on the root so DataBindingUtil can find it again from the view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is the full-refresh bit, and every group mask tested in executeBindings
                // (0x47, 0x46, 0x4a, 0x52, 0x62) includes it, so the next pass recomputes every
                // view.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a change not yet pushed to the views by executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Returns false for unknown ids so the caller can tell the variable is not part of this
        // layout.
        switch (variableId) {
            // cellVm
            case 1 :
                setCellVm((UserCellToggleViewModel) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setCellVm(UserCellToggleViewModel CellVm) {
        // Slot 1 watches the view model itself; updateRegistration drops the listener on the
        // previous model and registers one on the new model.
        updateRegistration(1, CellVm);
        this.mCellVm = CellVm;
        synchronized(this) {
            // Bit 0x2 is part of every group mask, so a new model refreshes all views on the next
            // pass.
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }
    public UserCellToggleViewModel getCellVm() {
        return mCellVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes by slot: 0 clickable flag, 1 model, 2 visible flag, 3 user, 4 user-clickable
        // flag, 5 selected flag; a true return asks the base class for a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeToggleButton((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeCellVm((UserCellToggleViewModel) object, fieldId);
            case 2 :
                return onChangeToggleButton1((ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeUserCellVm((ObservableField<User>) object, fieldId);
            case 4 :
                return onChangeUserClickabl((ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeSelectedCell((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    // field id 0 means the whole observable changed
    private boolean onChangeToggleButton(ObservableBoolean ToggleButtonClickable, int fieldId) {
        // Sets bit 0x1, which only the 0x47 group tests: the follow button's listener and
        // clickability.
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeCellVm(UserCellToggleViewModel CellVm, int fieldId) {
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeToggleButton1(ObservableBoolean ToggleButtonVisible, int fieldId) {
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                    // Bit 0x4 feeds both 0x46 (alpha) and 0x47 (listener), since visibility also
                    // decides whether the button is active.
                    mDirtyFlags |= 0x4L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeUserCellVm(ObservableField<User> UserCellVm, int fieldId) {
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                    // Bit 0x8 only drives the 0x4a group: name text, thumbnail and username.
                    mDirtyFlags |= 0x8L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeUserClickabl(ObservableBoolean UserClickabl, int fieldId) {
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                    // Bit 0x10 only drives the 0x52 group: the click listeners on the image and
                    // username.
                    mDirtyFlags |= 0x10L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeSelectedCell(ObservableBoolean SelectedCell, int fieldId) {
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                    // Bit 0x20 only drives the 0x62 group: the follow button's selected state.
                    mDirtyFlags |= 0x20L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means changes that arrive during this pass set fresh
        // bits and trigger another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String cellUserProfilePictureThumb = null;
        float toggleButtonAlpha = 0f;
        ObservableBoolean toggleButtonClickable = null;
        String cellUserLastName = null;
        boolean toggleButtonInactive = false;
        View.OnClickListener cellVmOnClickToggleButton = null;
        boolean toggleButtonClickableValue = false;
        String cellUserUsername = null;
        View.OnClickListener toggleButtonListener = null;
        View.OnClickListener userClickListener = null;
        UserCellToggleViewModel cellVm = mCellVm;
        View.OnClickListener cellVmOnClickUser = null;
        ObservableBoolean toggleButtonVisible = null;
        String cellUserFirstName = null;
        boolean toggleButtonVisibleValue = false;
        ObservableField<User> cellVmUser = null;
        ObservableBoolean userClickabl = null;
        ObservableBoolean selectedCell = null;
        User cellUser = null;
        String stringValueOfCellUserFirstNameCellUserLastName = null;
        boolean userClickablValue = false;
        boolean selectedCellValue = false;

        // 0x7f covers the six input bits plus the full-refresh bit; bits above it are set locally
        // below to record which way a boolean went.
        if ((dirtyFlags & 0x7fL) != 0) {
            // Re-registering on each pass keeps the listener on whichever model is current.
            updateRegistration(1, cellVm);
            if ((dirtyFlags & 0x47L) != 0) {
                if (cellVm != null) {
                    // read cellVm.toggleButtonClickable
                    toggleButtonClickable = cellVm.toggleButtonClickable;
                }
                // Registering even a null value releases the listener on a flag the model no
                // longer exposes.
                updateRegistration(0, toggleButtonClickable);

                if (toggleButtonClickable != null) {
                    // read cellVm.toggleButtonClickable.get()
                    toggleButtonClickableValue = toggleButtonClickable.get();
                }

                // 0x4000 records clickable true and 0x2000 false; only 0x2000 is tested later, to
                // fetch the visible flag that the active check falls back on.
                if((dirtyFlags & 0x47L) != 0) {
                    if(toggleButtonClickableValue) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
            }
            // Visible maps to alpha 1.0 and hidden to 0.0, so the button keeps its place in the
            // layout either way.
            if ((dirtyFlags & 0x46L) != 0) {
                if (cellVm != null) {
                    // read cellVm.toggleButtonVisible
                    toggleButtonVisible = cellVm.toggleButtonVisible;
                }
                updateRegistration(2, toggleButtonVisible);

                if (toggleButtonVisible != null) {
                    // read cellVm.toggleButtonVisible.get()
                    toggleButtonVisibleValue = toggleButtonVisible.get();
                }

                if((dirtyFlags & 0x46L) != 0) {
                    if(toggleButtonVisibleValue) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }

                    // read cellVm.toggleButtonVisible.get() ? 1.0f : 0.0f
                    toggleButtonAlpha = ((toggleButtonVisibleValue) ? (1.0f) : (0.0f));
            }
            if ((dirtyFlags & 0x4aL) != 0) {
                if (cellVm != null) {
                    // read cellVm.user
                    cellVmUser = cellVm.user;
                }
                // Slot 3 watches the ObservableField, so replacing the user triggers a rebind.
                updateRegistration(3, cellVmUser);

                if (cellVmUser != null) {
                    // read cellVm.user.get()
                    cellUser = cellVmUser.get();
                }

                // With no model, no field or no user, these four strings stay null.
                if (cellUser != null) {
                    // read cellVm.user.get().profilePictureThumb
                    cellUserProfilePictureThumb = cellUser.getProfilePictureThumb();
                    // read cellVm.user.get().lastName
                    cellUserLastName = cellUser.getLastName();
                    // read cellVm.user.get().username
                    cellUserUsername = cellUser.getUsername();
                    // read cellVm.user.get().firstName
                    cellUserFirstName = cellUser.getFirstName();
                }

                    // read firstName + ' ' + lastName
                    stringValueOfCellUserFirstNameCellUserLastName = (cellUserFirstName) + (' ');
                    // Example: first name X and last name Y give "X Y"; with no user both parts
                    // are null and Java string concatenation yields "null null".
                    stringValueOfCellUserFirstNameCellUserLastName = ((stringValueOfCellUserFirstNameCellUserLastName) + (cellUserLastName));
            }
            if ((dirtyFlags & 0x52L) != 0) {
                if (cellVm != null) {
                    // read cellVm.userClickable
                    userClickabl = cellVm.userClickable;
                }
                updateRegistration(4, userClickabl);

                if (userClickabl != null) {
                    // read cellVm.userClickable.get()
                    userClickablValue = userClickabl.get();
                }

                // 0x1000 means the user is clickable and gates reading onClickUser; 0x800 marks
                // not clickable and is not tested again.
                if((dirtyFlags & 0x52L) != 0) {
                    if(userClickablValue) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }
            }
            // selected() is a method on the model, so slot 5 re-registers on whatever observable
            // it returns each pass.
            if ((dirtyFlags & 0x62L) != 0) {
                if (cellVm != null) {
                    // read cellVm.selected()
                    selectedCell = cellVm.selected();
                }
                updateRegistration(5, selectedCell);

                if (selectedCell != null) {
                    // read cellVm.selected().get()
                    selectedCellValue = selectedCell.get();
                }
            }
        }
        // The user listener is read only when the user is clickable, so otherwise it stays null.
        if ((dirtyFlags & 0x1000L) != 0) {
                if (cellVm != null) {
                    // read cellVm.onClickUser
                    cellVmOnClickUser = cellVm.onClickUser;
                }
        }
        // When clickable is false, activity depends on visibility; if only 0x1 was dirty, the 0x46
        // block above was skipped, so the visible flag is read here. Example: dirty 0x1, clickable
        // false, visible true sets 0x2000, reads visible as true, and the button stays active.
        if ((dirtyFlags & 0x2000L) != 0) {

                if (cellVm != null) {
                    // read cellVm.toggleButtonVisible
                    toggleButtonVisible = cellVm.toggleButtonVisible;
                }
                updateRegistration(2, toggleButtonVisible);

                if (toggleButtonVisible != null) {
                    // read cellVm.toggleButtonVisible.get()
                    toggleButtonVisibleValue = toggleButtonVisible.get();
                }

                if((dirtyFlags & 0x46L) != 0) {
                    if(toggleButtonVisibleValue) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
        }
        // With the user not clickable the listener is null, so taps on the image and username are
        // not handled.
        if ((dirtyFlags & 0x52L) != 0) {

                if(userClickablValue) {
                        userClickListener = cellVmOnClickUser;
                }
                else {
                        userClickListener = null;
                }
        }
        // The button is active when clickable or visible, so it is inactive only when both are
        // false; 0x200 (active) gates reading onClickToggleButton and 0x400 (inactive) is not
        // tested again.
        if ((dirtyFlags & 0x47L) != 0) {

                // read !(cellVm.toggleButtonClickable ? true : cellVm.toggleButtonVisible)
                boolean toggleButtonActive;
                if(toggleButtonClickableValue) {
                        toggleButtonActive = true;
                }
                else {
                        toggleButtonActive = toggleButtonVisibleValue;
                }
                toggleButtonInactive = !toggleButtonActive;

                if((dirtyFlags & 0x47L) != 0) {
                    if(toggleButtonInactive) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
        }
        if ((dirtyFlags & 0x200L) != 0) {

                if (cellVm != null) {
                    // read cellVm.onClickToggleButton
                    cellVmOnClickToggleButton = cellVm.onClickToggleButton;
                }
        }
        // An inactive button gets a null listener; an active one gets the model's listener, which
        // is null when there is no model.
        if ((dirtyFlags & 0x47L) != 0) {

                if(toggleButtonInactive) {
                        toggleButtonListener = null;
                }
                else {
                        toggleButtonListener = cellVmOnClickToggleButton;
                }
        }
        // elicitationAge shows the first and last name built above.
        if ((dirtyFlags & 0x4aL) != 0) {
            this.elicitationAge.setText(stringValueOfCellUserFirstNameCellUserLastName);
            this.userImage.setCachePath(cellUserProfilePictureThumb);
            this.usernameText.setText(cellUserUsername);
        }
        if ((dirtyFlags & 0x46L) != 0) {
            // View.setAlpha exists from API 11, so on older platforms the button's alpha is left
            // untouched.
            if (getBuildSdkInt() >= 11) {

                    this.followUserButton.setAlpha(toggleButtonAlpha);
            }
        }
        if ((dirtyFlags & 0x62L) != 0) {
            this.followUserButton.setSelected(selectedCellValue);
        }
        if ((dirtyFlags & 0x47L) != 0) {
            // setOnClick receives the clickable flag alongside the listener, so the button's
            // clickability follows toggleButtonClickable, not visibility.
            ViewBindingAdapter.setOnClick(this.followUserButton, toggleButtonListener, toggleButtonClickableValue);
        }
        if ((dirtyFlags & 0x52L) != 0) {
            ViewBindingAdapter.setOnClick(this.userImage, userClickListener, userClickablValue);
            // The username gets the same listener through a plain setOnClickListener, without a
            // separate clickable flag.
            this.usernameText.setOnClickListener(userClickListener);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public static CellUserSelectionToggleBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default component registered with DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static CellUserSelectionToggleBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout into the parent and creates the binding from the
        // layout's root tag.
        return (CellUserSelectionToggleBinding) DataBindingUtil.inflate(inflater, R.layout.cell_user_selection_toggle,
                root, attachToRoot, bindingComponent);
    }

    public static CellUserSelectionToggleBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static CellUserSelectionToggleBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the root's layout params are not applied, then binds the
        // detached view.
        return bind(inflater.inflate(R.layout.cell_user_selection_toggle, null, false), bindingComponent);
    }

    public static CellUserSelectionToggleBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static CellUserSelectionToggleBinding bind(View view, DataBindingComponent bindingComponent) {
        // The tag check rejects views inflated from any other layout before the constructor casts
        // views by index.
        if (!"layout/cell_user_selection_toggle_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellUserSelectionToggleBinding(bindingComponent, view);
    }
}

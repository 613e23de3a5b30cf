/*
 * Binds one user cell to a UserCellViewModel: it watches the model and the model's user
 * ObservableField, and writes the user's thumbnail path, username and first-plus-last name into
 * the cell's views. Each change is stored as a bit in mDirtyFlags under a lock: 0x1 means the
 * model was replaced or changed, 0x2 means the user field changed, and 0x4 means a full
 * invalidate. requestRebind then leads to executeBindings, which takes and clears the bits and
 * rereads everything if any bit is set. Instances come from the static inflate or bind methods,
 * which check the root view's layout tag before constructing.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import model.dumbstruck.User;

import view.ImageView;

import viewmodel.cell.UserCellViewModel;

/**
 * Each public view field is final and set once in the constructor, and the model is the only bound
 * variable.
 */
public class CellUserCompletionBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final ImageView userImage;
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    public final TextView elicitationAge;
    @NonNull
    public final TextView usernameText;
    // variables
    @Nullable
    private UserCellViewModel mCellVm;
    /**
     * Starts with every bit set, so hasPendingBindings reports true until the first
     * executeBindings clears the bits; the constructor's invalidateAll narrows it to 0x4 before
     * that.
     */
    private long mDirtyFlags = -1L;

    public CellUserCompletionBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 2 is the number of observable slots this binding uses: 0 for the model and 1 for the
        // user field, matching updateRegistration and onFieldChange.
        super(bindingComponent, root, 2);
        // Collects the root and its tagged descendants into an array of 4; each index below must
        // hold a view of the cast type, or the cast throws ClassCastException.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.elicitationAge = (TextView) bindings[3];
        this.elicitationAge.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.userImage = (ImageView) bindings[1];
        this.userImage.setTag(null);
        this.usernameText = (TextView) bindings[2];
        this.usernameText.setTag(null);
        // Only the root gets a tag again after the mapped views had theirs cleared.
        setRootTag(root);
        // Schedules the first bind, so the views are filled (with null data) even if setCellVm is
        // never called.
        invalidateAll();
    }

    @Override public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, because executeBindings treats any bit in 0x7 as a
                // reason to reread everything, so 0x4 alone is enough.
                mDirtyFlags = 0x4L;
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
                setCellVm((UserCellViewModel) variable);
                return true;
        }
        return false;
    }

    public void setCellVm(@Nullable UserCellViewModel CellVm) {
        // Moves the slot-0 listener from the old model to the new one before storing it; with
        // null, the slot watches nothing.
        updateRegistration(0, CellVm);
        this.mCellVm = CellVm;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }
    @Nullable
    public UserCellViewModel getCellVm() {
        return mCellVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeCellVm((UserCellViewModel) object, fieldId);
            case 1 :
                return onChangeUserField((ObservableField<User>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0 sets the dirty bit; any other property id returns false and causes no rebind.
     */
    private boolean onChangeCellVm(UserCellViewModel CellVm, int fieldId) {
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
     * Same rule as onChangeCellVm, but it records bit 0x2.
     */
    private boolean onChangeUserField(ObservableField<User> UserField, int fieldId) {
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

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the flags in one locked step, so a change that arrives while the views
        // are being updated sets fresh bits for another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String userUsername = null;
        java.lang.String userFirstName = null;
        viewmodel.cell.UserCellViewModel cellVm = mCellVm;
        java.lang.String userProfilePictureThumb = null;
        java.lang.String userLastName = null;
        java.lang.String userAge = null;
        android.databinding.ObservableField<model.dumbstruck.User> userField = null;
        model.dumbstruck.User user = null;

        if ((dirtyFlags & 0x7L) != 0) {

                // Registering on every pass makes the listeners follow the current model and its
                // current user field, so a replaced cellVm.user stops being watched.
                updateRegistration(0, cellVm);

                if (cellVm != null) {
                    // read cellVm.user
                    userField = cellVm.user;
                }
                updateRegistration(1, userField);


                // A null at any step leaves every later value null, so a missing model or user
                // gives null texts and a null thumbnail path.
                if (userField != null) {
                    // read cellVm.user.get()
                    user = userField.get();
                }


                // For a user named "Ann" "Lee", the name string built below is "Ann Lee"; with no
                // user, Java string concatenation turns the two nulls into "null null".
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
                userAge = userFirstName + ' ' + userLastName;
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {
            // api target 1

            this.elicitationAge.setText(userAge);
            // The thumbnail string is passed as is to the app's own view.ImageView, and it is null
            // when there is no user.
            this.userImage.setCachePath(userProfilePictureThumb);
            this.usernameText.setText(userUsername);
        }
    }
    @NonNull
    public static CellUserCompletionBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Fills in the default DataBindingComponent; the four-argument overload inflates through
        // DataBindingUtil, which returns this binding type for the layout.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CellUserCompletionBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (CellUserCompletionBinding)DataBindingUtil.<CellUserCompletionBinding>inflate(inflater, com.evdevo.dumbstruck.R.layout.cell_user_completion, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static CellUserCompletionBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CellUserCompletionBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through bind, so the root tag
        // check still applies.
        return bind(inflater.inflate(com.evdevo.dumbstruck.R.layout.cell_user_completion, null, false), bindingComponent);
    }
    @NonNull
    public static CellUserCompletionBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CellUserCompletionBinding bind(@NonNull android.view.View view, @Nullable DataBindingComponent bindingComponent) {
        // A view whose tag differs, such as a root inflated from another layout, is rejected with
        // a RuntimeException that names the tag found.
        if (!"layout/cell_user_completion_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellUserCompletionBinding(bindingComponent, view);
    }
}

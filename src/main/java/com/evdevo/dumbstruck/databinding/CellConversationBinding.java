/*
 * Binds one conversation cell layout to a ConversationCellViewModel, putting its text, user,
 * unopened state, overlay color and click listener onto six views. Setting the model, or a change
 * in one of its observables, sets a bit in mDirtyFlags and asks for a rebind. executeBindings
 * later takes and clears those bits. It then reads only the model parts whose bits are set, moves
 * its listeners to the current observables and writes the values into the views. The static
 * inflate and bind methods build the object from the cell_conversation layout, and bind throws for
 * a view whose tag does not match that layout.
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
import android.widget.TextView;

import com.evdevo.dumbstruck.R;

import model.dumbstruck.User;

import view.ElevatedButton;
import view.ImageView;
import view.table.cell.FrameTableCell;

import viewmodel.cell.ConversationCellViewModel;

public class CellConversationBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Positions in the bindings array from mapBindings: 0 is the root cell, 1 a button, 2 an image
     * and 5 a text view, all kept private. userImage (3) and usernameText (4) are public.
     */
    private final FrameTableCell mboundView0;
    private final ElevatedButton mboundView1;
    private final ImageView mboundView2;
    private final TextView mboundView5;
    public final ImageView userImage;
    public final TextView usernameText;
    // variables
    private ConversationCellViewModel mCellVm;

    public CellConversationBinding(DataBindingComponent bindingComponent, View root) {
        // The 5 is the count of observable slots this binding tracks, ids 0 to 4 in onFieldChange.
        // mapBindings then gathers the layout's 6 bound views into an array indexed as the fields
        // below expect.
        super(bindingComponent, root, 5);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.mboundView0 = (FrameTableCell) bindings[0];
        // Each view's tag is cleared once the view is found, because the tag was only needed to
        // locate it.
        this.mboundView0.setTag(null);
        this.mboundView1 = (ElevatedButton) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView5 = (TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.userImage = (ImageView) bindings[3];
        this.userImage.setTag(null);
        this.usernameText = (TextView) bindings[4];
        this.usernameText.setTag(null);
        setRootTag(root);
        // Queues the first full pass, so the views are written even before setCellVm is called
        // (with null or default values then).
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x20 alone forces a full pass, because every mask tested in executeBindings
            // (0x3f, 0x23, 0x26, 0x2a, 0x22, 0x32) includes it. It replaces any other pending bits
            // instead of adding to them.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any change waits for executeBindings, which resets the flags to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 1 is the only variable this binding accepts. Any other id leaves it unchanged and
        // returns false, so the caller can tell the value was not taken.
        switch (variableId) {
            case 1 :
                setCellVm((ConversationCellViewModel) variable);
                break;
            default :
                variableSet = false;
                break;

        }
        return variableSet;
    }

    public void setCellVm(ConversationCellViewModel CellVm) {
        // Registering the model in slot 1 sends its own change notifications back through
        // onFieldChange. A null model drops the listener on the old one.
        updateRegistration(1, CellVm);
        this.mCellVm = CellVm;
        synchronized (this) {
            // The model bit 0x2 is part of every view's mask, so replacing the model refreshes all
            // bound values.
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }

    public ConversationCellViewModel getCellVm() {
        return mCellVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration: 0 text, 1 the model, 2 user, 3
        // isUnopened, 4 actionOverlayColor. Each handler sets the matching bit from the flag
        // mapping below, and returning true tells the base class to schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeTextCellVm((ObservableField<CharSequence>) object, fieldId);
            case 1 :
                return onChangeCellVm((ConversationCellViewModel) object, fieldId);
            case 2 :
                return onChangeUserCellVm((ObservableField<User>) object, fieldId);
            case 3 :
                return onChangeIsUnopenedCe((ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeActionOverla((ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTextCellVm(ObservableField<CharSequence> TextCellVm, int fieldId) {
        switch (fieldId) {
            // Only field id 0, which this library uses for a change of the whole observable, sets
            // a bit. Any other id returns false and triggers nothing; the other handlers follow
            // the same rule.
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeCellVm(ConversationCellViewModel CellVm, int fieldId) {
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
    private boolean onChangeUserCellVm(ObservableField<User> UserCellVm, int fieldId) {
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
    private boolean onChangeIsUnopenedCe(ObservableBoolean IsUnopenedCellVm, int fieldId) {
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
    private boolean onChangeActionOverla(ObservableInt ActionOverlayColorCellVm, int fieldId) {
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

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        String userUserProfilePictureThumb = null;
        android.databinding.ObservableField<CharSequence> TextCellVm = null;
        CharSequence textCellVmGet = null;
        boolean isUnopenedCellVmGet = false;
        java.lang.String userUsername = null;
        ConversationCellViewModel cellVm = mCellVm;
        int actionOverlayColorCellVmGet = 0;
        android.databinding.ObservableField<User> UserCellVm = null;
        User userCellVmGet = null;
        android.databinding.ObservableBoolean IsUnopenedCellVm = null;
        android.view.View.OnClickListener cellVmOnClick = null;
        android.databinding.ObservableInt ActionOverlayColorCellVm = null;
        // Copies and clears the pending bits under the lock. A change that arrives while the views
        // are being written then sets fresh bits and gets its own later pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        if ((dirtyFlags & 0x3fL) != 0) {
            // Re-registers the current model on every pass, so slot 1 always listens to mCellVm.
            updateRegistration(1, cellVm);

                // 0x23 is text (0x1), model (0x2) and full pass (0x20). For example, a text change
                // alone gives flags 0x1, so only this block and the final setText run.
                if ((dirtyFlags & 0x23L) != 0) {
                    if (cellVm != null) {
                        // read cellVm.text
                        TextCellVm = cellVm.text;
                    }
                    // Registering the current text observable in slot 0 moves the listener off the
                    // previous model's field. With a null model the value is null and the slot is
                    // emptied.
                    updateRegistration(0, TextCellVm);

                    if (TextCellVm != null) {
                        // read cellVm.text.get()
                        textCellVmGet = TextCellVm.get();
                    }
                }

                // 0x26 covers user (0x4), model and full pass. If there is no model or no user,
                // the picture path and username stay null and the views receive null.
                if ((dirtyFlags & 0x26L) != 0) {
                    if (cellVm != null) {
                        // read cellVm.user
                        UserCellVm = cellVm.user;
                    }
                    updateRegistration(2, UserCellVm);

                    if (UserCellVm != null) {
                        // read cellVm.user.get()
                        userCellVmGet = UserCellVm.get();
                    }

                    if (userCellVmGet != null) {
                        // read cellVm.user.get().profilePictureThumb
                        userUserProfilePictureThumb = userCellVmGet.getProfilePictureThumb();
                        // read cellVm.user.get().username
                        userUsername = userCellVmGet.getUsername();
                    }
                }

                // 0x2a covers isUnopened (0x8), model and full pass. A missing model or field
                // leaves the value false.
                if ((dirtyFlags & 0x2aL) != 0) {
                    if (cellVm != null) {
                        // read cellVm.isUnopened
                        IsUnopenedCellVm = cellVm.isUnopened;
                    }
                    updateRegistration(3, IsUnopenedCellVm);

                    if (IsUnopenedCellVm != null) {
                        // read cellVm.isUnopened.get()
                        isUnopenedCellVmGet = IsUnopenedCellVm.get();
                    }
                }

                // onClick is a plain field, not an observable, so it is re-read only on the model
                // or full-pass bit and gets no listener slot.
                if ((dirtyFlags & 0x22L) != 0 && cellVm != null) {
                    // read cellVm.onClick
                    cellVmOnClick = cellVm.onClick;
                }

                // 0x32 covers actionOverlayColor (0x10), model and full pass. A missing model or
                // field leaves color 0.
                if ((dirtyFlags & 0x32L) != 0) {
                    if (cellVm != null) {
                        // read cellVm.actionOverlayColor
                        ActionOverlayColorCellVm = cellVm.actionOverlayColor;
                    }
                    updateRegistration(4, ActionOverlayColorCellVm);

                    if (ActionOverlayColorCellVm != null) {
                        // read cellVm.actionOverlayColor.get()
                        actionOverlayColorCellVmGet = ActionOverlayColorCellVm.get();
                    }
                }
        }
        // Each view is written under the same mask that computed its value, so a view is left
        // alone when nothing it shows has changed.
        if ((dirtyFlags & 0x22L) != 0) {
            this.mboundView1.setOnClickListener(cellVmOnClick);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            this.mboundView1.setCardBackgroundColor(actionOverlayColorCellVmGet);
        }
        if ((dirtyFlags & 0x26L) != 0) {
            // Both image views get the same thumbnail path taken from the user.
            this.mboundView2.setCachePath(userUserProfilePictureThumb);
            this.userImage.setCachePath(userUserProfilePictureThumb);
            this.usernameText.setText(userUsername);
        }
        if ((dirtyFlags & 0x2aL) != 0) {
            // The same text view that shows the model text is enabled only while isUnopened is
            // true.
            this.mboundView5.setEnabled(isUnopenedCellVmGet);
        }
        if ((dirtyFlags & 0x23L) != 0) {
            this.mboundView5.setText(textCellVmGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): cellVm.text
        flag 1 (0x2L): cellVm
        flag 2 (0x4L): cellVm.user
        flag 3 (0x8L): cellVm.isUnopened
        flag 4 (0x10L): cellVm.actionOverlayColor
        flag 5 (0x20L): null
    flag mapping end*/

    public static CellConversationBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Without a component argument, the app's default binding component is used.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static CellConversationBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates cell_conversation and returns its binding. attachToRoot decides
        // whether the new view is added to root.
        return (CellConversationBinding) DataBindingUtil.inflate(inflater, R.layout.cell_conversation, root,
                attachToRoot, bindingComponent);
    }

    public static CellConversationBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static CellConversationBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, so no parent layout params apply, and then goes through the tag
        // check in bind.
        return bind(inflater.inflate(R.layout.cell_conversation, null, false), bindingComponent);
    }

    public static CellConversationBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static CellConversationBinding bind(View view, DataBindingComponent bindingComponent) {
        // The layout's root view must carry the tag "layout/cell_conversation_0". Any other tag,
        // including null, throws a RuntimeException before a binding is built.
        if (!"layout/cell_conversation_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellConversationBinding(bindingComponent, view);
    }
}

/*
 * Binds a change-email form layout to a SettingsViewModel. The form view gets the model's
 * submission function, and the email field gets a validator, requirement texts, a text-to-source
 * link and the current new-email string. Three observable slots are tracked, each with its own bit
 * in mDirtyFlags: slot 0 the changeEmailFunction field, slot 1 the newEmail field and slot 2 the
 * model itself. Setters and change callbacks only set bits and request a rebind. executeBindings
 * snapshots the bits and re-reads only what they cover, so each group of view setters runs only
 * when one of its inputs changed.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import binding.PropertyToField;
import binding.adapter.textview.Text;

import com.evdevo.dumbstruck.R;

import view.AnimatedEditText;
import view.input.InputFormView;
import view.input.SubmissionFunction;

import viewmodel.SettingsViewModel;

import soltenia.validator.EmailValidator;

public class LayoutFormChangeEmailBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The final-page layout has an id but no expression; it is mapped to index 2 and only exposed
     * through the public field.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.changeEmailFormFinalPage, 2);
    }
    public final android.widget.LinearLayout changeEmailFormFinalPage;
    private final InputFormView mFormView;
    private final AnimatedEditText mNewEmailView;
    private SettingsViewModel mVm;

    /**
     * Bits: 0x1 submission function changed, 0x2 new email text changed, 0x4 model set or changed,
     * 0x8 full invalidation.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public LayoutFormChangeEmailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 3);
        // Three slots and three views: the form root at 0, the email field at 1 and the final page
        // at 2.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.changeEmailFormFinalPage = (android.widget.LinearLayout) bindings[2];
        this.mFormView = (InputFormView) bindings[0];
        this.mFormView.setTag(null);
        this.mNewEmailView = (AnimatedEditText) bindings[1];
        this.mNewEmailView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 alone is enough because it lies in every mask executeBindings tests: 0xf,
                // 0xc, 0xd and 0xe.
                mDirtyFlags = 0x8L;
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
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
        
            // Id 3 is the only variable; a wrong type throws ClassCastException, and any other id
            // returns false.
            case 3 :
                setVm((SettingsViewModel) variable);
        
                variableSet= true;
                break;
            default:
                variableSet = false;
        }
            return variableSet;
    }

    public void setVm(SettingsViewModel Vm) {
        // Slot 2 now listens to the new model; the old model's listener is dropped, and null
        // clears the slot.
        updateRegistration(2, Vm);
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        super.requestRebind();
    }
    public SettingsViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case CHANGE_EMAIL_FUNCTION__FLD :
                return onChangeChangeEmailF((ObservableField<Pair<Integer, SubmissionFunction>>) object, fieldId);
            case NEW_EMAIL_VM_FLD :
                return onChangeNewEmailVm((ObservableField<java.lang.String>) object, fieldId);
            case VM_FLD :
                return onChangeVm((SettingsViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeChangeEmailF(ObservableField<Pair<Integer, SubmissionFunction>> changeEmailFunctionVm, int fieldId) {
        switch (fieldId) {
            // Only property id 0 marks the bit; other ids return false, so no rebind follows.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeNewEmailVm(ObservableField<java.lang.String> newEmailVm, int fieldId) {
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
    private boolean onChangeVm(SettingsViewModel vm, int fieldId) {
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

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so changes made during binding set new bits for a
            // later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PropertyToField<java.lang.String> vmNewEmailToSource = null;
        java.lang.CharSequence vmChangeEmailFormRequirements = null;
        java.lang.String vmChangeEmailFormRequirementsHint = null;
        Pair<java.lang.Integer, SubmissionFunction> changeEmailFunctionGet = null;
        java.lang.String newEmailVmGet = null;
        EmailValidator vmEmailValidator = null;
        android.databinding.ObservableField<Pair<java.lang.Integer, SubmissionFunction>> changeEmailFunctionVm = null;
        android.databinding.ObservableField<java.lang.String> newEmailVm = null;
        SettingsViewModel vm = mVm;

        if ((dirtyFlags & 0xfL) != 0) {
                updateRegistration(2, vm);

            // The validator, its requirement texts and the source link depend only on the model,
            // so 0xc (model or invalidate) suffices; with a null model or validator, nulls are
            // passed to the email field.
            if ((dirtyFlags & 0xcL) != 0) {

                        if (vm != null) {
                            // read vm.newEmailToSource
                            vmNewEmailToSource = vm.newEmailToSource;
                            // read vm.emailValidator
                            vmEmailValidator = vm.emailValidator;
                        }


                        if (vmEmailValidator != null) {
                            // read vm.emailValidator.requirements
                            vmChangeEmailFormRequirements = vmEmailValidator.getRequirements();
                            // read vm.emailValidator.requirementsHint
                            vmChangeEmailFormRequirementsHint = vmEmailValidator.getRequirementsHint();
                        }
            }
            // Mask 0xd adds bit 0x1. The function's holder is re-registered in slot 0 in case the
            // model replaced it, and its current pair is read.
            if ((dirtyFlags & 0xdL) != 0) {


                        if (vm != null) {
                            // read vm.changeEmailFunction
                            changeEmailFunctionVm = vm.changeEmailFunction;
                        }
                        updateRegistration(0, changeEmailFunctionVm);


                        if (changeEmailFunctionVm != null) {
                            // read vm.changeEmailFunction.get()
                            changeEmailFunctionGet = changeEmailFunctionVm.get();
                        }
            }
            // Mask 0xe adds bit 0x2 and does the same for the newEmail field in slot 1.
            if ((dirtyFlags & 0xeL) != 0) {


                        if (vm != null) {
                            // read vm.newEmail
                            newEmailVm = vm.newEmail;
                        }
                        updateRegistration(1, newEmailVm);


                        if (newEmailVm != null) {
                            // read vm.newEmail.get()
                            newEmailVmGet = newEmailVm.get();
                        }
            }
        }
        // Example: a newEmail change gives dirtyFlags = 0x2. Both 0x2 & 0xd and 0x2 & 0xc are 0,
        // and 0x2 & 0xe is 2, so only setTextString runs while the validator and submission
        // function are left alone.
        if ((dirtyFlags & 0xdL) != 0) {
            this.mFormView.setSubmissionFunction(changeEmailFunctionGet);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // These four calls share one mask, so they always run together and only when the model
            // is set, changes or everything is invalidated.
            this.mNewEmailView.setWheelie(vmEmailValidator);
            this.mNewEmailView.setRequirements(vmChangeEmailFormRequirements);
            this.mNewEmailView.setFocusedHint(vmChangeEmailFormRequirementsHint);
            Text.setTextToSource(this.mNewEmailView, vmNewEmailToSource);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            this.mNewEmailView.setTextString(newEmailVmGet);
        }
    }

    public static LayoutFormChangeEmailBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static LayoutFormChangeEmailBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<LayoutFormChangeEmailBinding>inflate(inflater, R.layout.layout_form_change_email, root, attachToRoot, bindingComponent);
    }

    public static LayoutFormChangeEmailBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static LayoutFormChangeEmailBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.layout_form_change_email, null, false), bindingComponent);
    }

    public static LayoutFormChangeEmailBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static LayoutFormChangeEmailBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects any root whose tag differs from this layout's, putting the tag it found in the
        // message.
        if (!"layout/layout_form_change_email_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutFormChangeEmailBinding(bindingComponent, view);
    }
    /**
     * Slot numbers passed to updateRegistration and switched on in onFieldChange; they must match
     * the bit order of mDirtyFlags.
     */
    static final int CHANGE_EMAIL_FUNCTION__FLD = 0;
    static final int NEW_EMAIL_VM_FLD = 1;
    static final int VM_FLD = 2;
}

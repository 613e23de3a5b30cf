/*
 * Connects the change-password form layout to a SettingsViewModel. It finds the form, the old- and
 * new-password editors and a final page view, observes the view model and its
 * changePasswordFunction field, and pushes their values into the views. Observed changes set bits
 * in mDirtyFlags and request a rebind. executeBindings takes and clears the flags under the lock
 * and refreshes the views covered by the set bits. Neither password's text is read back from the
 * view model; the editors only get validators, requirement texts and text-to-source links.
 */
package com.evdevo.dumbstruck.databinding;

import android.view.View;

import com.evdevo.dumbstruck.R;

public class LayoutFormChangePasswordBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 3 of the bindings array is found by this id; slots 0 to 2 come from their binding
        // tags.
        sViewsWithIds.put(R.id.changePasswordFormFinalPage, 3);
    }
    // views
    private final view.input.InputFormView changePasswordForm;
    /**
     * Public and never bound to any value here; callers may use it directly.
     */
    public final android.widget.LinearLayout changePasswordFormFinalPage;
    private final view.AnimatedEditText oldPasswordView;
    private final view.AnimatedEditText newPasswordView;
    // variables
    private viewmodel.SettingsViewModel mVm;
    /**
     * Bits are 0x1 for the view model, 0x2 for vm.changePasswordFunction and 0x4 for rebinding
     * everything. Starting at -1 keeps every bit set until executeBindings first clears it.
     */
    private long mDirtyFlags = -1L;

    public LayoutFormChangePasswordBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 2 observable slots: 0 for the view model, 1 for changePasswordFunction.
        super(bindingComponent, root, 2);
        // 4 is the bindings array size. The final page comes from slot 3 through sViewsWithIds and
        // the other views from their tags, which are cleared after lookup.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.changePasswordForm = (view.input.InputFormView) bindings[0];
        this.changePasswordForm.setTag(null);
        this.changePasswordFormFinalPage = (android.widget.LinearLayout) bindings[3];
        this.oldPasswordView = (view.AnimatedEditText) bindings[1];
        this.oldPasswordView.setTag(null);
        this.newPasswordView = (view.AnimatedEditText) bindings[2];
        this.newPasswordView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is part of both masks used in executeBindings (0x7 and 0x5), so this bit
                // alone triggers every update.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }
    /**
     * Only id 3 is taken, as the view model; any other id returns false and changes nothing.
     */
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
            case 3 :
                setVm((viewmodel.SettingsViewModel) variable);
                return true;
        }
        return false;
    }

    public void setVm(viewmodel.SettingsViewModel Vm) {
        // Slot 0 routes later view model notifications to onChangeVm, which sets 0x1, the same bit
        // set here.
        updateRegistration(0, Vm);
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }
    public viewmodel.SettingsViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeVm((viewmodel.SettingsViewModel) object, fieldId);
            case 1 :
                return onChangeChangePasswordFunction((android.databinding.ObservableField<android.util.Pair<java.lang.Integer, view.input.SubmissionFunction>>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVm(viewmodel.SettingsViewModel Vm, int fieldId) {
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
    private boolean onChangeChangePasswordFunction(android.databinding.ObservableField<android.util.Pair<java.lang.Integer, view.input.SubmissionFunction>> changePasswordFunctionVm, int fieldId) {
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
        // Copying and clearing the flags in one locked step means changes made during this pass
        // set fresh bits for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        viewmodel.SettingsViewModel vm = mVm;
        soltenia.validator.PasswordValidator vmPasswordValidator = null;
        java.lang.CharSequence vmPasswordValidatorRequirements = null;
        binding.PropertyToField<java.lang.String> vmOldPasswordToSource = null;
        java.lang.CharSequence vmOldPasswordValidatorRequirements = null;
        binding.PropertyToField<java.lang.String> vmNewPasswordToSource = null;
        java.lang.String vmPasswordValidatorRequirementsHint = null;
        soltenia.validator.RequiredValidator vmOldPasswordValidator = null;
        android.databinding.ObservableField<android.util.Pair<java.lang.Integer, view.input.SubmissionFunction>> vmChangePasswordFunction = null;
        android.util.Pair<java.lang.Integer, view.input.SubmissionFunction> vmChangePasswordFunctionPair = null;

        // 0x7 covers every bit, so any change re-registers the view model and re-reads the
        // submission function.
        if ((dirtyFlags & 0x7L) != 0) {

                // read vm
                updateRegistration(0, vm);

            // Validators and text sources are not observed, so they are re-read only for 0x1 or
            // 0x4. Example: a new changePasswordFunction sets 0x2, and 0x2 AND 0x5 is 0, so the
            // form's submission function is replaced while the editors are left as they are.
            if((dirtyFlags & 0x5L) != 0) {

                    // With no view model all four stay null, and the editors then receive nulls.
                    if (vm != null) {
                        // read vm.passwordValidator
                        vmPasswordValidator = vm.passwordValidator;
                        // read vm.oldPasswordToSource
                        vmOldPasswordToSource = vm.oldPasswordToSource;
                        // read vm.oldPasswordValidator
                        vmOldPasswordValidator = vm.oldPasswordValidator;
                        // read vm.newPasswordToSource
                        vmNewPasswordToSource = vm.newPasswordToSource;
                    }


                    // read vm.passwordValidator.getRequirements()
                    vmPasswordValidatorRequirements = (vmPasswordValidator != null) ? vmPasswordValidator.getRequirements() : null;
                    // read vm.passwordValidator.getRequirementsHint()
                    vmPasswordValidatorRequirementsHint = (vmPasswordValidator != null) ? vmPasswordValidator.getRequirementsHint() : null;
                    // read vm.oldPasswordValidator.getRequirements()
                    vmOldPasswordValidatorRequirements = (vmOldPasswordValidator != null) ? vmOldPasswordValidator.getRequirements() : null;
            }

                // This read sits outside the 0x5 check, so it also runs when only 0x2 is set.
                if (vm != null) {
                    // read vm.changePasswordFunction
                    vmChangePasswordFunction = vm.changePasswordFunction;
                }

                // Moves slot 1's listener to the field the view model holds now.
                updateRegistration(1, vmChangePasswordFunction);

                // read vm.changePasswordFunction.get()
                vmChangePasswordFunctionPair = (vmChangePasswordFunction != null) ? vmChangePasswordFunction.get() : null;
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // The pair may be null when there is no view model or the field holds none.
            this.changePasswordForm.setSubmissionFunction(vmChangePasswordFunctionPair);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // The old-password editor gets a validator and requirements but no focused hint; only
            // the new-password editor gets one.
            this.oldPasswordView.setWheelie(vmOldPasswordValidator);
            this.oldPasswordView.setRequirements(vmOldPasswordValidatorRequirements);
            binding.adapter.textview.Text.setTextToSource(this.oldPasswordView, vmOldPasswordToSource);
            this.newPasswordView.setWheelie(vmPasswordValidator);
            this.newPasswordView.setRequirements(vmPasswordValidatorRequirements);
            this.newPasswordView.setFocusedHint(vmPasswordValidatorRequirementsHint);
            binding.adapter.textview.Text.setTextToSource(this.newPasswordView, vmNewPasswordToSource);
        }
    }
    public static LayoutFormChangePasswordBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LayoutFormChangePasswordBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (LayoutFormChangePasswordBinding)android.databinding.DataBindingUtil.<LayoutFormChangePasswordBinding>inflate(inflater, R.layout.layout_form_change_password, root, attachToRoot, bindingComponent);
    }
    public static LayoutFormChangePasswordBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LayoutFormChangePasswordBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then lets bind check the root tag.
        return bind(inflater.inflate(R.layout.layout_form_change_password, null, false), bindingComponent);
    }
    public static LayoutFormChangePasswordBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LayoutFormChangePasswordBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root tag names the layout. A view from any other layout, or one with no tag, throws
        // before the constructor runs.
        if (!"layout/layout_form_change_password_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutFormChangePasswordBinding(bindingComponent, view);
    }
}

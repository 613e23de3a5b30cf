/*
 * Connects the change-name form layout to a SettingsViewModel. It finds the form, two name editors
 * and a final page view in the inflated layout, observes the view model and three of its
 * observable fields, and pushes their values into the views. Each observed change sets one bit in
 * mDirtyFlags and asks for a rebind. executeBindings later takes and clears those bits under the
 * lock and updates only the views whose inputs match a set bit. Until a view model is given
 * through setVm or setVariable, the editors receive null validators, hints and text.
 */
package com.evdevo.dumbstruck.databinding;

import android.view.View;

import com.evdevo.dumbstruck.R;

public class LayoutFormChangeNameBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Puts the final page's id in slot 3 of the bindings array so mapBindings can find that
        // view by id; slots 0 to 2 are found by their binding tags instead.
        sViewsWithIds.put(R.id.changeNameFormFinalPage, 3);
    }
    // views
    private final view.input.InputFormView changeNameForm;
    /**
     * Public, unlike the other views, and never bound to any value here; callers may use it
     * directly.
     */
    public final android.widget.LinearLayout changeNameFormFinalPage;
    private final view.AnimatedEditText firstNameView;
    private final view.AnimatedEditText lastNameView;
    // variables
    private viewmodel.SettingsViewModel mVm;
    /**
     * Bits are 0x1 for vm.newLastName, 0x2 for vm.changeNameFunction, 0x4 for the view model
     * itself, 0x8 for vm.newFirstName and 0x10 for rebinding everything. Starting at -1 sets every
     * bit, so the binding counts as pending until executeBindings first clears it.
     */
    private long mDirtyFlags = -1L;

    public LayoutFormChangeNameBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 4 is the number of observable slots, 0 to 3, used with updateRegistration below.
        super(bindingComponent, root, 4);
        // 4 here is the size of the bindings array; each view is cast from its slot.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.changeNameForm = (view.input.InputFormView) bindings[0];
        // The binding tag is only needed for the lookup in mapBindings, so it is cleared once the
        // view is found.
        this.changeNameForm.setTag(null);
        this.changeNameFormFinalPage = (android.widget.LinearLayout) bindings[3];
        this.firstNameView = (view.AnimatedEditText) bindings[1];
        this.firstNameView.setTag(null);
        this.lastNameView = (view.AnimatedEditText) bindings[2];
        this.lastNameView.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first pass fills every view, with nulls while no view
        // model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing is enough, because 0x10 is part of every mask
                // tested in executeBindings (0x15, 0x14, 0x16 and 0x1c).
                mDirtyFlags = 0x10L;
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
     * Only variable id 3 is accepted, as the view model; any other id returns false and changes
     * nothing. A value of another type fails the cast with ClassCastException.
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
        // Slot 2 makes later notifications from the view model arrive in onFieldChange as
        // localFieldId 2, which sets the same 0x4 bit. Passing null drops the listener on the
        // earlier view model.
        updateRegistration(2, Vm);
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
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
                return onChangeNewLastName((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeChangeNameFunction((android.databinding.ObservableField<android.util.Pair<java.lang.Integer, view.input.SubmissionFunction>>) object, fieldId);
            case 2 :
                return onChangeVm((viewmodel.SettingsViewModel) object, fieldId);
            case 3 :
                return onChangeNewFirstName((android.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Only field id 0 counts as a change in this and the three handlers below; other ids leave the
     * flags alone and return false.
     */
    private boolean onChangeNewLastName(android.databinding.ObservableField<java.lang.String> newLastNameVm, int fieldId) {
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
    private boolean onChangeChangeNameFunction(android.databinding.ObservableField<android.util.Pair<java.lang.Integer, view.input.SubmissionFunction>> changeNameFunctionVm, int fieldId) {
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
    private boolean onChangeVm(viewmodel.SettingsViewModel Vm, int fieldId) {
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
    private boolean onChangeNewFirstName(android.databinding.ObservableField<java.lang.String> newFirstNameVm, int fieldId) {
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

    @Override
    protected void executeBindings() {
        // Copying and clearing the flags in one locked step means a change that arrives during
        // this pass sets fresh bits and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.CharSequence lastNameRequirements = null;
        android.util.Pair<java.lang.Integer, view.input.SubmissionFunction> changeNameFunctionPair = null;
        android.databinding.ObservableField<java.lang.String> newLastNameVm = null;
        java.lang.String newLastName = null;
        java.lang.String newFirstName = null;
        soltenia.validator.FirstNameValidator firstNameValidatorVm = null;
        java.lang.String firstNameRequirementsHint = null;
        android.databinding.ObservableField<android.util.Pair<java.lang.Integer, view.input.SubmissionFunction>> changeNameFunctionVm = null;
        java.lang.CharSequence firstNameRequirements = null;
        binding.PropertyToField<java.lang.String> newFirstNameToSource = null;
        soltenia.validator.LastNameValidator lastNameValidatorVm = null;
        viewmodel.SettingsViewModel vm = mVm;
        java.lang.String lastNameRequirementsHint = null;
        binding.PropertyToField<java.lang.String> newLastNameToSource = null;
        android.databinding.ObservableField<java.lang.String> newFirstNameVm = null;
        // 0x1f covers every bit. Example: a new first name sets only 0x8, and 0x8 AND 0x15, 0x14
        // and 0x16 are all 0 while 0x8 AND 0x1c is 0x8. So only firstNameView's text is rewritten.
        if ((dirtyFlags & 0x1fL) != 0) {

                // read vm
                updateRegistration(2, vm);
            // The last name text depends on the view model (0x4), the field itself (0x1) or a full
            // rebind (0x10).
            if ((dirtyFlags & 0x15L) != 0) {

                    // read vm.newLastName
                    newLastNameVm = (vm != null) ? vm.newLastName : null;
                    // Moves slot 0's listener to the field the view model holds now, so a replaced
                    // field no longer reports into this binding.
                    updateRegistration(0, newLastNameVm);
                    // read vm.newLastName.get()
                    newLastName = (newLastNameVm != null) ? newLastNameVm.get() : null;
            }
            // Validators and text sources are plain fields, not observed ones, so they are re-read
            // only when the view model changes or on a full rebind.
            if ((dirtyFlags & 0x14L) != 0) {

                    // With no view model all four stay null, and the views then receive nulls.
                    if (vm != null) {
                        firstNameValidatorVm = vm.firstNameValidator;
                        newFirstNameToSource = vm.newFirstNameToSource;
                        lastNameValidatorVm = vm.lastNameValidator;
                        newLastNameToSource = vm.newLastNameToSource;
                    }

                    if (firstNameValidatorVm != null) {
                        firstNameRequirementsHint = firstNameValidatorVm.getRequirementsHint();
                        firstNameRequirements = firstNameValidatorVm.getRequirements();
                    }
                    if (lastNameValidatorVm != null) {
                        lastNameRequirements = lastNameValidatorVm.getRequirements();
                        lastNameRequirementsHint = lastNameValidatorVm.getRequirementsHint();
                    }
            }
            // The submission function is re-read for a view model change, a change of the field
            // itself, or a full rebind.
            if ((dirtyFlags & 0x16L) != 0) {

                    // read vm.changeNameFunction
                    changeNameFunctionVm = (vm != null) ? vm.changeNameFunction : null;

                    updateRegistration(1, changeNameFunctionVm);

                    // read vm.changeNameFunction.get()
                    changeNameFunctionPair = (changeNameFunctionVm != null) ? changeNameFunctionVm.get() : null;
            }
            // The first name text depends on the view model, the field itself or a full rebind.
            if ((dirtyFlags & 0x1cL) != 0) {

                    // read vm.newFirstName
                    newFirstNameVm = (vm != null) ? vm.newFirstName : null;
                    updateRegistration(3, newFirstNameVm);
                    // read vm.newFirstName.get()
                    newFirstName = (newFirstNameVm != null) ? newFirstNameVm.get() : null;
            }
        }

        if ((dirtyFlags & 0x16L) != 0) {

            // The pair comes straight from vm.changeNameFunction.get() and may be null.
            this.changeNameForm.setSubmissionFunction(changeNameFunctionPair);
        }
        if ((dirtyFlags & 0x14L) != 0) {

            // Both editors get their validator, requirement text, focused hint and text-to-source
            // link in the same pass, all from values read under mask 0x14.
            this.firstNameView.setWheelie(firstNameValidatorVm);
            this.firstNameView.setRequirements(firstNameRequirements);
            this.firstNameView.setFocusedHint(firstNameRequirementsHint);
            binding.adapter.textview.Text.setTextToSource(this.firstNameView, newFirstNameToSource);
            this.lastNameView.setWheelie(lastNameValidatorVm);
            this.lastNameView.setRequirements(lastNameRequirements);
            this.lastNameView.setFocusedHint(lastNameRequirementsHint);
            binding.adapter.textview.Text.setTextToSource(this.lastNameView, newLastNameToSource);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            // On a full rebind or a new view model this runs after setTextToSource above, in the
            // same pass.
            this.firstNameView.setTextString((newFirstName));
        }
        if ((dirtyFlags & 0x15L) != 0) {

            this.lastNameView.setTextString((newLastName));
        }
    }
    /**
     * Uses the default DataBindingComponent.
     */
    public static LayoutFormChangeNameBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LayoutFormChangeNameBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and returns the binding object attached to it.
        return (LayoutFormChangeNameBinding)android.databinding.DataBindingUtil.<LayoutFormChangeNameBinding>inflate(inflater, R.layout.layout_form_change_name, root, attachToRoot, bindingComponent);
    }
    public static LayoutFormChangeNameBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LayoutFormChangeNameBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then lets bind check the root tag.
        return bind(inflater.inflate(R.layout.layout_form_change_name, null, false), bindingComponent);
    }
    public static LayoutFormChangeNameBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LayoutFormChangeNameBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root tag names the layout. A view from any other layout, or one with no tag, throws
        // before any field is cast.
        if (!"layout/layout_form_change_name_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutFormChangeNameBinding(bindingComponent, view);
    }
}

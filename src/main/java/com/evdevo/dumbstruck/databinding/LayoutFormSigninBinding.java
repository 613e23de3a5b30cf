/*
 * Keeps a sign-in form view, its three AnimatedEditText inputs and two page layouts in step with a
 * StartViewModel. A change in the model, reported through observer slots 0–5, sets one bit in
 * mDirtyFlags and schedules a rebind. executeBindings then takes and clears those bits, reads from
 * the model only the parts whose bits are set, and moves each observer onto the object the model
 * holds now. After that it pushes the values into the views. Setting the model sets bit 0x4, and
 * bit 0x40 is set by invalidateAll; both bits fall in every mask, so either one refreshes
 * everything.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import binding.PropertyToField;
import binding.PropertyToIntField;
import binding.adapter.textview.Text;

import com.evdevo.dumbstruck.R;

import event.EventTarget;

import view.AnimatedEditText;
import view.input.InputFormView;
import view.input.SubmissionFunction;

import viewmodel.StartViewModel;

import soltenia.validator.EmailValidator;
import soltenia.validator.RequiredValidator;

public class LayoutFormSigninBinding extends ViewDataBinding {
    /**
     * No included layouts, so mapBindings resolves only this layout's own views.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps a view id to its slot in the bindings array, for views that are located by id.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final InputFormView signInForm;
    private final AnimatedEditText signInUsernameInput;
    private final AnimatedEditText signInPasswordInput;
    private final AnimatedEditText forgotPasswordEmailInput;
    public final LinearLayout signInFormCredentialsPage;
    public final LinearLayout signInFormForgotPasswordPage;
    /**
     * May be null; executeBindings then passes null, or 0 for the page id, to every view setter it
     * reaches.
     */
    private StartViewModel mVm;

    static {
        // Only the two pages are found by id, at slots 4 and 5; the constructor clears the tags of
        // the views in slots 0–3 after reading them.
        sViewsWithIds.put(R.id.signInFormCredentialsPage, 4);
        sViewsWithIds.put(R.id.signInFormForgotPasswordPage, 5);
    }

    public LayoutFormSigninBinding(DataBindingComponent bindingComponent, View root) {
        // The 6 here is the number of observer slots, matching localFieldId 0–5 in onFieldChange;
        // the 6 given to mapBindings is the size of the view array.
        super(bindingComponent, root, 6);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.signInForm = (InputFormView) bindings[0];
        this.signInForm.setTag(null);
        this.signInUsernameInput = (AnimatedEditText) bindings[1];
        this.signInUsernameInput.setTag(null);
        this.signInPasswordInput = (AnimatedEditText) bindings[2];
        this.signInPasswordInput.setTag(null);
        this.forgotPasswordEmailInput = (AnimatedEditText) bindings[3];
        this.forgotPasswordEmailInput.setTag(null);
        this.signInFormCredentialsPage = (LinearLayout) bindings[4];
        this.signInFormForgotPasswordPage = (LinearLayout) bindings[5];
        // Stores this binding on the root, so the root view can later be mapped back to it.
        setRootTag(root);
        // Makes the first executeBindings push every value, even before any model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs; 0x40 lies inside every mask in executeBindings (0x44,
                // 0x45, 0x46, 0x4c, 0x54, 0x64) and inside 0x7f, so this single bit runs every
                // block.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit left set means a rebind is still owed, whichever source set it.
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
            // 3 is the only variable id this layout accepts; other ids return false so the caller
            // learns the variable isn't used here, and a value of another type fails the cast.
            case 3 :
                setVm((StartViewModel) variable);
                break;
            default :
                variableSet = false;
        }
        return variableSet;
    }

    public void setVm(StartViewModel Vm) {
        // Moves observer slot 2 from the old model to the new one before storing it. The 0x4 bit
        // then refreshes every view, because it lies in every mask.
        updateRegistration(2, Vm);
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // Schedules executeBindings instead of running it now, so several changes before the next
        // pass share one rebind.
        super.requestRebind();
    }
    public StartViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number passed to updateRegistration in executeBindings; an
        // unknown slot returns false and schedules nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeSignInFunctions((ObservableField) object, fieldId);
            case 1 :
                return onChangeSignInFormPageId((ObservableInt) object, fieldId);
            case 2 :
                return onChangeVm((StartViewModel) object, fieldId);
            case 3 :
                return onChangeUsernameVm((ObservableField) object, fieldId);
            case 4 :
                return onChangeEmailVm((ObservableField) object, fieldId);
            case 5 :
                return onChangePasswordVm((ObservableField) object, fieldId);
        }
        return false;
    }
    /**
     * Sets bit 0x1 only for fieldId 0, a change reported for the whole field. Any other fieldId
     * returns false and leaves the flags alone. The other handlers below follow the same pattern
     * with their own bit.
     */
    private boolean onChangeSignInFunctions(ObservableField<Pair<Integer, SubmissionFunction>[]> SignInFunctions, int fieldId) {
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
    private boolean onChangeSignInFormPageId(ObservableInt SignInFormPageId, int fieldId) {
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
    /**
     * fieldId 0 on the model itself sets 0x4, which is in every mask, so any whole-model
     * notification reloads all views.
     */
    private boolean onChangeVm(StartViewModel Vm, int fieldId) {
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
    /**
     * Example: username changes, slot 3 fires, 0x8 is set, and the 0x4c block reads username and
     * calls setTextString on the username input; the validators and the pages are not touched.
     */
    private boolean onChangeUsernameVm(ObservableField<String> usernameVm, int fieldId) {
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
    private boolean onChangeEmailVm(ObservableField<String> emailVm, int fieldId) {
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
    private boolean onChangePasswordVm(ObservableField<String> passwordVm, int fieldId) {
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

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock means a change that arrives during this
        // pass sets a new bit and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        StartViewModel vm = mVm;
        PropertyToField<String> usernameToSource = null;
        PropertyToField<String> passwordToSource = null;
        PropertyToField<String> emailToSource = null;
        PropertyToIntField signInFormPageIdToSource = null;
        View.OnClickListener onClickSignInFormBack = null;
        EventTarget<AnimatedEditText, Integer> onClickSignInPasswordDrawable = null;
        RequiredValidator signInUsernameValidator = null;
        RequiredValidator signInPasswordValidator = null;
        EmailValidator forgotPasswordEmailValidator = null;
        CharSequence signInUsernameRequirements = null;
        String signInUsernameRequirementsHint = null;
        CharSequence signInPasswordRequirements = null;
        String signInPasswordRequirementsHint = null;
        CharSequence forgotPasswordEmailRequirements = null;
        String forgotPasswordEmailRequirementsHint = null;
        ObservableField<Pair<Integer, SubmissionFunction>[]> SignInFunctions = null;
        Pair<Integer, SubmissionFunction>[] signInFunctionsGet = null;
        ObservableInt SignInFormPageId = null;
        int signInFormPageIdGet = 0;
        ObservableField<String> usernameVm = null;
        String usernameVmGet = null;
        ObservableField<String> emailVm = null;
        String emailVmGet = null;
        ObservableField<String> passwordVm = null;
        String passwordVmGet = null;

        // 0x7f covers bits 0–6, so all model reads happen inside this block.
        if ((dirtyFlags & 0x7fL) != 0) {
            // Re-registers slot 2 on every pass, so the observer stays on whatever mModel holds
            // now.
            updateRegistration(2, vm);

            // The model's plain fields (validators, listeners, ToSource objects) are not observed,
            // so they are reloaded only when the model is replaced or everything is invalidated.
            if ((dirtyFlags & 0x44L) != 0) {
                    if (vm != null) {
                        // read vm.usernameToSource
                        usernameToSource = vm.usernameToSource;
                        // read vm.signInUsernameValidator
                        signInUsernameValidator = vm.signInUsernameValidator;
                        // read vm.forgotPasswordEmailValidator
                        forgotPasswordEmailValidator = vm.forgotPasswordEmailValidator;
                        // read vm.emailToSource
                        emailToSource = vm.emailToSource;
                        // read vm.passwordToSource
                        passwordToSource = vm.passwordToSource;
                        // read vm.onClickSignInFormBack
                        onClickSignInFormBack = vm.onClickSignInFormBack;
                        // read vm.signInPasswordValidator
                        signInPasswordValidator = vm.signInPasswordValidator;
                        // read vm.signInFormPageIdToSource
                        signInFormPageIdToSource = vm.signInFormPageIdToSource;
                        // read vm.onClickSignInPasswordDrawable
                        onClickSignInPasswordDrawable = vm.onClickSignInPasswordDrawable;
                    }

                    // With a null validator, the requirements and the hint stay null and are still
                    // passed to the input at 343–344.
                    if (signInUsernameValidator != null) {
                        // read vm.signInUsernameValidator.requirements
                        signInUsernameRequirements = signInUsernameValidator.getRequirements();
                        // read vm.signInUsernameValidator.requirementsHint
                        signInUsernameRequirementsHint = signInUsernameValidator.getRequirementsHint();
                    }
                    if (forgotPasswordEmailValidator != null) {
                        // read vm.forgotPasswordEmailValidator.requirementsHint
                        forgotPasswordEmailRequirementsHint = forgotPasswordEmailValidator.getRequirementsHint();
                        // read vm.forgotPasswordEmailValidator.requirements
                        forgotPasswordEmailRequirements = forgotPasswordEmailValidator.getRequirements();
                    }
                    if (signInPasswordValidator != null) {
                        // read vm.signInPasswordValidator.requirementsHint
                        signInPasswordRequirementsHint = signInPasswordValidator.getRequirementsHint();
                        // read vm.signInPasswordValidator.requirements
                        signInPasswordRequirements = signInPasswordValidator.getRequirements();
                    }
            }
            // 0x45 is model, invalidate or signInFunctions. The slot 0 observer is moved to the
            // ObservableField the model holds now, or given null when there is no model.
            if ((dirtyFlags & 0x45L) != 0) {
                    if (vm != null) {
                        // read vm.signInFunctions
                        SignInFunctions = vm.signInFunctions;
                    }
                    updateRegistration(0, SignInFunctions);

                    if (SignInFunctions != null) {
                        // read vm.signInFunctions.get()
                        signInFunctionsGet = SignInFunctions.get();
                    }
            }
            // With no model or no field, the page id stays 0, and 0 is what gets pushed to the
            // form.
            if ((dirtyFlags & 0x46L) != 0) {
                    if (vm != null) {
                        // read vm.signInFormPageId
                        SignInFormPageId = vm.signInFormPageId;
                    }
                    updateRegistration(1, SignInFormPageId);

                    if (SignInFormPageId != null) {
                        // read vm.signInFormPageId.get()
                        signInFormPageIdGet = SignInFormPageId.get();
                    }
            }
            // 0x4c is model, invalidate or username (0x8); slot 3 follows the model's current
            // username field.
            if ((dirtyFlags & 0x4cL) != 0) {
                    if (vm != null) {
                        // read vm.username
                        usernameVm = vm.username;
                    }
                    updateRegistration(3, usernameVm);

                    if (usernameVm != null) {
                        // read vm.username.get()
                        usernameVmGet = usernameVm.get();
                    }
            }
            // 0x54 is model, invalidate or email (0x10); slot 4 follows the model's current email
            // field.
            if ((dirtyFlags & 0x54L) != 0) {
                    if (vm != null) {
                        // read vm.email
                        emailVm = vm.email;
                    }
                    updateRegistration(4, emailVm);

                    if (emailVm != null) {
                        // read vm.email.get()
                        emailVmGet = emailVm.get();
                    }
            }
            // 0x64 is model, invalidate or password (0x20); slot 5 follows the model's current
            // password field.
            if ((dirtyFlags & 0x64L) != 0) {
                    if (vm != null) {
                        // read vm.password
                        passwordVm = vm.password;
                    }
                    updateRegistration(5, passwordVm);

                    if (passwordVm != null) {
                        // read vm.password.get()
                        passwordVmGet = passwordVm.get();
                    }
            }
        }
        // Each view update reuses the mask of the read block that fills its value, so a view is
        // written only when its value was just read.
        if ((dirtyFlags & 0x45L) != 0) {
                this.signInForm.setSubmissionFunctions(signInFunctionsGet);
            }
        if ((dirtyFlags & 0x46L) != 0) {
                this.signInForm.setPageId(signInFormPageIdGet);
            }
        if ((dirtyFlags & 0x44L) != 0) {
                // setPageIdToSource is called in static form with the form passed in, unlike the
                // instance setters around it.
                InputFormView.setPageIdToSource(this.signInForm, signInFormPageIdToSource);
                this.signInForm.setOnClickBack(onClickSignInFormBack);
                // setWheelie receives the validator itself, while setRequirements and
                // setFocusedHint get the values read from it.
                this.signInUsernameInput.setWheelie(signInUsernameValidator);
                this.signInUsernameInput.setRequirements(signInUsernameRequirements);
                this.signInUsernameInput.setFocusedHint(signInUsernameRequirementsHint);
                // The view receives the model's ToSource object only on a model swap or a full
                // invalidate, while the text itself is pushed at 357 on each username change.
                Text.setTextToSource(this.signInUsernameInput, usernameToSource);
                this.signInPasswordInput.setWheelie(signInPasswordValidator);
                this.signInPasswordInput.setRequirements(signInPasswordRequirements);
                this.signInPasswordInput.setFocusedHint(signInPasswordRequirementsHint);
                Text.setTextToSource(this.signInPasswordInput, passwordToSource);
                // Only the password input gets a drawable click target; when no model is set it
                // receives null.
                this.signInPasswordInput.setOnClickDrawable(onClickSignInPasswordDrawable);
                this.forgotPasswordEmailInput.setWheelie(forgotPasswordEmailValidator);
                this.forgotPasswordEmailInput.setRequirements(forgotPasswordEmailRequirements);
                this.forgotPasswordEmailInput.setFocusedHint(forgotPasswordEmailRequirementsHint);
                Text.setTextToSource(this.forgotPasswordEmailInput, emailToSource);
            }
        if ((dirtyFlags & 0x4cL) != 0) {
                // Gets null when there is no model or no username field.
                this.signInUsernameInput.setTextString(usernameVmGet);
            }
        if ((dirtyFlags & 0x64L) != 0) {
                this.signInPasswordInput.setTextString(passwordVmGet);
            }
        if ((dirtyFlags & 0x54L) != 0) {
                this.forgotPasswordEmailInput.setTextString(emailVmGet);
            }
    }

    /**
     * Each overload without a component uses DataBindingUtil's default component.
     */
    public static LayoutFormSigninBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutFormSigninBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        // Casts the generic binding that DataBindingUtil returns; this works only if the layout's
        // binding class is this one.
        return (LayoutFormSigninBinding) DataBindingUtil.inflate(inflater, R.layout.layout_form_signin, root,
                attachToRoot, bindingComponent);
    }

    public static LayoutFormSigninBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutFormSigninBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent, so the root is detached, and then goes through bind's tag
        // check.
        return bind(inflater.inflate(R.layout.layout_form_signin, null, false), bindingComponent);
    }

    public static LayoutFormSigninBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutFormSigninBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; otherwise a RuntimeException names the tag it
        // actually found, which may be null.
        if (!"layout/layout_form_signin_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutFormSigninBinding(bindingComponent, view);
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.signInFunctions
        flag 1 (0x2L): vm.signInFormPageId
        flag 2 (0x4L): vm
        flag 3 (0x8L): vm.username
        flag 4 (0x10L): vm.email
        flag 5 (0x20L): vm.password
        flag 6 (0x40L): null
    flag mapping end*/
}

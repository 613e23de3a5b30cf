/*
 * Keeps a form made of an InputFormView, six AnimatedEditText fields and a flag ImageView in step
 * with a StartViewModel. setVm and the onChange handlers only set bits in mDirtyFlags under the
 * object's lock and then ask for a rebind. executeBindings later takes a snapshot of those bits,
 * clears them, reads just the view-model values the set bits cover and pushes them into the views.
 * Each ObservableField the view model exposes is registered in its own slot, numbered 0 to 8, so a
 * change to one field redraws only the views tied to that field. The static inflate and bind
 * methods are the way to create an instance for the layout_form_signup layout.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdevo.dumbstruck.R;

public class LayoutFormSignupBinding extends ViewDataBinding  {

    /**
     * There are no included layouts, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have an id but no bound values are found by R.id and placed in the given index of
     * the bindings array.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Index 8 comes after the seven bound views, which take indexes 0 to 7.
        sViewsWithIds.put(R.id.signUpFormFinalPage, 8);
    }
    // views
    private final view.input.InputFormView mboundView0;
    /**
     * As executeBindings assigns them, mboundView1 to mboundView6 are the email, username,
     * password, first name, last name and phone fields, in that order.
     */
    private final view.AnimatedEditText mboundView1;
    private final view.AnimatedEditText mboundView2;
    private final view.AnimatedEditText mboundView3;
    private final view.AnimatedEditText mboundView4;
    private final view.AnimatedEditText mboundView5;
    private final view.AnimatedEditText mboundView6;
    /**
     * The flag image gets its drawable and its click and focus listeners from the view model. It
     * is hidden while the phone text starts with "+".
     */
    private final android.widget.ImageView mboundView7;
    /**
     * No value is bound to this container. It is only exposed so callers can reach it.
     */
    public final android.widget.LinearLayout signUpFormFinalPage;
    // variables
    private viewmodel.StartViewModel mVm;
    // dirty flags, one bit per observed value
    private long mDirtyFlags = 0xffffffffffffffffL;

    public LayoutFormSignupBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 9 is the count of observable slots, which matches localFieldId cases 0 to 8 in
        // onFieldChange.
        super(bindingComponent, root, 9);
        // mapBindings walks the root and fills a nine-entry array: indexes 0 to 7 hold the bound
        // views and index 8 holds the view found by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.mboundView0 = (view.input.InputFormView) bindings[0];
        // The layout tag that was used to locate each bound view is set back to null once the view
        // is captured. signUpFormFinalPage is not touched because it was found by id.
        this.mboundView0.setTag(null);
        this.mboundView1 = (view.AnimatedEditText) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (view.AnimatedEditText) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (view.AnimatedEditText) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (view.AnimatedEditText) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (view.AnimatedEditText) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (view.AnimatedEditText) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.ImageView) bindings[7];
        this.mboundView7.setTag(null);
        this.signUpFormFinalPage = (android.widget.LinearLayout) bindings[8];
        // Ties this binding to the root view so the binding can be found from that view later.
        setRootTag(root);
        // Forces the first pass to write every view, even before setVm is called. With mVm still
        // null, every view-model value in that pass comes out as null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x200 is contained in every mask that executeBindings
                // tests, so this one bit makes every block run. It also replaces the all-ones
                // value the field starts with.
                mDirtyFlags = 0x200L;
        }
        // The rebind is requested outside the lock, so the lock is held only while the flags
        // change.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including a bit set by a change that arrived after the last pass
            // took its snapshot.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // variable id of vm
        if (3 == variableId) {
             setVm((viewmodel.StartViewModel) variable);
        }
        else {
            return false;
        }
        return true;
    }

    public void setVm(viewmodel.StartViewModel Vm) {
        // The view model is registered in slot 3 before it is stored, so that property changes it
        // announces reach onChangeVm.
        updateRegistration(3, Vm);
        this.mVm = Vm;
        synchronized(this) {

                // Bit 0x8 appears in every view-model mask (0x208, 0x209 through 0x308 and 0x3ff).
                // Swapping the view model therefore reruns every read and apply block except the
                // fixed accepted-characters one, which needs 0x200.
                mDirtyFlags |= 0x8L;

        }
        // Calls the base implementation directly, so the rebind request still reaches the base
        // class even if requestRebind is overridden below it.
        super.requestRebind();
    }
    public viewmodel.StartViewModel getVm() {
        return mVm;
    }

    /**
     * Dirty-bit layout: 0x1 firstName, 0x2 signUpFunction, 0x4 flagDrawable, 0x8 the view model,
     * 0x10 phone, 0x20 lastName, 0x40 username, 0x80 email, 0x100 password, 0x200 full
     * invalidation. localFieldId is the slot an object was registered under with
     * updateRegistration.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeFirstNameVm((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeSignUpFuncti((android.databinding.ObservableField<android.util.Pair<java.lang.Integer, view.input.SubmissionFunction>>) object, fieldId);
            case 2 :
                return onChangeFlagDrawable((android.databinding.ObservableField<drawable.AnimatedScaleDrawable>) object, fieldId);
            case 3 :
                return onChangeVm((viewmodel.StartViewModel) object, fieldId);
            case 4 :
                return onChangePhoneVm((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeLastNameVm((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeUsernameVm((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeEmailVm((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 8 :
                return onChangePasswordVm((android.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        // An unknown slot reports no change, so no rebind is scheduled.
        return false;
    }
    private boolean onChangeFirstNameVm(android.databinding.ObservableField<java.lang.String> FirstNameVm, int fieldId) {
        // Only fieldId 0 marks the field dirty, which is a change of the whole ObservableField
        // value. Any other id returns false. Returning true tells the base class that this binding
        // now needs a pass.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            default:
        }
        return false;
    }
    private boolean onChangeSignUpFuncti(android.databinding.ObservableField<android.util.Pair<java.lang.Integer, view.input.SubmissionFunction>> SignUpFunctionVm, int fieldId) {
        // The same pattern applies to the submission-function pair, which sets bit 0x2.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
            default:
        }
        return false;
    }
    private boolean onChangeFlagDrawable(android.databinding.ObservableField<drawable.AnimatedScaleDrawable> FlagDrawableVm, int fieldId) {
        // The same pattern applies to the flag drawable, which sets bit 0x4.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
            default:
        }
        return false;
    }
    private boolean onChangeVm(viewmodel.StartViewModel Vm, int fieldId) {
        // Only fieldId 0 marks the view model dirty. A notification naming a single property
        // returns false and causes no redraw.
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangePhoneVm(android.databinding.ObservableField<java.lang.String> PhoneVm, int fieldId) {
        // The phone field sets bit 0x10. The last name, username, email and password handlers
        // below follow the same pattern with 0x20, 0x40, 0x80 and 0x100.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
            default:
        }
        return false;
    }
    private boolean onChangeLastNameVm(android.databinding.ObservableField<java.lang.String> LastNameVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
            default:
        }
        return false;
    }
    private boolean onChangeUsernameVm(android.databinding.ObservableField<java.lang.String> UsernameVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x40L;
                }
                return true;
            }
            default:
        }
        return false;
    }
    private boolean onChangeEmailVm(android.databinding.ObservableField<java.lang.String> EmailVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x80L;
                }
                return true;
            }
            default:
        }
        return false;
    }
    private boolean onChangePasswordVm(android.databinding.ObservableField<java.lang.String> PasswordVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x100L;
                }
                return true;
            }
            default:
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot and the clear happen together under the lock. A change that arrives while
        // the views are being written sets fresh bits and causes another pass instead of being
        // lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each local starts as null, false or 0. A value not read in this pass is never written,
        // because each apply block below tests the same mask as the read block that fills its
        // value.
        java.lang.CharSequence vmRequirementsPassword = null;
        java.lang.String vmFirstNameGet = null;
        boolean PhoneVmBoolean = false;
        java.lang.String vmRequirementsHintUsername = null;
        java.lang.CharSequence vmRequirementsUsername = null;
        android.view.View.OnFocusChangeListener VmOnFocusCountryFlag = null;
        android.view.View.OnClickListener VmOnClickSignUpSubmit = null;
        java.lang.String vmRequirementsHintEmail = null;
        drawable.AnimatedScaleDrawable VmFlagDrawableGet = null;
        java.lang.String vmLastNameGet = null;
        android.util.Pair<java.lang.Integer, view.input.SubmissionFunction> VmSignUpFunctionGet = null;
        // A local copy is used so that a setVm during the pass cannot swap the view model halfway
        // through.
        viewmodel.StartViewModel Vm = mVm;
        java.lang.String vmPasswordGet = null;
        soltenia.validator.EmailValidator vmEmailValidator = null;
        java.lang.String vmEmailGet = null;
        java.lang.CharSequence vmRequirementsFirstName = null;
        binding.PropertyToField<java.lang.String> VmFirstNameToSource = null;
        soltenia.validator.UsernameValidator vmUsernameValidator = null;
        java.lang.String vmRequirementsHintPassword = null;
        android.view.View.OnClickListener VmOnClickCountryFlag = null;
        java.lang.String vmRequirementsHintFirstName = null;
        binding.PropertyToField<java.lang.String> VmEmailToSource = null;
        java.lang.String vmRequirementsHintPhone = null;
        binding.PropertyToField<java.lang.String> VmLastNameToSource = null;
        binding.PropertyToField<java.lang.String> VmPhoneToSource = null;
        binding.PropertyToField<java.lang.String> VmPasswordToSource = null;
        soltenia.validator.FirstNameValidator vmFirstNameValidator = null;
        java.lang.CharSequence vmRequirementsLastName = null;
        android.databinding.ObservableField<java.lang.String> vmFirstName = null;
        binding.PropertyToField<java.lang.String> VmUsernameToSource = null;
        soltenia.validator.PasswordValidator vmPasswordValidator = null;
        android.databinding.ObservableField<java.lang.String> vmLastName = null;
        android.databinding.ObservableField<java.lang.String> vmPhone = null;
        android.view.View.OnClickListener VmOnClickSignUpNext = null;
        java.lang.String vmRequirementsHintLastName = null;
        android.databinding.ObservableField<java.lang.String> vmUsername = null;
        soltenia.validator.PhoneValidator vmPhoneValidator = null;
        android.databinding.ObservableField<java.lang.String> vmEmail = null;
        java.lang.String vmPhoneGet = null;
        android.databinding.ObservableField<java.lang.String> vmPassword = null;
        android.databinding.ObservableField<android.util.Pair<java.lang.Integer, view.input.SubmissionFunction>> VmSignUpFunction = null;
        java.lang.CharSequence vmRequirementsPhoneVal = null;
        java.lang.String vmUsernameGet = null;
        soltenia.validator.LastNameValidator vmLastNameValidator = null;
        java.lang.Runnable VmOnSignUpAlertValidation = null;
        int PhoneVmBooleanFalseVmPhoneVmPhoneGetStartsWithPlus = 0;
        android.databinding.ObservableField<drawable.AnimatedScaleDrawable> VmFlagDrawable = null;
        java.lang.CharSequence vmRequirementsEmailVal = null;

        // 0x3ff covers all ten bits. If none is set, nothing is read and no view changes.
        if ((dirtyFlags & 0x3ffL) != 0) {
            // Slot 3 is pointed at the current view model again on every pass that reads from it.
            updateRegistration(3, Vm);

            // This block runs only on a view-model swap or a full invalidation. The fields read
            // here are not observed, so replacing one of them in place does not reach the views
            // until setVm or invalidateAll runs.
            if ((dirtyFlags & 0x208L) != 0) {

                if (Vm != null) {
                    // read vm.usernameToSource
                    VmUsernameToSource = Vm.usernameToSource;
                    // read vm.onFocusCountryFlag
                    VmOnFocusCountryFlag = Vm.onFocusCountryFlag;
                    // read vm.firstNameToSource
                    VmFirstNameToSource = Vm.firstNameToSource;
                    // read vm.onSignUpAlertValidation
                    VmOnSignUpAlertValidation = Vm.onSignUpAlertValidation;
                    // read vm.passwordValidator
                    vmPasswordValidator = Vm.passwordValidator;
                    // read vm.firstNameValidator
                    vmFirstNameValidator = Vm.firstNameValidator;
                    // read vm.onClickSignUpSubmit
                    VmOnClickSignUpSubmit = Vm.onClickSignUpSubmit;
                    // read vm.usernameValidator
                    vmUsernameValidator = Vm.usernameValidator;
                    // read vm.phoneValidator
                    vmPhoneValidator = Vm.phoneValidator;
                    // read vm.onClickSignUpNext
                    VmOnClickSignUpNext = Vm.onClickSignUpNext;
                    // read vm.lastNameValidator
                    vmLastNameValidator = Vm.lastNameValidator;
                    // read vm.emailToSource
                    VmEmailToSource = Vm.emailToSource;
                    // read vm.lastNameToSource
                    VmLastNameToSource = Vm.lastNameToSource;
                    // read vm.phoneToSource
                    VmPhoneToSource = Vm.phoneToSource;
                    // read vm.passwordToSource
                    VmPasswordToSource = Vm.passwordToSource;
                    // read vm.emailValidator
                    vmEmailValidator = Vm.emailValidator;
                    // read vm.onClickCountryFlag
                    VmOnClickCountryFlag = Vm.onClickCountryFlag;
                }


                // When a validator is null, its requirements and hint stay null and null is passed
                // to the field's setters.
                if (vmPasswordValidator != null) {
                    // read vm.passwordValidator.requirements
                    vmRequirementsPassword = vmPasswordValidator.getRequirements();
                    // read vm.passwordValidator.requirementsHint
                    vmRequirementsHintPassword = vmPasswordValidator.getRequirementsHint();
                }

                if (vmFirstNameValidator != null) {
                    // read vm.firstNameValidator.requirementsHint
                    vmRequirementsHintFirstName = vmFirstNameValidator.getRequirementsHint();
                    // read vm.firstNameValidator.requirements
                    vmRequirementsFirstName = vmFirstNameValidator.getRequirements();
                }

                if (vmUsernameValidator != null) {
                    // read vm.usernameValidator.requirements
                    vmRequirementsUsername = vmUsernameValidator.getRequirements();
                    // read vm.usernameValidator.requirementsHint
                    vmRequirementsHintUsername = vmUsernameValidator.getRequirementsHint();
                }

                if (vmPhoneValidator != null) {
                    // read vm.phoneValidator.requirements
                    vmRequirementsPhoneVal = vmPhoneValidator.getRequirements();
                    // read vm.phoneValidator.requirementsHint
                    vmRequirementsHintPhone = vmPhoneValidator.getRequirementsHint();
                }

                if (vmLastNameValidator != null) {
                    // read vm.lastNameValidator.requirements
                    vmRequirementsLastName = vmLastNameValidator.getRequirements();
                    // read vm.lastNameValidator.requirementsHint
                    vmRequirementsHintLastName = vmLastNameValidator.getRequirementsHint();
                }

                if (vmEmailValidator != null) {
                    // read vm.emailValidator.requirements
                    vmRequirementsEmailVal = vmEmailValidator.getRequirements();
                    // read vm.emailValidator.requirementsHint
                    vmRequirementsHintEmail = vmEmailValidator.getRequirementsHint();
                }
            }
            // Example: setting firstName fires onChangeFirstNameVm and sets 0x1. The next pass
            // enters only this read block and the setTextString call for mboundView4, since 0x1
            // matches no other mask.
            if ((dirtyFlags & 0x209L) != 0) {


                    if (Vm != null) {
                        // read vm.firstName
                        vmFirstName = Vm.firstName;
                    }
                    // Slot 0 is pointed at the firstName field of the current view model, so after
                    // a swap it is the new model's field that is watched.
                    updateRegistration(0, vmFirstName);


                    if (vmFirstName != null) {
                        // read vm.firstName.get()
                        vmFirstNameGet = vmFirstName.get();
                    }
            }
            // The submission pair feeds only the root form view, through mask 0x20a.
            if ((dirtyFlags & 0x20aL) != 0) {


                    if (Vm != null) {
                        // read vm.signUpFunction
                        VmSignUpFunction = Vm.signUpFunction;
                    }
                    updateRegistration(1, VmSignUpFunction);


                    if (VmSignUpFunction != null) {
                        // read vm.signUpFunction.get()
                        VmSignUpFunctionGet = VmSignUpFunction.get();
                    }
            }
            // The flag drawable is read here and set on the flag image later, through mask 0x20c.
            if ((dirtyFlags & 0x20cL) != 0) {


                    if (Vm != null) {
                        // read vm.flagDrawable
                        VmFlagDrawable = Vm.flagDrawable;
                    }
                    updateRegistration(2, VmFlagDrawable);


                    if (VmFlagDrawable != null) {
                        // read vm.flagDrawable.get()
                        VmFlagDrawableGet = VmFlagDrawable.get();
                    }
            }
            // Example: a phone change sets 0x10. 0x10 matches 0x3ff and 0x218 but none of the
            // other masks, so only the phone text and the flag's visibility are updated.
            if ((dirtyFlags & 0x218L) != 0) {


                    if (Vm != null) {
                        // read vm.phone
                        vmPhone = Vm.phone;
                    }
                    updateRegistration(4, vmPhone);


                    if (vmPhone != null) {
                        // read vm.phone.get()
                        vmPhoneGet = vmPhone.get();
                    }


                    // When the phone value is null, PhoneVmBoolean stays false and the flag image
                    // stays VISIBLE. A value such as "+1" hides it with GONE.
                    if (vmPhoneGet != null) {
                        // read vm.phone.get().startsWith("+")
                        PhoneVmBoolean = vmPhoneGet.startsWith("+");
                    }
                if((dirtyFlags & 0x218L) != 0) {
                    if(PhoneVmBoolean) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }


                    // read vm.phone.get().startsWith("+") ? View.GONE : View.VISIBLE
                    PhoneVmBooleanFalseVmPhoneVmPhoneGetStartsWithPlus = PhoneVmBoolean ? android.view.View.GONE : android.view.View.VISIBLE;
            }
            // The last name uses slot 5 and bit 0x20.
            if ((dirtyFlags & 0x228L) != 0) {


                    if (Vm != null) {
                        // read vm.lastName
                        vmLastName = Vm.lastName;
                    }
                    updateRegistration(5, vmLastName);


                    if (vmLastName != null) {
                        // read vm.lastName.get()
                        vmLastNameGet = vmLastName.get();
                    }
            }
            // The username uses slot 6 and bit 0x40.
            if ((dirtyFlags & 0x248L) != 0) {


                    if (Vm != null) {
                        // read vm.username
                        vmUsername = Vm.username;
                    }
                    updateRegistration(6, vmUsername);


                    if (vmUsername != null) {
                        // read vm.username.get()
                        vmUsernameGet = vmUsername.get();
                    }
            }
            // The email uses slot 7 and bit 0x80.
            if ((dirtyFlags & 0x288L) != 0) {


                    if (Vm != null) {
                        // read vm.email
                        vmEmail = Vm.email;
                    }
                    updateRegistration(7, vmEmail);


                    if (vmEmail != null) {
                        // read vm.email.get()
                        vmEmailGet = vmEmail.get();
                    }
            }
            // The password uses slot 8 and bit 0x100.
            if ((dirtyFlags & 0x308L) != 0) {


                    if (Vm != null) {
                        // read vm.password
                        vmPassword = Vm.password;
                    }
                    updateRegistration(8, vmPassword);


                    if (vmPassword != null) {
                        // read vm.password.get()
                        vmPasswordGet = vmPassword.get();
                    }
            }
        }
        // The apply stage starts here. Every setter call runs under the same mask as the read that
        // produced its value.
        if ((dirtyFlags & 0x20aL) != 0) {

            this.mboundView0.setSubmissionFunction(VmSignUpFunctionGet);
        }
        if ((dirtyFlags & 0x208L) != 0) {

            // The callbacks for the next and submit actions and the alert Runnable are handed to
            // the root form unchanged. They are refreshed only through mask 0x208.
            this.mboundView0.setOnClickNext(VmOnClickSignUpNext);
            this.mboundView0.setOnClickSubmit(VmOnClickSignUpSubmit);
            this.mboundView0.setOnAlertValidation(VmOnSignUpAlertValidation);
            // Each text field receives its validator, the validator's requirements and hint, and
            // the view model's PropertyToField through the Text adapter, always in this order.
            // Null entries pass through when the validator or the view model is missing.
            this.mboundView1.setWheelie(vmEmailValidator);
            this.mboundView1.setRequirements(vmRequirementsEmailVal);
            this.mboundView1.setFocusedHint(vmRequirementsHintEmail);
            binding.adapter.textview.Text.setTextToSource(this.mboundView1, VmEmailToSource);
            this.mboundView2.setWheelie(vmUsernameValidator);
            this.mboundView2.setRequirements(vmRequirementsUsername);
            this.mboundView2.setFocusedHint(vmRequirementsHintUsername);
            binding.adapter.textview.Text.setTextToSource(this.mboundView2, VmUsernameToSource);
            this.mboundView3.setWheelie(vmPasswordValidator);
            this.mboundView3.setRequirements(vmRequirementsPassword);
            this.mboundView3.setFocusedHint(vmRequirementsHintPassword);
            binding.adapter.textview.Text.setTextToSource(this.mboundView3, VmPasswordToSource);
            this.mboundView4.setWheelie(vmFirstNameValidator);
            this.mboundView4.setRequirements(vmRequirementsFirstName);
            this.mboundView4.setFocusedHint(vmRequirementsHintFirstName);
            binding.adapter.textview.Text.setTextToSource(this.mboundView4, VmFirstNameToSource);
            this.mboundView5.setWheelie(vmLastNameValidator);
            this.mboundView5.setRequirements(vmRequirementsLastName);
            this.mboundView5.setFocusedHint(vmRequirementsHintLastName);
            binding.adapter.textview.Text.setTextToSource(this.mboundView5, VmLastNameToSource);
            this.mboundView6.setWheelie(vmPhoneValidator);
            this.mboundView6.setRequirements(vmRequirementsPhoneVal);
            this.mboundView6.setFocusedHint(vmRequirementsHintPhone);
            binding.adapter.textview.Text.setTextToSource(this.mboundView6, VmPhoneToSource);
            // The flag image's listeners come from the view model. A null view model passes null
            // for both.
            this.mboundView7.setOnFocusChangeListener(VmOnFocusCountryFlag);
            this.mboundView7.setOnClickListener(VmOnClickCountryFlag);
        }
        // The text values come from the observed fields, so unlike the 0x208 group they update on
        // a change to their own field.
        if ((dirtyFlags & 0x288L) != 0) {

            this.mboundView1.setTextString(vmEmailGet);
        }
        if ((dirtyFlags & 0x248L) != 0) {

            this.mboundView2.setTextString(vmUsernameGet);
        }
        if ((dirtyFlags & 0x308L) != 0) {

            this.mboundView3.setTextString(vmPasswordGet);
        }
        if ((dirtyFlags & 0x209L) != 0) {

            this.mboundView4.setTextString(vmFirstNameGet);
        }
        if ((dirtyFlags & 0x228L) != 0) {

            this.mboundView5.setTextString(vmLastNameGet);
        }
        // The 0x200 bit alone is tested here because the string is a constant, so it is written
        // only on a full invalidation.
        if ((dirtyFlags & 0x200L) != 0) {

            // The phone field accepts digits, "+", "(", ")", "-" and space.
            this.mboundView6.setAcceptedCharacters("+0123456789()- ");
        }
        if ((dirtyFlags & 0x218L) != 0) {

            // The phone text and the flag's visibility share mask 0x218 because the visibility is
            // derived from that same text.
            this.mboundView6.setTextString(vmPhoneGet);
            this.mboundView7.setVisibility(PhoneVmBooleanFalseVmPhoneVmPhoneGetStartsWithPlus);
        }
        if ((dirtyFlags & 0x20cL) != 0) {

            // A null drawable, from a missing view model or an empty field, is passed straight to
            // setImageDrawable.
            this.mboundView7.setImageDrawable(VmFlagDrawableGet);
        }
    }
    public static LayoutFormSignupBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static LayoutFormSignupBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil builds the binding for layout_form_signup, attaching the result to root
        // only when attachToRoot is true. The result is cast to this class.
        return ((LayoutFormSignupBinding)android.databinding.DataBindingUtil.<ViewDataBinding>inflate(inflater, com.evdevo.dumbstruck.R.layout.layout_form_signup, root, attachToRoot, bindingComponent));
    }
    public static LayoutFormSignupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static LayoutFormSignupBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and unattached, then binds the new view through the
        // tag-checked bind method.
        return bind(inflater.inflate(com.evdevo.dumbstruck.R.layout.layout_form_signup, null, false), bindingComponent);
    }
    public static LayoutFormSignupBinding bind(View view) {
        // Uses the default DataBindingComponent.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static LayoutFormSignupBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a root whose tag equals "layout/layout_form_signup_0" is accepted. A view from
        // another layout, or one with a null tag, throws a RuntimeException that quotes the tag it
        // found.
        if (!"layout/layout_form_signup_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutFormSignupBinding(bindingComponent, view);
    }
}

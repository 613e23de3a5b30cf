/*
 * Binds a StartViewModel to the Facebook sign-up form layout. It caches the form's views, listens
 * to seven observables (the view model plus six of its observable fields) and copies their values
 * into the views. Each observable has its own bit in the shared dirtyFlags mask. The onChange
 * methods, setVm and invalidateAll set these bits under the object's lock, and executeBindings
 * later takes and clears the mask and refreshes only the views whose bits are set. Every mask
 * tested there also contains 0x4 (the view model) and 0x80 (full refresh), so replacing the model
 * or invalidating rebinds everything that depends on it.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import binding.PropertyToField;
import binding.adapter.textview.Text;

import com.evdevo.dumbstruck.R;

import drawable.AnimatedScaleDrawable;

import view.AnimatedEditText;
import view.input.InputFormView;
import view.input.SubmissionFunction;

import viewmodel.StartViewModel;

import soltenia.validator.EmailValidator;
import soltenia.validator.PhoneValidator;
import soltenia.validator.UsernameValidator;

public class LayoutFormSignupFbBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lists views that are found by id rather than by binding tag. signUpFormFinalPage is placed
     * in slot 6 of the array that mapBindings returns.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.signUpFormFinalPage, 6);
    }
    private final InputFormView signUpForm;
    private final LinearLayout facebookEmailLayout;
    private final AnimatedEditText emailInput;
    private final AnimatedEditText usernameInput;
    private final AnimatedEditText phoneInput;
    private final ImageView flagImage;
    public final LinearLayout signUpFormFinalPage;
    private StartViewModel viewModel;

    /**
     * Bit mask of pending updates: 0x1 signUpFunction, 0x2 flagDrawable, 0x4 view model, 0x8
     * phone, 0x10 hasFacebookEmail, 0x20 username, 0x40 email, 0x80 full refresh. It starts at -1,
     * so hasPendingBindings reports true until the constructor's invalidateAll replaces it with
     * 0x80.
     */
    private long dirtyFlags = -1;
    public LayoutFormSignupFbBinding(DataBindingComponent bindingComponent, View root) {
        // The 7 tells the base class how many observable local field ids (0 to 6) this binding
        // registers, matching the cases in onFieldChange.
        super(bindingComponent, root, 7);
        // mapBindings walks the inflated tree and returns 7 views. Slots 0 to 5 come from binding
        // tags, and slot 6 comes from the id table above.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.signUpForm = (InputFormView) bindings[0];
        // Binding tags are cleared once each view is cached. signUpFormFinalPage keeps its tag
        // because it was found by id, not by tag.
        this.signUpForm.setTag(null);
        this.facebookEmailLayout = (LinearLayout) bindings[1];
        this.facebookEmailLayout.setTag(null);
        this.emailInput = (AnimatedEditText) bindings[2];
        this.emailInput.setTag(null);
        this.usernameInput = (AnimatedEditText) bindings[3];
        this.usernameInput.setTag(null);
        this.phoneInput = (AnimatedEditText) bindings[4];
        this.phoneInput.setTag(null);
        this.flagImage = (ImageView) bindings[5];
        this.flagImage.setTag(null);
        this.signUpFormFinalPage = (LinearLayout) bindings[6];
        setRootTag(root);
        // Marks the binding for a full first pass, so the views get values even before a view
        // model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR. It replaces any pending bits with only the
                // full-refresh bit, which every mask in executeBindings includes, so every view is
                // rebound.
                dirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = false;
        switch (variableId) {
            case 3 :
                setVm((StartViewModel) variable);
                variableSet = true;
                break;
            default:
        }
        return variableSet;
    }

    public void setVm(StartViewModel vm) {
        // Local field id 2 watches the view model itself, so notifications it raises reach
        // onChangeVm. Registering a new model replaces the listener held on the previous one.
        updateRegistration(2, vm);
        this.viewModel = vm;
        synchronized(this) {
            // Bit 0x4 is in every mask that executeBindings tests, so a new view model refreshes
            // every bound view.
            dirtyFlags |= 0x4L;
        }
        super.requestRebind();
    }

    public StartViewModel getVm() {
        return viewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that was passed to updateRegistration. Each case sets that
        // observable's dirty bit and returns true, so the framework schedules a rebind. An unknown
        // slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeSignUpFunction((ObservableField<Pair<Integer, SubmissionFunction>>) object, fieldId);
            case 1 :
                return onChangeFlagDrawable((ObservableField<AnimatedScaleDrawable>) object, fieldId);
            case 2 :
                return onChangeVm((StartViewModel) object, fieldId);
            case 3 :
                return onChangePhoneVm((ObservableField<String>) object, fieldId);
            case 4 :
                return onChangeHasFacebookEmail((ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeUsernameVm((ObservableField<String>) object, fieldId);
            case 6 :
                return onChangeEmailVm((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSignUpFunction(ObservableField<Pair<Integer, SubmissionFunction>> signUpFunctionField, int fieldId) {
        // Only fieldId 0, a change of the whole observable, marks the field dirty. Any other
        // property id returns false and causes no rebind.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeFlagDrawable(ObservableField<AnimatedScaleDrawable> flagDrawableField, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeVm(StartViewModel vm, int fieldId) {
        // For the view model, only a notification covering all properties (fieldId 0) counts as a
        // change. Notifications for single properties return false and cause no rebind.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangePhoneVm(ObservableField<String> phoneField, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeHasFacebookEmail(ObservableBoolean hasFacebookEmailField, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeUsernameVm(ObservableField<String> usernameField, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeEmailVm(ObservableField<String> emailField, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The pending bits are copied and cleared in one locked step. Changes arriving while this
        // pass runs therefore set fresh bits and request another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int vmPhoneStartsWithPlusVisibility = 0;
        CharSequence vmUsernameValidatorRequirements = null;
        Runnable vmOnSignUpFbAlertValidation = null;
        PropertyToField<String> vmPhoneToSource = null;
        PropertyToField<String> vmUsernameToSource = null;
        CharSequence vmEmailValidatorRequirements = null;
        String vmPhoneGet = null;
        String vmUsernameGet = null;
        View.OnClickListener vmOnClickSignUpFbSubmit = null;
        AnimatedScaleDrawable vmFlagDrawableGet = null;
        ObservableField<Pair<Integer, SubmissionFunction>> signUpFunction = null;
        CharSequence vmPhoneValidatorRequirements = null;
        ObservableField<AnimatedScaleDrawable> flagDrawable = null;
        UsernameValidator vmUsernameValidator = null;
        PhoneValidator vmPhoneValidator = null;
        String vmPhoneValidatorRequirementsHint = null;
        PropertyToField<String> vmEmailToSource = null;
        Pair<Integer, SubmissionFunction> signUpFunctionField = null;
        String vmUsernameValidatorRequirementsHint = null;
        StartViewModel vm = viewModel;
        EmailValidator vmEmailValidator = null;
        String vmEmailValidatorRequirementsHint = null;
        ObservableField<String> phone = null;
        View.OnFocusChangeListener vmOnFocusCountryFlagFb = null;
        boolean vmPhoneGetHasPlus = false;
        boolean vmHasFacebookEmail = false;
        ObservableBoolean hasFacebookEmail = null;
        String vmEmailGet = null;
        ObservableField<String> username = null;
        int vmHasFacebookEmailVisibility = 0;
        View.OnClickListener vmOnClickCountryFlag = null;
        ObservableField<String> email = null;

        // 0xff covers every observable bit plus the full-refresh bit. When none of them is set, no
        // value is read.
        if ((dirtyFlags & 0xffL) != 0) {
            // Re-registering on each pass keeps slot 2 attached to whichever model is current.
            updateRegistration(2, vm);

            // The listeners, validators and text-to-source links are plain fields of the view
            // model. They are reread only when the model changes or on a full refresh.
            if ((dirtyFlags & 0x84L) != 0) {
                if (vm != null) {
                    // read vm.onSignUpFbAlertValidation
                    vmOnSignUpFbAlertValidation = vm.onSignUpFbAlertValidation;
                    // read vm.phoneToSource
                    vmPhoneToSource = vm.phoneToSource;
                    // read vm.usernameToSource
                    vmUsernameToSource = vm.usernameToSource;
                    // read vm.onClickSignUpFbSubmit
                    vmOnClickSignUpFbSubmit = vm.onClickSignUpFbSubmit;
                    // read vm.usernameValidator
                    vmUsernameValidator = vm.usernameValidator;
                    // read vm.phoneValidator
                    vmPhoneValidator = vm.phoneValidator;
                    // read vm.emailToSource
                    vmEmailToSource = vm.emailToSource;
                    // read vm.emailValidator
                    vmEmailValidator = vm.emailValidator;
                    // read vm.onFocusCountryFlagFb
                    vmOnFocusCountryFlagFb = vm.onFocusCountryFlagFb;
                    // read vm.onClickCountryFlag
                    vmOnClickCountryFlag = vm.onClickCountryFlag;
                }

                // With a null validator, its requirements and hint stay null, and null is passed
                // to the matching input below.
                if (vmUsernameValidator != null) {
                    // read vm.usernameValidator.requirements
                    vmUsernameValidatorRequirements = vmUsernameValidator.getRequirements();
                    // read vm.usernameValidator.requirementsHint
                    vmUsernameValidatorRequirementsHint = vmUsernameValidator.getRequirementsHint();
                }

                if (vmPhoneValidator != null) {
                    // read vm.phoneValidator.requirements
                    vmPhoneValidatorRequirements = vmPhoneValidator.getRequirements();
                    // read vm.phoneValidator.requirementsHint
                    vmPhoneValidatorRequirementsHint = vmPhoneValidator.getRequirementsHint();
                }

                if (vmEmailValidator != null) {
                    // read vm.emailValidator.requirements
                    vmEmailValidatorRequirements = vmEmailValidator.getRequirements();
                    // read vm.emailValidator.requirementsHint
                    vmEmailValidatorRequirementsHint = vmEmailValidator.getRequirementsHint();
                }
            }
            if ((dirtyFlags & 0x85L) != 0) {
                if (vm != null) {
                    // read vm.signUpFunction
                    signUpFunction = vm.signUpFunction;
                }
                // The registration follows the model's current field object. If the model holds a
                // different ObservableField instance, slot 0 moves to it, and a null field leaves
                // slot 0 watching nothing.
                updateRegistration(0, signUpFunction);

                if (signUpFunction != null) {
                    // read vm.signUpFunction.get()
                    signUpFunctionField = signUpFunction.get();
                }
            }
            if ((dirtyFlags & 0x86L) != 0) {
                if (vm != null) {
                    // read vm.flagDrawable
                    flagDrawable = vm.flagDrawable;
                }
                updateRegistration(1, flagDrawable);

                if (flagDrawable != null) {
                    // read vm.flagDrawable.get()
                    vmFlagDrawableGet = flagDrawable.get();
                }
            }
            if ((dirtyFlags & 0x8cL) != 0) {
                if (vm != null) {
                    // read vm.phone
                    phone = vm.phone;
                }
                updateRegistration(3, phone);

                if (phone != null) {
                    // read vm.phone.get()
                    vmPhoneGet = phone.get();
                }

                // A null phone counts as not starting with '+'. For example, '+44 20' gives 8
                // (View.GONE) for the flag image, while '020' or null gives 0 (View.VISIBLE).
                if (vmPhoneGet != null) {
                    // read vm.phone.get().startsWith("+")
                    vmPhoneGetHasPlus = vmPhoneGet.startsWith("+");
                }
                if((dirtyFlags & 0x8cL) != 0) {
                    if(vmPhoneGetHasPlus) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }

                // read vm.phone.get().startsWith("+") ? View.GONE : View.VISIBLE
                vmPhoneStartsWithPlusVisibility = ((vmPhoneGetHasPlus) ? (8) : 0);
            }
            if ((dirtyFlags & 0x94L) != 0) {
                if (vm != null) {
                    // read vm.hasFacebookEmail
                    hasFacebookEmail = vm.hasFacebookEmail;
                }
                // Slot 4 follows the model's hasFacebookEmail field. With a null model or field
                // the value stays false and facebookEmailLayout is shown.
                updateRegistration(4, hasFacebookEmail);

                if (hasFacebookEmail != null) {
                    // read vm.hasFacebookEmail.get()
                    vmHasFacebookEmail = hasFacebookEmail.get();
                }
                if((dirtyFlags & 0x94L) != 0) {
                    if(vmHasFacebookEmail) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }

                // read vm.hasFacebookEmail.get() ? View.GONE : View.VISIBLE
                vmHasFacebookEmailVisibility = ((vmHasFacebookEmail) ? (8) : 0);
            }
            if ((dirtyFlags & 0xa4L) != 0) {
                if (vm != null) {
                    // read vm.username
                    username = vm.username;
                }
                // Slot 5 follows vm.username. A null model or field passes null text to
                // usernameInput.
                updateRegistration(5, username);

                if (username != null) {
                    // read vm.username.get()
                    vmUsernameGet = username.get();
                }
            }
            if ((dirtyFlags & 0xc4L) != 0) {
                if (vm != null) {
                    // read vm.email
                    email = vm.email;
                }
                // Slot 6 follows vm.email, with the same null handling as username.
                updateRegistration(6, email);

                if (email != null) {
                    // read vm.email.get()
                    vmEmailGet = email.get();
                }
            }
        }
        // View updates run only after all reads. Each uses the same mask as its read block, so a
        // view is touched only when one of its inputs or the model changed.
        if ((dirtyFlags & 0x85L) != 0) {
            this.signUpForm.setSubmissionFunction(signUpFunctionField);
        }
        // With a null view model, every setter in this block receives null.
        if ((dirtyFlags & 0x84L) != 0) {
            this.signUpForm.setOnClickSubmit(vmOnClickSignUpFbSubmit);
            this.signUpForm.setOnAlertValidation(vmOnSignUpFbAlertValidation);
            this.emailInput.setWheelie(vmEmailValidator);
            this.emailInput.setRequirements(vmEmailValidatorRequirements);
            this.emailInput.setFocusedHint(vmEmailValidatorRequirementsHint);
            Text.setTextToSource(this.emailInput, vmEmailToSource);
            this.usernameInput.setWheelie(vmUsernameValidator);
            this.usernameInput.setRequirements(vmUsernameValidatorRequirements);
            this.usernameInput.setFocusedHint(vmUsernameValidatorRequirementsHint);
            Text.setTextToSource(this.usernameInput, vmUsernameToSource);
            this.phoneInput.setWheelie(vmPhoneValidator);
            this.phoneInput.setRequirements(vmPhoneValidatorRequirements);
            this.phoneInput.setFocusedHint(vmPhoneValidatorRequirementsHint);
            Text.setTextToSource(this.phoneInput, vmPhoneToSource);
            this.flagImage.setOnFocusChangeListener(vmOnFocusCountryFlagFb);
            this.flagImage.setOnClickListener(vmOnClickCountryFlag);
        }
        if ((dirtyFlags & 0x94L) != 0) {
            this.facebookEmailLayout.setVisibility(vmHasFacebookEmailVisibility);
        }
        if ((dirtyFlags & 0xc4L) != 0) {
            // Email, username and phone text each refresh on their own bit (0x40, 0x20, 0x08), on
            // a model change or on a full refresh.
            this.emailInput.setTextString(vmEmailGet);
        }
        if ((dirtyFlags & 0xa4L) != 0) {
            this.usernameInput.setTextString(vmUsernameGet);
        }
        // The accepted character set is a constant, so it is applied only on a full refresh (bit
        // 0x80), not when the view model changes.
        if ((dirtyFlags & 0x80L) != 0) {
            this.phoneInput.setAcceptedCharacters("+0123456789()- ");
        }
        // Phone text and flag visibility share bit 0x8, because both are derived from vm.phone.
        if ((dirtyFlags & 0x8cL) != 0) {
            this.phoneInput.setTextString(vmPhoneGet);
            this.flagImage.setVisibility(vmPhoneStartsWithPlusVisibility);
        }
        // flagImage receives a null drawable when the model or its flagDrawable field is null.
        if ((dirtyFlags & 0x86L) != 0) {
            this.flagImage.setImageDrawable(vmFlagDrawableGet);
        }
    }

    /**
     * Inflates layout_form_signup_fb through DataBindingUtil with the default binding component.
     */
    public static LayoutFormSignupFbBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutFormSignupFbBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (LayoutFormSignupFbBinding) DataBindingUtil.inflate(inflater, R.layout.layout_form_signup_fb, root, attachToRoot, bindingComponent);
    }

    public static LayoutFormSignupFbBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutFormSignupFbBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, then binds the resulting root view.
        return bind(inflater.inflate(R.layout.layout_form_signup_fb, null, false), bindingComponent);
    }

    public static LayoutFormSignupFbBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutFormSignupFbBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root view tagged 'layout/layout_form_signup_fb_0' is accepted. Any other view,
        // including one without a tag, throws a RuntimeException naming its tag.
        if (!"layout/layout_form_signup_fb_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutFormSignupFbBinding(bindingComponent, view);
    }
}

/*
 * Binds a create-content top bar to a CreateElicitationViewModel by pushing the view model's
 * back-enabled flag, forward icon, forward-enabled flag and forward click listener into the bar.
 * Changes arrive in two ways: through setVm or setVariable, or as notifications from the three
 * observable fields and from the view model itself. Each source sets its own bit in mDirtyFlags
 * and asks for a rebind. executeBindings later copies and clears those bits under the object lock,
 * re-registers on whatever observables the current view model holds, and calls only the bar
 * setters whose inputs are dirty. The static inflate and bind methods build instances from the
 * create_elicitation_bar layout.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

public class CreateElicitationBarBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    /**
     * The layout's single bound view, taken from index 0 of the mapped bindings; its tag is
     * cleared once it has been found.
     */
    private final view.toolbar.CreateContentTopBar topBar;
    /**
     * Current view model, which may be null; in that case executeBindings passes false, 0 and a
     * null listener to the bar.
     */
    private viewmodel.CreateElicitationViewModel mVm;

    public CreateElicitationBarBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 4 is the number of observable slots used with updateRegistration and onFieldChange:
        // 0 is backEnabled, 1 is forwardIcon, 2 is forwardEnabled and 3 is the view model itself.
        super(bindingComponent, root, 4);
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.topBar = (view.toolbar.CreateContentTopBar) bindings[0];
        this.topBar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Bit 0x10 is the full-refresh bit and appears in every mask in executeBindings, so
        // assigning it alone makes all four bar setters run; assignment rather than OR is enough
        // because the narrower bits are covered by it.
        synchronized (this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 3 is known here; any other id returns false so the caller can tell the
        // variable was not taken.
        switch (variableId) {
            case 3 :
                setVm((viewmodel.CreateElicitationViewModel) variable);
                break;
            default :
                variableSet = false;
        }
        return variableSet;
    }

    public void setVm(viewmodel.CreateElicitationViewModel Vm) {
        // Registering in slot 3 moves the listener from the previous view model to the new one, so
        // later notifications reach onChangeVm; bit 0x8 then forces every value read from vm to be
        // refreshed.
        updateRegistration(3, Vm);
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        super.requestRebind();
    }
    public viewmodel.CreateElicitationViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration, and each handler reacts only to
        // fieldId 0 by marking one bit: backEnabled 0x1, forwardIcon 0x2, forwardEnabled 0x4, vm
        // 0x8. Returning true tells the base class a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeBackEnabled((android.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeForwardIcon((android.databinding.ObservableInt) object, fieldId);
            case 2 :
                return onChangeForwardEnabled((android.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeVm((viewmodel.CreateElicitationViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBackEnabled(android.databinding.ObservableBoolean BackEnabled, int fieldId) {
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
    private boolean onChangeForwardIcon(android.databinding.ObservableInt ForwardIcon, int fieldId) {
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
    private boolean onChangeForwardEnabled(android.databinding.ObservableBoolean ForwardEnabled, int fieldId) {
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
    private boolean onChangeVm(viewmodel.CreateElicitationViewModel Vm, int fieldId) {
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
        long dirtyFlags = 0;
        int vmForwardIcon = 0;
        boolean vmBackEnabled = false;
        boolean vmForwardEnabled = false;
        android.databinding.ObservableBoolean vmBackEnabled1 = null;
        android.databinding.ObservableInt vmForwardIcon1 = null;
        android.databinding.ObservableBoolean vmForwardEnabled1 = null;
        android.view.View.OnClickListener vmOnClickForward = null;

        // Copying and zeroing under the lock means bits set by another thread while this pass runs
        // stay for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        viewmodel.CreateElicitationViewModel vm = mVm;
        // 0x1f is the union of all five bits, so nothing is read when no bit is set.
        if ((dirtyFlags & 0x1fL) != 0) {
            // Re-registering vm keeps slot 3 attached to the current object.
            updateRegistration(3, vm);


            // Each block masks its own bit together with 0x10 | 0x8. For example, after only
            // backEnabled changes, dirtyFlags is 0x1: 0x19 matches, but 0x18, 0x1a and 0x1c do
            // not, so only setBackEnabled runs below.
            if ((dirtyFlags & 0x18L) != 0) {


                    if (vm != null) {
                        // read vm.onClickForward
                        vmOnClickForward = vm.onClickForward;
                    }
            }
            if ((dirtyFlags & 0x19L) != 0) {


                    if (vm != null) {
                        // read vm.backEnabled
                        vmBackEnabled1 = vm.backEnabled;
                    }
                    // Registration moves to whichever ObservableBoolean vm now holds, or to null
                    // when vm or its field is null, so later set calls on that field reach
                    // onChangeBackEnabled.
                    updateRegistration(0, vmBackEnabled1);


                    if (vmBackEnabled1 != null) {
                        // read vm.backEnabled.get()
                        vmBackEnabled = vmBackEnabled1.get();
                    }
            }
            if ((dirtyFlags & 0x1aL) != 0) {


                    if (vm != null) {
                        // read vm.forwardIcon
                        vmForwardIcon1 = vm.forwardIcon;
                    }
                    updateRegistration(1, vmForwardIcon1);


                    if (vmForwardIcon1 != null) {
                        // read vm.forwardIcon.get()
                        vmForwardIcon = vmForwardIcon1.get();
                    }
            }
            if ((dirtyFlags & 0x1cL) != 0) {


                    if (vm != null) {
                        // read vm.forwardEnabled
                        vmForwardEnabled1 = vm.forwardEnabled;
                    }
                    updateRegistration(2, vmForwardEnabled1);


                    if (vmForwardEnabled1 != null) {
                        // read vm.forwardEnabled.get()
                        vmForwardEnabled = vmForwardEnabled1.get();
                    }
            }
        }
        // The setter checks reuse the read masks, so a bar property is only touched when its
        // inputs were read in this pass.
        if ((dirtyFlags & 0x1aL) != 0) {

            this.topBar.setForwardIcon(vmForwardIcon);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            this.topBar.setForwardEnabled(vmForwardEnabled);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            this.topBar.setBackEnabled(vmBackEnabled);
        }
        if ((dirtyFlags & 0x18L) != 0) {

            this.topBar.setOnClickForward(vmOnClickForward);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * Overloads without a component use the default DataBindingComponent; the ones without a
     * parent inflate the layout detached and go through bind.
     */
    public static CreateElicitationBarBinding inflate(LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static CreateElicitationBarBinding inflate(LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<CreateElicitationBarBinding>inflate(inflater, com.evdevo.dumbstruck.R.layout.create_elicitation_bar, root, attachToRoot, bindingComponent);
    }
    public static CreateElicitationBarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static CreateElicitationBarBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.evdevo.dumbstruck.R.layout.create_elicitation_bar, null, false), bindingComponent);
    }
    public static CreateElicitationBarBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static CreateElicitationBarBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not this layout's root tag, which means it was not
        // inflated from create_elicitation_bar.
        if (!"layout/create_elicitation_bar_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CreateElicitationBarBinding(bindingComponent, view);
    }
}

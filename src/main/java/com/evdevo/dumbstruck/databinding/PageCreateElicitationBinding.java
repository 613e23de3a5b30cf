/*
 * Connects a CreateElicitationViewModel to the CreateElicitationPage at the root of the
 * page_create_elicitation layout, pushing the model's busy flag, current child index and
 * currentChildToSource onto that page. Setting the vm, or a change reported by its isBusy or
 * currentChild observables, sets a bit in mDirtyFlags and asks for a rebind. executeBindings later
 * takes and clears those bits and updates only the view properties whose inputs changed. The
 * static inflate and bind methods build an instance from the layout or from a view that is already
 * inflated.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import binding.PropertyToIntField;

import com.evdevo.dumbstruck.R;

import page.CreateElicitationPage;

import view.page.MultiPageView;

import viewmodel.CreateElicitationViewModel;

public class PageCreateElicitationBinding extends ViewDataBinding {

    /**
     * Both are null because the layout has no included layouts and no views addressed by id beyond
     * the root.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    // views
    private final CreateElicitationPage mboundView0;
    // variables
    private CreateElicitationViewModel mVm;

    public PageCreateElicitationBinding(DataBindingComponent bindingComponent, View root) {
        // The 3 is the number of observable slots this binding can listen to; slots 0, 1 and 2 are
        // isBusy, vm and currentChild, matching the cases in onFieldChange.
        super(bindingComponent, root, 3);
        // The 1 is the count of views to map, so bindings[0] is the root page itself.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.mboundView0 = (CreateElicitationPage) bindings[0];
        // Clears the layout tag that mapBindings used to find the view, so later tag checks do not
        // see it as an unbound layout.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial value of mDirtyFlags with the single full-refresh bit, so
        // the first executeBindings pushes every value.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x8 alone is enough, because each mask tested in executeBindings (0xb, 0xa,
                // 0xe, 0xf) includes it.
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
        // Returns false for any id other than 3, the vm variable, so callers can tell that the
        // variable is not part of this layout.
        boolean variableSet = true;
        switch(variableId) {
            // vm
            case 3 :
                setVm((CreateElicitationViewModel) variable);
                break;
            default:
                variableSet = false;
        }
            return variableSet;
    }

    public void setVm(CreateElicitationViewModel Vm) {
        // Registering in slot 1 makes property changes on the vm object itself arrive in
        // onFieldChange; passing null removes the old listener.
        updateRegistration(1, Vm);
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }
    public CreateElicitationViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeIsBusyVm((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeVm((CreateElicitationViewModel) object, fieldId);
            case 2 :
                return onChangeCurrentChild((ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIsBusyVm(ObservableBoolean IsBusyVm, int fieldId) {
        switch (fieldId) {
            // any property changed
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeVm(CreateElicitationViewModel Vm, int fieldId) {
        switch (fieldId) {
            // any property changed
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeCurrentChild(ObservableInt CurrentChildVm, int fieldId) {
        switch (fieldId) {
            // any property changed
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
        // The flags are copied and zeroed under the lock, so a change that arrives while bindings
        // run sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean IsBusyVmGet = false;
        ObservableBoolean IsBusyVm = null;
        int CurrentChildVmGet = 0;
        PropertyToIntField VmCurrentChildToSource = null;
        ObservableInt CurrentChildVm = null;
        CreateElicitationViewModel Vm = mVm;

        if ((dirtyFlags & 0xfL) != 0) {
                // The registration is renewed on every pass, so the listener always follows the
                // current mVm even if it was swapped.
                updateRegistration(1, Vm);



                // The mask 0xb covers isBusy, vm and full refresh. For example, if only
                // currentChild changed, the flags are 0x4, 0x4 & 0xb is 0, and the busy state is
                // not read again.
                if ((dirtyFlags & 0xbL) != 0) {

                        if (Vm  != null) {
                            IsBusyVm = Vm.isBusy;
                        }
                        // isBusy is looked up again from the vm each time, so replacing the vm's
                        // field moves the listener to the new observable. With a null vm, null is
                        // registered and false is pushed.
                        updateRegistration(0, IsBusyVm);


                        if (IsBusyVm != null) {
                            IsBusyVmGet = IsBusyVm.get();
                        }
                }
                // currentChildToSource is a plain field rather than an observable, so it is
                // refreshed only when the vm itself changes or on a full refresh (mask 0xa).
                if ((dirtyFlags & 0xaL) != 0) {

                        if (Vm  != null) {
                            VmCurrentChildToSource = Vm.currentChildToSource;
                        }
                }
                // The mask 0xe covers vm, currentChild and full refresh. A null vm or a null
                // currentChild leaves the index at its default of 0.
                if ((dirtyFlags & 0xeL) != 0) {

                        if (Vm  != null) {
                            CurrentChildVm = Vm.currentChild;
                        }
                        updateRegistration(2, CurrentChildVm);


                        if (CurrentChildVm != null) {
                            CurrentChildVmGet = CurrentChildVm.get();
                        }
                }
        }
        // The view setters run after all values are read, each gated by the same mask that chose
        // whether its value was computed.
        if ((dirtyFlags & 0xeL) != 0) {

            this.mboundView0.setCurrentChild(CurrentChildVmGet);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            MultiPageView.setCurrentChildToSource(this.mboundView0, VmCurrentChildToSource);
        }
        if ((dirtyFlags & 0xbL) != 0) {

            this.mboundView0.setIsBusy(IsBusyVmGet);
        }
    }

    public static PageCreateElicitationBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static PageCreateElicitationBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (PageCreateElicitationBinding) DataBindingUtil.inflate(inflater, R.layout.page_create_elicitation, root, attachToRoot, bindingComponent);
    }
    public static PageCreateElicitationBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static PageCreateElicitationBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.page_create_elicitation, null, false), bindingComponent);
    }
    public static PageCreateElicitationBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static PageCreateElicitationBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry the tag that the layout inflater puts on it; a view from any other
        // layout fails here with a RuntimeException instead of a bad cast later.
        if (!"layout/page_create_elicitation_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageCreateElicitationBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.isBusy
        flag 1 (0x2L): vm
        flag 2 (0x4L): vm.currentChild
        flag 3 (0x8L): null
    flag mapping end*/
}

/*
 * Connects a ProfileViewModel to the page.ProfilePage at the root of the page_profile_core layout.
 * The model's title is pushed into setPageTitle and its busy state into setIsBusy. Three observed
 * slots (the title field, the busy flag and the model itself) each set one bit of mDirtyFlags
 * under the object lock and schedule a rebind. executeBindings later takes and clears those bits
 * in one step and re-reads only the values whose bits are set, so a title change never re-pushes
 * the busy state. invalidateAll sets the separate bit 0x8, which every mask includes, to force a
 * full refresh.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.evdevo.dumbstruck.R;

public class PageProfileCoreBinding extends ViewDataBinding {
    /**
     * Both are passed as null to mapBindings, so it looks up no included layouts and no views
     * found only by id.
     */
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * The root view cast to page.ProfilePage, and the only view this binding writes to.
     */
    private final page.ProfilePage mboundView0;
    // variables
    private viewmodel.ProfileViewModel mVm;

    public PageProfileCoreBinding(DataBindingComponent bindingComponent, View root) {
        // 3 is the number of observable slots: 0 for vm.title, 1 for vm.isBusy and 2 for vm,
        // matching the cases in onFieldChange.
        super(bindingComponent, root, 3);
        // Collects 1 bound view, and index 0 is the root, so the cast below throws
        // ClassCastException if the layout root is not a ProfilePage.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.mboundView0 = (page.ProfilePage) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first bind so the page gets values even before setVm is called; with no vm
        // it receives false and a null title.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x8 alone hits every mask in executeBindings (0xf, 0xe,
                // 0xd), so all values are re-read and both setters run.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, including a vm-only change that has not been executed
            // yet.
            return mDirtyFlags != 0;
        }
    }

    public boolean setVariable(int variableId, Object variable)  {
        // Any id other than 3 is ignored and reported as false; no flag is set and no rebind is
        // requested.
        boolean variableSet = true;
        // 3 is the generated id of the "vm" variable
        if (3 == variableId) {
            setVm((viewmodel.ProfileViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(viewmodel.ProfileViewModel Vm) {
        // Puts the new model in slot 2 before storing it, replacing whatever that slot observed,
        // so a whole-object change on it later sets 0x4 through onChangeVm.
        updateRegistration(2, Vm);
        this.mVm = Vm;
        synchronized(this) {
            // 0x4 lies in both 0xd and 0xe, so the next pass re-reads and re-registers the new
            // model's title and busy fields.
            mDirtyFlags |= 0x4L;
        }
        super.requestRebind();
    }
    public viewmodel.ProfileViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches on the slot the notifying object was registered in; the casts match what
        // setVm and executeBindings put in each slot, and unknown slots return false.
        switch (localFieldId) {
            case 0 :
                return onChangeTitleVm((android.databinding.ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeIsBusyVm((android.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeVm((viewmodel.ProfileViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTitleVm(android.databinding.ObservableField<String> TitleVm, int fieldId) {
        switch (fieldId) {
            // Only field id 0, a change of the whole observable, marks the title bit; any other id
            // returns false and causes no rebind.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeIsBusyVm(android.databinding.ObservableBoolean IsBusyVm, int fieldId) {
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
    private boolean onChangeVm(viewmodel.ProfileViewModel Vm, int fieldId) {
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
            // Reads and clears the flags in one locked step, so a change arriving while views are
            // updated sets a fresh bit and leads to another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.databinding.ObservableField<String> TitleVm = null;
        boolean IsBusyVmGet = false;
        android.databinding.ObservableBoolean IsBusyVm = null;
        java.lang.String TitleVmGet = null;
        viewmodel.ProfileViewModel Vm = mVm;

        if ((dirtyFlags & 0xfL) != 0) {
                updateRegistration(2, Vm);
        }
        // 0xe = isBusy 0x2 | vm 0x4 | refresh 0x8. Example: only the title changed, flags are 0x1,
        // 0x1 & 0xe = 0, so the busy state is neither re-read nor pushed.
        if ((dirtyFlags & 0xeL) != 0) {

                if (Vm != null) {
                    // read vm.isBusy
                    IsBusyVm = Vm.isBusy;
                }
                // Registered even when null, so slot 1 always tracks the current vm.isBusy; a null
                // vm or field leaves IsBusyVmGet false.
                updateRegistration(1, IsBusyVm);


                if (IsBusyVm != null) {
                    // read vm.isBusy.get()
                    IsBusyVmGet = IsBusyVm.get();
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {

                if (Vm != null) {
                    // read vm.title
                    TitleVm = Vm.title;
                }
                // Same pattern for the title: slot 0 follows the current vm.title, and a null vm
                // or field leaves TitleVmGet null.
                updateRegistration(0, TitleVm);


                if (TitleVm != null) {
                    // read vm.title.get()
                    TitleVmGet = TitleVm.get();
                }
        }
        // batch finished
        if ((dirtyFlags & 0xeL) != 0) {

            this.mboundView0.setIsBusy(IsBusyVmGet);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // Uses the same mask as the reading block, so the setter runs only when its value was
            // recomputed in this pass.
            this.mboundView0.setPageTitle(TitleVmGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.title
        flag 1 (0x2L): vm.isBusy
        flag 2 (0x4L): vm
        flag 3 (0x8L): null
      */
    public static PageProfileCoreBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PageProfileCoreBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (PageProfileCoreBinding)android.databinding.DataBindingUtil.<PageProfileCoreBinding>inflate(inflater, R.layout.page_profile_core, root, attachToRoot, bindingComponent);
    }
    public static PageProfileCoreBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PageProfileCoreBinding inflate(android.view.LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through bind, which checks the
        // root tag.
        return bind(inflater.inflate(R.layout.page_profile_core, null, false), bindingComponent);
    }
    public static PageProfileCoreBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PageProfileCoreBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        // A root without this layout's tag, including one with no tag at all, throws
        // RuntimeException instead of being bound.
        if (!"layout/page_profile_core_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageProfileCoreBinding(bindingComponent, view);
    }
}

/*
 * Connects a SearchViewModel to the page.SearchPage at the root of the page_search layout, where
 * the only bound value is the busy state pushed through setIsBusy. Two observed slots, the isBusy
 * flag and the model, each set one bit of mDirtyFlags, and invalidateAll sets 0x4 for a full
 * refresh. Because every bit leads to the same single setter, executeBindings uses one mask, 0x7,
 * for both reading and writing.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.evdevo.dumbstruck.R;

public class PageSearchBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final page.SearchPage mboundView0;
    // variables
    private viewmodel.SearchViewModel mVm;

    public PageSearchBinding(DataBindingComponent bindingComponent, View root) {
        // 2 observable slots: 0 for vm.isBusy and 1 for vm, matching the cases in onFieldChange.
        super(bindingComponent, root, 2);
        // Maps 1 view, the root; the cast throws ClassCastException if the layout root is not a
        // SearchPage.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.mboundView0 = (page.SearchPage) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first bind, so with no vm the page starts as not busy.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs; 0x4 lies in the mask 0x7, so the next pass re-reads and
                // re-pushes the busy state.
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

    public boolean setVariable(int variableId, Object variable)  {
        // Any id other than 3 is ignored and reported as false, with no flag set and no rebind.
        boolean variableSet = true;
        // 3 is the generated id of the "vm" variable
        if (3 == variableId) {
            setVm((viewmodel.SearchViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(viewmodel.SearchViewModel Vm) {
        // Puts the new model in slot 1 before storing it, so a whole-object change on it later
        // sets 0x2 through onChangeVm.
        updateRegistration(1, Vm);
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }
    public viewmodel.SearchViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeIsBusyVm((android.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeVm((viewmodel.SearchViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Only field id 0, a change of the whole ObservableBoolean, marks the bit; any other id
     * returns false and causes no rebind.
     */
    private boolean onChangeIsBusyVm(android.databinding.ObservableBoolean IsBusyVm, int fieldId) {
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
    private boolean onChangeVm(viewmodel.SearchViewModel Vm, int fieldId) {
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
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Reads and clears the flags in one locked step, so a change during the update sets a
            // fresh bit and leads to another pass.
            mDirtyFlags = 0;
        }
        boolean IsBusyVmGet = false;
        android.databinding.ObservableBoolean IsBusyVm = null;
        viewmodel.SearchViewModel Vm = mVm;

        // Any of the three bits re-reads everything. Example: isBusy toggles, onChangeIsBusyVm
        // sets 0x1, 0x1 & 0x7 is nonzero, so vm is re-registered in slot 1, isBusy is re-read and
        // setIsBusy receives the new value.
        if ((dirtyFlags & 0x7L) != 0) {
                updateRegistration(1, Vm);

                if (Vm != null) {
                    // read vm.isBusy
                    IsBusyVm = Vm.isBusy;
                }
                // Registered even when null, so slot 0 always tracks the current vm.isBusy; a null
                // vm or field leaves IsBusyVmGet false.
                updateRegistration(0, IsBusyVm);


                if (IsBusyVm != null) {
                    // read vm.isBusy.get()
                    IsBusyVmGet = IsBusyVm.get();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {

            this.mboundView0.setIsBusy(IsBusyVmGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.isBusy
        flag 1 (0x2L): vm
        flag 2 (0x4L): null
      */
    public static PageSearchBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PageSearchBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (PageSearchBinding)android.databinding.DataBindingUtil.<PageSearchBinding>inflate(inflater, R.layout.page_search, root, attachToRoot, bindingComponent);
    }
    public static PageSearchBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PageSearchBinding inflate(android.view.LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through bind and its tag check.
        return bind(inflater.inflate(R.layout.page_search, null, false), bindingComponent);
    }
    public static PageSearchBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PageSearchBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        // A root without this layout's tag, including one with no tag, throws RuntimeException
        // instead of being bound.
        if (!"layout/page_search_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageSearchBinding(bindingComponent, view);
    }
}

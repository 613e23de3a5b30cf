/*
 * Binds the layout_empty_search_contacts layout, whose only bound view is its
 * NestedScrollingCenteredLayout root, and shows no data from any variable. One observable slot is
 * reserved for a SearchContactsViewModel, and its change handler marks bit 0x1. executeBindings,
 * however, only consumes the dirty bits and updates no view. The static inflate and bind methods
 * build instances from the layout, and bind checks the root's tag first.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

public class LayoutEmptySearchContactsBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    private final view.NestedScrollingCenteredLayout centeredLayout;

    public LayoutEmptySearchContactsBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // One observable slot, number 0, which onFieldChange routes to onChangeVm.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        // Root at index 0; its tag is cleared once it has been found.
        this.centeredLayout = (view.NestedScrollingCenteredLayout) bindings[0];
        this.centeredLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // 0x2 marks a full refresh; since executeBindings writes nothing, the bits only
                // drive hasPendingBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true while any bit is set, that is, between a change or invalidateAll and the
        // next executeBindings.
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
        switch (variableId) {
            case 3 :
                // the layout does not use vm, so the value is accepted and ignored
                break;
            default :
                // Unknown variable ids return false.
                variableSet = false;
        }
        return variableSet;
    }

    public void setVm(viewmodel.SearchContactsViewModel Vm) {
    }
    public viewmodel.SearchContactsViewModel getVm() {
        return null;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A notification on slot 0 with fieldId 0 sets bit 0x1 and returns true; the rebind it
        // triggers then only clears the bits. Any other slot or field returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeVm((viewmodel.SearchContactsViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVm(viewmodel.SearchContactsViewModel Vm, int fieldId) {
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

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;

        // Clearing under the lock keeps hasPendingBindings consistent with this pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * Overloads without a component use the default DataBindingComponent; the ones without a
     * parent inflate the layout detached and go through bind.
     */
    public static LayoutEmptySearchContactsBinding inflate(LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LayoutEmptySearchContactsBinding inflate(LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<LayoutEmptySearchContactsBinding>inflate(inflater, com.evdevo.dumbstruck.R.layout.layout_empty_search_contacts, root, attachToRoot, bindingComponent);
    }
    public static LayoutEmptySearchContactsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LayoutEmptySearchContactsBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.evdevo.dumbstruck.R.layout.layout_empty_search_contacts, null, false), bindingComponent);
    }
    public static LayoutEmptySearchContactsBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LayoutEmptySearchContactsBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Throws a RuntimeException naming the actual tag when the view was not inflated from
        // layout_empty_search_contacts.
        if (!"layout/layout_empty_search_contacts_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutEmptySearchContactsBinding(bindingComponent, view);
    }
}

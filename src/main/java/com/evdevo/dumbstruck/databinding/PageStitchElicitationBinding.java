/*
 * Inflates or attaches to the page_stitch_elicitation layout, keeps the root page view private and
 * exposes its pageContent frame to callers. It runs a dirty-bit cycle: invalidateAll sets 0x2, a
 * whole-object notice on slot 0 sets 0x1, and executeBindings takes and clears the bits. The pass
 * writes no value to any view, so its only effect is to leave hasPendingBindings false afterward.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdevo.dumbstruck.R;

public class PageStitchElicitationBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only pageContent is found by layout id, in slot 1; slot 0 holds the root.
        sViewsWithIds.put(R.id.pageContent, 1);
    }
    // views
    private final page.StitchElicitationPage mboundView0;
    public final android.widget.FrameLayout pageContent;

    public PageStitchElicitationBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // One observer slot, numbered 0, which onFieldChange routes to onChangeVm.
        super(bindingComponent, root, 1);
        // Two views in total: the root at slot 0 and pageContent at slot 1.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (page.StitchElicitationPage) bindings[0];
        this.mboundView0.setTag(null);
        this.pageContent = (android.widget.FrameLayout) bindings[1];
        setRootTag(root);
        // Schedules a first pass right after the views are mapped.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites any earlier bits with the full-refresh bit 0x2.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until the first pass clears the flags.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            case 3 :
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setVm(viewmodel.StitchElicitationViewModel Vm) {
    }

    public viewmodel.StitchElicitationViewModel getVm() {
        return null;
    }

    /**
     * Slot 0 notices go to onChangeVm; a slot with no case returns false and so causes no rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeVm((viewmodel.StitchElicitationViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0 sets bit 0x1 and asks for a rebind; notices for any other field id are
     * ignored.
     */
    private boolean onChangeVm(viewmodel.StitchElicitationViewModel Vm, int fieldId) {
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
        // Snapshotting and resetting under the lock means a notice that lands during the pass sets
        // new bits and schedules another pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    /**
     * Uses DataBindingUtil with the default binding component and casts the result to this class.
     */
    public static PageStitchElicitationBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static PageStitchElicitationBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            android.databinding.DataBindingComponent bindingComponent) {
        return (PageStitchElicitationBinding) DataBindingUtil.inflate(inflater, R.layout.page_stitch_elicitation, root,
                attachToRoot, bindingComponent);
    }

    public static PageStitchElicitationBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent and attaches nothing, then binds the new root directly.
     */
    public static PageStitchElicitationBinding inflate(LayoutInflater inflater,
            android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.page_stitch_elicitation, null, false), bindingComponent);
    }

    public static PageStitchElicitationBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static PageStitchElicitationBinding bind(View view,
            android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any root whose tag does not match this layout by throwing, before the
        // constructor's casts could fail.
        if (!"layout/page_stitch_elicitation_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageStitchElicitationBinding(bindingComponent, view);
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

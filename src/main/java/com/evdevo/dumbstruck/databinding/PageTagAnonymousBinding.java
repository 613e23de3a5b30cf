/*
 * Inflates or attaches to the page_tag_anonymous layout and feeds a TagViewModel into its two
 * views: the root page gets the busy state and title, and the feed table gets a refresh handler
 * and a list of elicitations. Each watched source has its own observer slot and dirty bit: 0x1
 * isBusy, 0x2 refreshHandler, 0x4 pageTitle, 0x8 the elicitation list itself, 0x10 the field
 * holding that list, 0x20 the view model and 0x40 a full refresh. Setters and notices only set
 * bits. executeBindings clears them, re-reads just the values whose mask matches, re-registers
 * what it read and writes to the views. The list is watched at two levels, so both swapping it and
 * changing its contents reach the table.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdevo.dumbstruck.R;

public class PageTagAnonymousBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Both are null because only the two bound views are mapped; no view is looked up by id.
        sViewsWithIds = null;
    }
    // views
    private final page.TagPage mboundView0;
    private final table.FeedTable mboundView1;
    // variables
    private viewmodel.TagViewModel mVm;

    public PageTagAnonymousBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Six observer slots, 0 to 5, one per source listed in onFieldChange.
        super(bindingComponent, root, 6);
        // Two views: the TagPage root at slot 0 and the FeedTable at slot 1.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (page.TagPage) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (table.FeedTable) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 alone is enough for a full refresh because every read mask below (0x61,
                // 0x62, 0x64, 0x78) includes it.
                mDirtyFlags = 0x40L;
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
        boolean variableSet = true;
        switch (variableId) {
            // Id 3 is the vm variable; other ids return false and change nothing.
            case 3 :
                setVm((viewmodel.TagViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    /**
     * A null view model is accepted. The next pass then drops slots 0 to 4 and writes false busy
     * state, a null title, a null handler and null items.
     */
    public void setVm(viewmodel.TagViewModel Vm) {
        // Slot 5 watches the view model itself; a new object takes the observer over from the old
        // one.
        updateRegistration(5, Vm);
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        super.requestRebind();
    }

    public viewmodel.TagViewModel getVm() {
        return mVm;
    }

    /**
     * The slot number picks the handler; each handler sets one bit and returns true only for
     * fieldId 0.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeIsBusyVm((android.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeRefreshHandl((android.databinding.ObservableField<table.RefreshHandler>) object, fieldId);
            case 2 :
                return onChangePageTitleVm((android.databinding.ObservableField<String>) object, fieldId);
            case 3 :
                return onChangeElicitations((list.PageableList<model.dumbstruck.Elicitation>) object, fieldId);
            case 4 :
                return onChangeElicitations1((android.databinding.ObservableField<list.PageableList<model.dumbstruck.Elicitation>>) object, fieldId);
            case 5 :
                return onChangeVm((viewmodel.TagViewModel) object, fieldId);
        }
        return false;
    }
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
    private boolean onChangeRefreshHandl(android.databinding.ObservableField<table.RefreshHandler> RefreshHandl, int fieldId) {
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
    private boolean onChangePageTitleVm(android.databinding.ObservableField<String> PageTitleVm, int fieldId) {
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
     * Fires when the list registered in slot 3 reports a change, so the table is handed its items
     * again even though the list object is the same.
     */
    private boolean onChangeElicitations(list.PageableList<model.dumbstruck.Elicitation> Elicitations, int fieldId) {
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
    /**
     * Fires when the field holding the list gets a new list; bit 0x10 makes the next pass fetch
     * that list and move slot 3 onto it.
     */
    private boolean onChangeElicitations1(android.databinding.ObservableField<list.PageableList<model.dumbstruck.Elicitation>> Elicitations1, int fieldId) {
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
    /**
     * Only a whole-object notice (fieldId 0) sets 0x20, which re-reads all four values;
     * single-property notices are ignored.
     */
    private boolean onChangeVm(viewmodel.TagViewModel Vm, int fieldId) {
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

    /**
     * Example: putting a new list into vm.elicitations sets 0x10. Since 0x10 & 0x78 is nonzero,
     * the list is re-read and passed to setItems. Since 0x10 & 0x61, 0x62 and 0x64 are all zero,
     * the busy state, handler and title are left alone.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshotting and clearing under the lock means a notice arriving mid-pass sets fresh
        // bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean vmIsBusyGet = false;
        android.databinding.ObservableBoolean vmIsBusy = null;
        android.databinding.ObservableField<table.RefreshHandler> vmRefreshHandl = null;
        android.databinding.ObservableField<String> vmPageTitle = null;
        viewmodel.TagViewModel Vm = mVm;
        table.RefreshHandler vmRefreshHandlGet = null;
        java.lang.String vmPageTitleGet = null;
        list.PageableList<model.dumbstruck.Elicitation> vmElicitations = null;
        android.databinding.ObservableField<list.PageableList<model.dumbstruck.Elicitation>> vmElicitations1 = null;

        if ((dirtyFlags & 0x7fL) != 0) {
            // Keeps slot 5 on the current mVm on every pass.
            updateRegistration(5, Vm);

            if ((dirtyFlags & 0x61L) != 0) {
                if (Vm != null) {
                    // read vm.isBusy
                    vmIsBusy = Vm.isBusy;
                }
                // Registering even a null value releases the observer held on a previous isBusy
                // object.
                updateRegistration(0, vmIsBusy);

                if (vmIsBusy != null) {
                    // read vm.isBusy.get()
                    vmIsBusyGet = vmIsBusy.get();
                }
            }
            if ((dirtyFlags & 0x62L) != 0) {

                    if (Vm != null) {
                        // read vm.refreshHandler
                        vmRefreshHandl = Vm.refreshHandler;
                    }
                    updateRegistration(1, vmRefreshHandl);


                    if (vmRefreshHandl != null) {
                        // read vm.refreshHandler.get()
                        vmRefreshHandlGet = vmRefreshHandl.get();
                    }
            }
            if ((dirtyFlags & 0x64L) != 0) {

                    if (Vm != null) {
                        // read vm.pageTitle
                        vmPageTitle = Vm.pageTitle;
                    }
                    updateRegistration(2, vmPageTitle);


                    if (vmPageTitle != null) {
                        // read vm.pageTitle.get()
                        vmPageTitleGet = vmPageTitle.get();
                    }
            }
            if ((dirtyFlags & 0x78L) != 0) {

                    if (Vm != null) {
                        // read vm.elicitations
                        vmElicitations1 = Vm.elicitations;
                    }
                    // Slot 4 watches the field that holds the list, so assigning a new list to it
                    // is noticed.
                    updateRegistration(4, vmElicitations1);


                    if (vmElicitations1 != null) {
                        // read vm.elicitations.get()
                        vmElicitations = vmElicitations1.get();
                    }

                    // Slot 3 then moves to the list the field now holds, dropping the old list;
                    // without this, edits to the new list would not reach the table.
                    updateRegistration(3, vmElicitations);
            }
        }
        // Writes follow all reads and use the same masks, so each view setter receives only values
        // fetched in this pass.
        if ((dirtyFlags & 0x61L) != 0) {
            this.mboundView0.setIsBusy(vmIsBusyGet);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            this.mboundView0.setPageTitle(vmPageTitleGet);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            this.mboundView1.setRefreshHandler(vmRefreshHandlGet);
        }
        if ((dirtyFlags & 0x78L) != 0) {
            // setItems receives null when the view model or its elicitations field is absent.
            this.mboundView1.setItems(vmElicitations);
        }
    }

    public static PageTagAnonymousBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static PageTagAnonymousBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            android.databinding.DataBindingComponent bindingComponent) {
        return (PageTagAnonymousBinding) DataBindingUtil.inflate(inflater, R.layout.page_tag_anonymous, root,
                attachToRoot, bindingComponent);
    }

    public static PageTagAnonymousBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static PageTagAnonymousBinding inflate(LayoutInflater inflater,
            android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent, then binds the detached root.
        return bind(inflater.inflate(R.layout.page_tag_anonymous, null, false), bindingComponent);
    }

    public static PageTagAnonymousBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Throws if the root's tag is not this layout's, so a view from another layout is rejected
     * before the casts.
     */
    public static PageTagAnonymousBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/page_tag_anonymous_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageTagAnonymousBinding(bindingComponent, view);
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

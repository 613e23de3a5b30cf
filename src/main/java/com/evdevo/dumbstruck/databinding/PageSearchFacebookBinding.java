/*
 * Binds a SearchFacebookViewModel to a page view and a user following-toggle table in the
 * page_search_facebook layout. Bits 0x1 to 0x10 of mDirtyFlags mark changes to vm.users, to the
 * PageableList held in it, to isBusy, to refreshHandler and to the view model itself. Bit 0x20
 * forces a full refresh. Each reported change, and each call to setVm, sets its bit and requests a
 * rebind. executeBindings snapshots and clears the bits, re-reads only what they cover and pushes
 * the results to the page and the table, with all flag access under a lock on the binding.
 */
package com.evdevo.dumbstruck.databinding;

public class PageSearchFacebookBinding extends android.databinding.ViewDataBinding {

    /**
     * Both are null because the layout has no included layouts and no views found only by id.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    private final page.SearchFacebookPage searchFacebookPage;
    private final table.UserFollowingToggleTable followingToggleTable;
    // variables
    private viewmodel.SearchFacebookViewModel mVm;

    public PageSearchFacebookBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        // Five observer slots, ids 0 to 4. Slot 1 watches the list held in vm.users rather than a
        // field of the model.
        super(bindingComponent, root, 5);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.searchFacebookPage = (page.SearchFacebookPage) bindings[0];
        this.searchFacebookPage.setTag(null);
        this.followingToggleTable = (table.UserFollowingToggleTable) bindings[1];
        this.followingToggleTable.setTag(null);
        setRootTag(root);
        // Starts from the full-refresh bit so the first pass reads everything.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x20 alone suffices because the masks 0x33, 0x34 and 0x38 all include
                // it.
                mDirtyFlags = 0x20L;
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
            // Only variable id 3 is accepted, and it goes to setVm. Other ids return false, and a
            // value of the wrong type fails the cast.
            case 3 :
                setVm((viewmodel.SearchFacebookViewModel) variable);
                break;
            default :
                variableSet = false;
                break;
        }
            return variableSet;
    }

    public void setVm(viewmodel.SearchFacebookViewModel Vm) {
        // The model uses observer slot 4 even though its variable id is 3. The two are separate
        // numberings, and slots 0 to 3 are taken by its fields and the list.
        updateRegistration(4, Vm);
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        super.requestRebind();
    }
    public viewmodel.SearchFacebookViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration. A true result marks the binding
        // dirty and schedules a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeUsersVm((android.databinding.ObservableField<list.PageableList<model.dumbstruck.User>>) object, fieldId);
            case 1 :
                // Slot 1 receives events from the PageableList object itself. A change reported
                // inside the list, not only a new list set into vm.users, therefore leads to
                // setItems again.
                return onChangeUsersVm1((list.PageableList<model.dumbstruck.User>) object, fieldId);
            case 2 :
                return onChangeIsBusyVm((android.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeRefreshHandl((android.databinding.ObservableField<table.RefreshHandler>) object, fieldId);
            case 4 :
                return onChangeVm((viewmodel.SearchFacebookViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeUsersVm(android.databinding.ObservableField<list.PageableList<model.dumbstruck.User>> UsersVm, int fieldId) {
        // Only fieldId 0 sets a bit here and in the handlers below, and other ids return false
        // with no rebind.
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
    private boolean onChangeUsersVm1(list.PageableList<model.dumbstruck.User> UsersVm1, int fieldId) {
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
    private boolean onChangeIsBusyVm(android.databinding.ObservableBoolean IsBusyVm, int fieldId) {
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
    private boolean onChangeRefreshHandl(android.databinding.ObservableField<table.RefreshHandler> RefreshHandlerVm, int fieldId) {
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
    private boolean onChangeVm(viewmodel.SearchFacebookViewModel Vm, int fieldId) {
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

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under one lock means a change reported while this pass runs
            // sets a fresh bit and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        list.PageableList<model.dumbstruck.User> usersVmGet = null;
        table.RefreshHandler refreshHandlGet = null;
        viewmodel.SearchFacebookViewModel vm = mVm;
        android.databinding.ObservableBoolean isBusyVm = null;
        android.databinding.ObservableField<list.PageableList<model.dumbstruck.User>> usersVm = null;
        android.databinding.ObservableField<table.RefreshHandler> refreshHandlVm = null;
        boolean isBusyVmGet = false;

        if ((dirtyFlags & 0x3fL) != 0) {
            // Re-registering slot 4 each pass keeps the listener on the current mVm.
            updateRegistration(4, vm);
            // 0x33 covers the field (0x1), the list (0x2), the model (0x10) and full refresh
            // (0x20). For example, if the list alone reports a change, dirtyFlags is 0x2 and 0x2 &
            // 0x33 is 0x2. The field is then re-read and the table gets setItems, while setIsBusy
            // and setRefreshHandler are skipped.
            if ((dirtyFlags & 0x33L) != 0) {

                if (vm != null) {
                    // read vm.users
                    usersVm = vm.users;
                }
                updateRegistration(0, usersVm);
                if (usersVm != null) {
                    // read vm.users.get()
                    usersVmGet = usersVm.get();
                }
                // The list is registered only after it is read. When vm.users holds a different
                // list, slot 1 moves to it, and a null list or null model clears the slot.
                updateRegistration(1, usersVmGet);
            }
            if ((dirtyFlags & 0x34L) != 0) {

                if (vm != null) {
                    // read vm.isBusy
                    isBusyVm = vm.isBusy;
                }
                // This registers even when null, dropping any listener from a previous model's
                // isBusy.
                updateRegistration(2, isBusyVm);
                if (isBusyVm != null) {
                    // read vm.isBusy.get()
                    isBusyVmGet = isBusyVm.get();
                }
            }
            if ((dirtyFlags & 0x38L) != 0) {

                if (vm != null) {
                    // read vm.refreshHandler
                    refreshHandlVm = vm.refreshHandler;
                }
                updateRegistration(3, refreshHandlVm);
                if (refreshHandlVm != null) {
                    // read vm.refreshHandler.get()
                    refreshHandlGet = refreshHandlVm.get();
                }
            }
        }
        // isBusyVmGet stays false when vm or its isBusy field is null, so the page receives false.
        if ((dirtyFlags & 0x34L) != 0) {

            this.searchFacebookPage.setIsBusy(isBusyVmGet);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            this.followingToggleTable.setRefreshHandler(refreshHandlGet);
        }
        // Runs for a change to either the field or the list. The table may get the same list
        // instance again, or null when vm or the field is null.
        if ((dirtyFlags & 0x33L) != 0) {

            this.followingToggleTable.setItems(usersVmGet);
        }
    }

    public static PageSearchFacebookBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static PageSearchFacebookBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (PageSearchFacebookBinding) android.databinding.DataBindingUtil.inflate(inflater, com.evdevo.dumbstruck.R.layout.page_search_facebook, root, attachToRoot, bindingComponent);
    }

    public static PageSearchFacebookBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static PageSearchFacebookBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and binds directly, so the view is not attached anywhere.
        return bind(inflater.inflate(com.evdevo.dumbstruck.R.layout.page_search_facebook, null, false), bindingComponent);
    }

    public static PageSearchFacebookBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static PageSearchFacebookBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a root tagged layout/page_search_facebook_0 is accepted, and any other tag, or
        // none, throws before construction.
        if (!"layout/page_search_facebook_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageSearchFacebookBinding(bindingComponent, view);
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /* flag mapping
        flag 0 (0x1L): users
        flag 1 (0x2L): users
        flag 2 (0x4L): isBusy
        flag 3 (0x8L): refreshHandler
        flag 4 (0x10L): vm
        flag 5 (0x20L): null
    flag mapping end*/
}

/*
 * Binds a SearchContactsViewModel to a page view and a sectioned following-toggle table in the
 * page_search_contacts layout. Setting the view model sets a bit in mDirtyFlags and requests a
 * rebind, and so does a change reported by the model or by its userSections, isBusy or
 * refreshHandler fields. executeBindings later snapshots and clears those bits, re-reads only the
 * fields they cover and pushes the values to the two views. Every read and write of mDirtyFlags
 * happens under a lock on the binding, so a bit set during a rebind is not lost.
 */
package com.evdevo.dumbstruck.databinding;

public class PageSearchContactsBinding extends android.databinding.ViewDataBinding {

    /**
     * Both are null because the layout has no included layouts and no views found only by id, so
     * mapBindings locates its two views from their binding tags alone.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    private final page.SearchContactsPage searchContactsPage;
    private final table.SectionedUserFollowingToggleTable followingToggleTable;
    // variables
    private viewmodel.SearchContactsViewModel mVm;

    public PageSearchContactsBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        // The 4 is the number of observer slots, one for each local field id 0 to 3 used by
        // updateRegistration and onFieldChange.
        super(bindingComponent, root, 4);
        // Index 0 holds the page and index 1 the table.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.searchContactsPage = (page.SearchContactsPage) bindings[0];
        this.searchContactsPage.setTag(null);
        this.followingToggleTable = (table.SectionedUserFollowingToggleTable) bindings[1];
        this.followingToggleTable.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Starts from the full-refresh bit so the first executeBindings reads every field.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs. Bit 0x10 alone is enough because each mask in
                // executeBindings (0x19, 0x1a, 0x1c) contains it, so all three reads and view
                // updates run.
                mDirtyFlags = 0x10L;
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
            // Only variable id 3 is accepted and it goes to setVm. Any other id returns false so
            // the caller knows this layout has no such variable, and a value of the wrong type
            // fails the cast.
            case 3 :
                setVm((viewmodel.SearchContactsViewModel) variable);
                break;
            default :
                variableSet = false;
                break;
        }
            return variableSet;
    }

    public void setVm(viewmodel.SearchContactsViewModel Vm) {
        // Slot 3 now listens to the new view model instead of the previous one. Bit 0x8 is in
        // every mask of executeBindings, so the next pass also moves slots 0 to 2 onto the new
        // model's fields.
        updateRegistration(3, Vm);
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        super.requestRebind();
    }
    public viewmodel.SearchContactsViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number passed to updateRegistration. Returning true marks the
        // binding dirty and leads to a rebind, while false ignores the event.
        switch (localFieldId) {
            case 0 :
                return onChangeUserSections((android.databinding.ObservableField<java.util.List<android.util.Pair<java.lang.String, list.PageableList<model.dumbstruck.User>>>>) object, fieldId);
            case 1 :
                return onChangeIsBusyVm((android.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeRefreshHandl((android.databinding.ObservableField<table.RefreshHandler>) object, fieldId);
            case 3 :
                return onChangeVm((viewmodel.SearchContactsViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeUserSections(android.databinding.ObservableField<java.util.List<android.util.Pair<java.lang.String, list.PageableList<model.dumbstruck.User>>>> UserSectionsVm, int fieldId) {
        // Only fieldId 0 sets a bit here and in the three handlers below, and any other id returns
        // false.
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
    private boolean onChangeRefreshHandl(android.databinding.ObservableField<table.RefreshHandler> RefreshHandlerVm, int fieldId) {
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
    private boolean onChangeVm(viewmodel.SearchContactsViewModel Vm, int fieldId) {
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
        synchronized(this) {
            // Flags are copied and cleared in one locked step. A change reported during this pass
            // therefore sets a fresh bit for another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.util.List<android.util.Pair<java.lang.String, list.PageableList<model.dumbstruck.User>>> userSectionsVmGet = null;
        boolean isBusyVmGet = false;
        table.RefreshHandler refreshHandlGet = null;
        viewmodel.SearchContactsViewModel vm = mVm;
        android.databinding.ObservableBoolean isBusyVm = null;
        android.databinding.ObservableField<java.util.List<android.util.Pair<java.lang.String, list.PageableList<model.dumbstruck.User>>>> userSectionsVm = null;
        android.databinding.ObservableField<table.RefreshHandler> refreshHandlVm = null;

        if ((dirtyFlags & 0x1fL) != 0) {
            // Re-registering slot 3 on each pass keeps the listener on whatever mVm holds now.
            updateRegistration(3, vm);
            // 0x19 is sections (0x1), view model (0x8) or full refresh (0x10). For example, if
            // only isBusy changed, dirtyFlags is 0x2 and 0x2 & 0x19 is 0, so this read and
            // setSectionedItems are skipped and only setIsBusy runs.
            if ((dirtyFlags & 0x19L) != 0) {

                if (vm != null) {
                    // read vm.userSections
                    userSectionsVm = vm.userSections;
                }
                // This registers even when the field is null, which drops any listener left on a
                // previous model's field, and the table then receives null sections.
                updateRegistration(0, userSectionsVm);
                if (userSectionsVm != null) {
                    // read vm.userSections.get()
                    userSectionsVmGet = userSectionsVm.get();
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {

                if (vm != null) {
                    // read vm.isBusy
                    isBusyVm = vm.isBusy;
                }
                updateRegistration(1, isBusyVm);
                if (isBusyVm != null) {
                    // read vm.isBusy.get()
                    isBusyVmGet = isBusyVm.get();
                }
            }
            if ((dirtyFlags & 0x1cL) != 0) {

                if (vm != null) {
                    // read vm.refreshHandler
                    refreshHandlVm = vm.refreshHandler;
                }
                updateRegistration(2, refreshHandlVm);
                if (refreshHandlVm != null) {
                    // read vm.refreshHandler.get()
                    refreshHandlGet = refreshHandlVm.get();
                }
            }
        }
        // Each view is updated under the same mask as its read, so a view is touched only when its
        // value was re-read, and it gets null or false when vm is null.
        if ((dirtyFlags & 0x1aL) != 0) {

            this.searchContactsPage.setIsBusy(isBusyVmGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            this.followingToggleTable.setRefreshHandler(refreshHandlGet);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            this.followingToggleTable.setSectionedItems(userSectionsVmGet);
        }
    }

    public static PageSearchContactsBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static PageSearchContactsBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (PageSearchContactsBinding) android.databinding.DataBindingUtil.inflate(inflater, com.evdevo.dumbstruck.R.layout.page_search_contacts, root, attachToRoot, bindingComponent);
    }

    public static PageSearchContactsBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static PageSearchContactsBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and binds the result directly, so the view is not attached to
        // any view group.
        return bind(inflater.inflate(com.evdevo.dumbstruck.R.layout.page_search_contacts, null, false), bindingComponent);
    }

    public static PageSearchContactsBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static PageSearchContactsBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root of this layout carries the tag layout/page_search_contacts_0. Any other view,
        // or one with no tag, throws before a binding is built.
        if (!"layout/page_search_contacts_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageSearchContactsBinding(bindingComponent, view);
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /* flag mapping
        flag 0 (0x1L): userSections
        flag 1 (0x2L): isBusy
        flag 2 (0x4L): refreshHandler
        flag 3 (0x8L): vm
        flag 4 (0x10L): null
    flag mapping end*/
}

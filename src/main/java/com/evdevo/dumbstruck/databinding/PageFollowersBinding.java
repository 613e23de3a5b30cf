/*
 * Connects the followers page layout to a FollowersViewModel, pushing its busy flag, refresh
 * handler and pageable user list into the page and its toggle table. Local field ids 0 to 4 watch
 * the users field, the list held in it, isBusy, refreshHandler and the view model itself. Each
 * notification sets one bit of mDirtyFlags and requests a rebind. executeBindings then takes and
 * clears the bits under the lock and re-reads only the matching values. The static inflate and
 * bind methods build instances after checking the root view's layout tag.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdevo.dumbstruck.R;

import list.PageableList;

import model.dumbstruck.User;

import page.FollowersPage;

import table.RefreshHandler;
import table.UserFollowingToggleTable;

import viewmodel.FollowersViewModel;

public class PageFollowersBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * Null because every mapped view is reached through a binding tag, with no id-only views.
     */
    private static final SparseIntArray viewsWithIds = null;
    private final FollowersPage followersPage;
    private final UserFollowingToggleTable userFollowingToggleTable;
    private FollowersViewModel vm;
    /**
     * Bits: 0x1 users field, 0x2 contents of the list held in users, 0x4 isBusy, 0x8
     * refreshHandler, 0x10 vm, 0x20 full invalidate.
     */
    private long mDirtyFlags = -1L;

    public PageFollowersBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 5);
        // Two slots: 0 is the page root and 1 the user table.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, includes, viewsWithIds);
        this.followersPage = (FollowersPage) bindings[0];
        this.followersPage.setTag(null);
        this.userFollowingToggleTable = (UserFollowingToggleTable) bindings[1];
        this.userFollowingToggleTable.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is part of every mask in executeBindings, so the next pass sets all three
                // values.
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
            // binding id of "vm"
            case 3 :
                setVm((FollowersViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
            }
        return variableSet;
    }

    public void setVm(FollowersViewModel vm) {
        // The view model sits in local slot 4 here, while the "vm" variable id checked in
        // setVariable is 3. The two numbering schemes are separate.
        updateRegistration(4, vm);
        this.vm = vm;
        synchronized(this) {
            // 0x10 is in every mask (0x33, 0x34, 0x38), so a new view model refreshes everything.
            mDirtyFlags |= 0x10L;
        }
        super.requestRebind();
    }

    public FollowersViewModel getVm() {
        return vm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeUsersVm((ObservableField<PageableList<User>>) object, fieldId);
            case 1 :
                // The PageableList itself is observed, so changes inside the list mark 0x2 even
                // when the users field still holds the same list.
                return onChangeUsersVm1((PageableList<User>) object, fieldId);
            case 2 :
                return onChangeIsBusyVm((ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeRefreshHandl((ObservableField<RefreshHandler>) object, fieldId);
            case 4 :
                return onChangeVm((FollowersViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, the whole-object notification, marks the value dirty. Other property ids
     * return false.
     */
    private boolean onChangeUsersVm(ObservableField<PageableList<User>> usersVm, int fieldId) {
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
    /**
     * Also only reacts to fieldId 0, the whole-object notification. Other ids from the list are
     * ignored.
     */
    private boolean onChangeUsersVm1(PageableList<User> usersVm, int fieldId) {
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
    private boolean onChangeIsBusyVm(ObservableBoolean isBusyVm, int fieldId) {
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
    private boolean onChangeRefreshHandl(ObservableField<RefreshHandler> refreshHandlerVm, int fieldId) {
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
    private boolean onChangeVm(FollowersViewModel vm, int fieldId) {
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
        PageableList<User> vmUsersGet = null;
        ObservableField<PageableList<User>> vmUsers = null;
        boolean vmIsBusyGet = false;
        FollowersViewModel vm = this.vm;
        ObservableField<RefreshHandler> vmRefreshHandler = null;
        RefreshHandler vmRefreshHandlerGet = null;
        ObservableBoolean vmIsBusy = null;

        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The bits are cleared under the lock. A change arriving during the pass sets new bits
            // for another rebind.
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x3fL) != 0) {
            updateRegistration(4, vm);
            // 0x33 covers a swapped users field (0x1), a changed list (0x2), a new view model or a
            // full invalidate. For example, a list notification alone gives 0x2 & 0x33 = 0x2, so
            // the list is re-read and handed to the table again.
            if ((dirtyFlags & 0x33L) != 0) {
                if (vm != null) {
                    // read vm.users
                    vmUsers = vm.users;
                }
                updateRegistration(0, vmUsers);
                if (vmUsers != null) {
                    // read vm.users.get()
                    vmUsersGet = vmUsers.get();
                }
                // Moves the list listener to whatever list the field now holds, or removes it when
                // the field or view model is null.
                updateRegistration(1, vmUsersGet);
            }
            if ((dirtyFlags & 0x34L) != 0) {
                if (vm != null) {
                    // read vm.isBusy
                    vmIsBusy = vm.isBusy;
                }
                updateRegistration(2, vmIsBusy);
                if (vmIsBusy != null) {
                    // read vm.isBusy.get()
                    vmIsBusyGet = vmIsBusy.get();
                }
            }
            // refreshHandler is observable, so replacing it (0x8) updates only the table's
            // handler.
            if ((dirtyFlags & 0x38L) != 0) {
                if (vm != null) {
                    // read vm.refreshHandler
                    vmRefreshHandler = vm.refreshHandler;
                }
                updateRegistration(3, vmRefreshHandler);
                if (vmRefreshHandler != null) {
                    // read vm.refreshHandler.get()
                    vmRefreshHandlerGet = vmRefreshHandler.get();
                }
            }
        }
        // With a null view model, busy becomes false and the table gets a null handler and null
        // items.
        if ((dirtyFlags & 0x34L) != 0) {
            this.followersPage.setIsBusy(vmIsBusyGet);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            // When both are dirty, the refresh handler is set on the table before its items.
            this.userFollowingToggleTable.setRefreshHandler(vmRefreshHandlerGet);
        }
        if ((dirtyFlags & 0x33L) != 0) {
            this.userFollowingToggleTable.setItems(vmUsersGet);
        }
    }

    public static PageFollowersBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static PageFollowersBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        return (PageFollowersBinding) DataBindingUtil.inflate(inflater, R.layout.page_followers, root, attachToRoot,
                bindingComponent);
    }

    public static PageFollowersBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static PageFollowersBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent and unattached, then relies on bind's tag check.
        return bind(inflater.inflate(R.layout.page_followers, null, false), bindingComponent);
    }

    public static PageFollowersBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static PageFollowersBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only the root of page_followers carries this tag. Any other view throws with the tag it
        // found.
        if (!"layout/page_followers_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageFollowersBinding(bindingComponent, view);
    }
}

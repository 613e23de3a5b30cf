/*
 * Keeps the views of the following page in step with a FollowingViewModel through the Android data
 * binding library. The view model and three of its observable members are each watched in one of
 * five listener slots, and a change in any of them sets a bit in mDirtyFlags and asks for a
 * rebind. executeBindings later takes and clears those bits, re-reads only the values whose bits
 * are set, and pushes them to the page (busy state) and to its table (users list and refresh
 * handler). The static inflate and bind methods build an instance from the page_following layout
 * or from a view already inflated with it.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.evdevo.dumbstruck.R;

public class PageFollowingBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    private viewmodel.FollowingViewModel mVm;
    private final page.FollowingPage mboundView0;
    private final table.UserFollowingToggleTable mboundView1;
    /**
     * Starts with every bit set, so the first pass treats all values as changed; invalidateAll in
     * the constructor replaces this with the single 0x20 bit, which every mask in executeBindings
     * also covers.
     */
    private long mDirtyFlags = -1L;

    public PageFollowingBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 5 is the number of listener slots used with updateRegistration below, ids 0 to 4.
        super(bindingComponent, root, 5);
        // Maps the two tagged views of the layout: index 0 is the root page and index 1 the table
        // inside it.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (page.FollowingPage) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (table.UserFollowingToggleTable) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, because bit 0x20 alone is enough: each group mask in
            // executeBindings (0x33, 0x34, 0x38) includes it, so the next pass re-reads and
            // re-pushes all three values.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including those left from the initial -1L, means executeBindings still
            // has work to do.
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
        
            // Variable id 3 is the vm variable; any other id returns false so the caller knows
            // nothing was set. A value that is not a FollowingViewModel makes the cast throw
            // ClassCastException.
            case 3 :
                setVm((viewmodel.FollowingViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setVm(viewmodel.FollowingViewModel Vm) {
        // Moves slot 4's listener onto the new view model (the library unregisters it for null)
        // before storing it, so notifications from the old one no longer reach this binding.
        updateRegistration(4, Vm);
        this.mVm = Vm;
        synchronized(this) {
            // Bit 0x10 is in every group mask, so a new view model refreshes all bound values.
            mDirtyFlags |= 0x10L;
        }
        super.requestRebind();
    }

    public viewmodel.FollowingViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The slot id given to updateRegistration decides which handler runs; each handler sets
        // its own bit from the flag mapping and returns true only for fieldId 0, so notifications
        // for any other property id leave the flags alone and return false.
        switch (localFieldId) {
            case 0 :
                return onChangeUsersVm((android.databinding.ObservableField<list.PageableList<model.dumbstruck.User>>) object, fieldId);
            case 1 :
                return onChangeUsers((list.PageableList<model.dumbstruck.User>) object, fieldId);
            case 2 :
                return onChangeIsBusyVm((android.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeRefreshHandl((android.databinding.ObservableField<table.RefreshHandler>) object, fieldId);
            case 4 :
                return onChangeVm((viewmodel.FollowingViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeUsersVm(android.databinding.ObservableField<list.PageableList<model.dumbstruck.User>> UsersVm, int fieldId) {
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
    private boolean onChangeUsers(list.PageableList<model.dumbstruck.User> Users, int fieldId) {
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
    private boolean onChangeRefreshHandl(android.databinding.ObservableField<table.RefreshHandler> RefreshHandl, int fieldId) {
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
    private boolean onChangeVm(viewmodel.FollowingViewModel Vm, int fieldId) {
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
            // Copying and zeroing under the lock means a change arriving while views are being set
            // lands in mDirtyFlags as a new bit and is handled on the next pass rather than lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isBusyVmIsBusyGet = false;
        list.PageableList<model.dumbstruck.User> usersVmUsersGet = null;
        android.databinding.ObservableField<list.PageableList<model.dumbstruck.User>> usersVm = null;
        android.databinding.ObservableBoolean isBusyVm = null;
        android.databinding.ObservableField<table.RefreshHandler> refreshHandlerVm = null;
        viewmodel.FollowingViewModel vm = mVm;
        table.RefreshHandler refreshHandlerVmGet = null;

        // 0x3f covers all six bits; the nested masks then pick the groups to re-read. Example:
        // only isBusy changed, so dirtyFlags is 0x4 and only the 0x34 group runs; the users list
        // and refresh handler are neither read nor pushed.
        if ((dirtyFlags & 0x3fL) != 0) {
            // Re-registers slot 4 on the current vm so the listener follows mVm even when another
            // bit triggered this pass.
            updateRegistration(4, vm);

            // 0x33 joins vm.users (0x1), its list (0x2), vm (0x10) and the invalidate bit (0x20):
            // the list is re-read when the field is replaced or when the list itself reports a
            // change.
            if ((dirtyFlags & 0x33L) != 0) {
                if (vm != null) {
                    // read vm.users
                    usersVm = vm.users;
                }
                // Registering even when usersVm is null keeps slot 0 tied to the current field;
                // with no vm, null items reach the table.
                updateRegistration(0, usersVm);
                if (usersVm != null) {
                    // read vm.users.get()
                    usersVmUsersGet = usersVm.get();
                }
                // Slot 1 watches the list object itself, so a change signalled by the list sets
                // bit 0x2 and re-pushes the same list to the table.
                updateRegistration(1, usersVmUsersGet);
            }

            if ((dirtyFlags & 0x34L) != 0) {
                if (vm != null) {
                    // read vm.isBusy
                    isBusyVm = vm.isBusy;
                }
                updateRegistration(2, isBusyVm);
                // With a null vm or isBusy field, isBusyVmIsBusyGet stays false and the page is
                // shown as not busy.
                if (isBusyVm != null) {
                    // read vm.isBusy.get()
                    isBusyVmIsBusyGet = isBusyVm.get();
                }
            }

            if ((dirtyFlags & 0x38L) != 0) {
                if (vm != null) {
                    // read vm.refreshHandler
                    refreshHandlerVm = vm.refreshHandler;
                }
                updateRegistration(3, refreshHandlerVm);
                if (refreshHandlerVm != null) {
                    // read vm.refreshHandler.get()
                    refreshHandlerVmGet = refreshHandlerVm.get();
                }
            }
        }

        // View setters run after all reads and use the same masks, so each view is updated only
        // for groups whose bits were set in this pass.
        if ((dirtyFlags & 0x34L) != 0) {
            this.mboundView0.setIsBusy(isBusyVmIsBusyGet);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            this.mboundView1.setRefreshHandler(refreshHandlerVmGet);
        }
        if ((dirtyFlags & 0x33L) != 0) {
            this.mboundView1.setItems(usersVmUsersGet);
        }
    }

    public static PageFollowingBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static PageFollowingBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates page_following into the given parent, attaching it only if asked;
        // DataBindingUtil creates the binding for that layout.
        return (PageFollowingBinding)android.databinding.DataBindingUtil.<PageFollowingBinding>inflate(inflater, R.layout.page_following, root, attachToRoot, bindingComponent);
    }

    public static PageFollowingBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static PageFollowingBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and unattached, then hands the root to bind for the tag check.
        return bind(inflater.inflate(R.layout.page_following, null, false), bindingComponent);
    }

    public static PageFollowingBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static PageFollowingBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry the tag the layout assigns for page_following; any other view,
        // including one with a null tag, throws before a binding is made.
        if (!"layout/page_following_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageFollowingBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): vm.users
        flag 1 (0x2L): vm.users.get()
        flag 2 (0x4L): vm.isBusy
        flag 3 (0x8L): vm.refreshHandler
        flag 4 (0x10L): vm
        flag 5 (0x20L): null
    flag mapping end*/
}

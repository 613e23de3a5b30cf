/*
 * Binds the conversations page layout to a ConversationsViewModel. The busy flag drives the page
 * root, the refresh handler and conversation list drive the table, and the model's click listener
 * goes to the floating action button. Each observable the model exposes has a registration slot
 * and a dirty bit. Change callbacks and setVm only set bits and request a rebind, while
 * executeBindings takes and clears those bits and updates just the views whose masks match. The
 * static inflate and bind methods build instances, and bind rejects views that lack this layout's
 * tag.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.util.SparseIntArray;
import android.view.View;

import page.ConversationsPage;

import table.ConversationTable;

public class PageConversationsBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    public final FloatingActionButton fab;
    private final ConversationsPage boundView0;
    /**
     * The table receives both the refresh handler and the item list, under separate masks so that
     * one can change without resetting the other.
     */
    private final ConversationTable boundView1;
    // variables
    private viewmodel.ConversationsViewModel mVm;
    // values
    private long mDirtyFlags = -1L;

    public PageConversationsBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five registration slots: 0 list, 1 busy flag, 2 refresh handler, 3 conversations field,
        // 4 model, matching the cases in onFieldChange.
        super(bindingComponent, root, 5);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.fab = ((FloatingActionButton) bindings[2]);
        this.fab.setTag(null);
        this.boundView0 = ((ConversationsPage) bindings[0]);
        this.boundView0.setTag(null);
        this.boundView1 = ((ConversationTable) bindings[1]);
        this.boundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x20 lies inside every mask in executeBindings (0x32, 0x34, 0x30, 0x39), so a full
            // invalidation refreshes every bound view.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            // Variable id 3 is the only accepted id; any other returns false and changes nothing.
            case 3 :
                setVm((viewmodel.ConversationsViewModel) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setVm(@Nullable viewmodel.ConversationsViewModel Vm) {
        // Moves the slot-4 listener from the old model to the new one before storing it, so its
        // notifications reach onChangeVm.
        updateRegistration(4, Vm);
        this.mVm = Vm;
        synchronized(this) {
            // 0x10 is in every mask, so swapping models rebinds the busy flag, handler, list and
            // click listener.
            mDirtyFlags |= 0x10L;
        }
        super.requestRebind();
    }
    @Nullable
    public viewmodel.ConversationsViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 holds the list object itself rather than the field holding it, so the
                // list's own notifications arrive here with fieldId 0.
                return onChangeConversation((list.PageableList<model.dumbstruck.User>) object, fieldId);
            case 1 :
                return onChangeIsBusyVm((android.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeRefreshHandl((android.databinding.ObservableField<table.RefreshHandler>) object, fieldId);
            case 3 :
                return onChangeConversations((android.databinding.ObservableField<list.PageableList<model.dumbstruck.User>>) object, fieldId);
            case 4 :
                return onChangeVm((viewmodel.ConversationsViewModel) object, fieldId);
            default :
                return false;
        }
    }
    private boolean onChangeConversation(list.PageableList<model.dumbstruck.User> Conversation, int fieldId) {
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
    private boolean onChangeConversations(android.databinding.ObservableField<list.PageableList<model.dumbstruck.User>> ConversationsVm, int fieldId) {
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
    private boolean onChangeVm(viewmodel.ConversationsViewModel Vm, int fieldId) {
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
            // The lock makes reading and clearing one step; changes during the pass set new bits
            // and lead to another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        list.PageableList<model.dumbstruck.User> Conversation = null;
        // Defaults to false, so a null model or null isBusy field shows the page as not busy.
        boolean IsBusyVmGet = false;
        android.databinding.ObservableBoolean IsBusyVm = null;
        android.databinding.ObservableField<table.RefreshHandler> RefreshHandlerVm = null;
        android.view.View.OnClickListener VmOnClickFab = null;
        android.databinding.ObservableField<list.PageableList<model.dumbstruck.User>> ConversationsVm = null;
        viewmodel.ConversationsViewModel Vm = mVm;
        table.RefreshHandler RefreshHandlerVmGet = null;

        if ((dirtyFlags & 0x3fL) != 0) {
            updateRegistration(4, Vm);
            // 0x32 is 0x20, 0x10 and 0x2. A refresh handler change sets only 0x4, and 0x4 & 0x32
            // is 0, so the busy flag is left alone.
            if ((dirtyFlags & 0x32L) != 0) {
                if (Vm != null) {
                    // read Vm.isBusy
                    IsBusyVm = Vm.isBusy;
                }
                updateRegistration(1, IsBusyVm);
                if (IsBusyVm != null) {
                    // read Vm.isBusy.get()
                    IsBusyVmGet = IsBusyVm.get();
                }
            }
            if ((dirtyFlags & 0x34L) != 0) {
                if (Vm != null) {
                    // read Vm.refreshHandler
                    RefreshHandlerVm = Vm.refreshHandler;
                }
                // Registering a null field removes the listener from the previous refresh handler
                // field.
                updateRegistration(2, RefreshHandlerVm);
                if (RefreshHandlerVm != null) {
                    // read Vm.refreshHandler.get()
                    RefreshHandlerVmGet = RefreshHandlerVm.get();
                }
            }
            // The click listener is read only on a model change or a full invalidate, because
            // onClickFab is not registered for changes.
            if ((dirtyFlags & 0x30L) != 0) {
                if (Vm != null) {
                    // read Vm.onClickFab
                    VmOnClickFab = Vm.onClickFab;
                }
            }
            // 0x39 is 0x20, 0x10, 0x8 and 0x1. Both a new list in the conversations field and a
            // notification from the list itself lead to setItems.
            if ((dirtyFlags & 0x39L) != 0) {
                if (Vm != null) {
                    // read Vm.conversations
                    ConversationsVm = Vm.conversations;
                }
                updateRegistration(3, ConversationsVm);
                if (ConversationsVm != null) {
                    // read Vm.conversations.get()
                    Conversation = ConversationsVm.get();
                }
                // Re-registers slot 0 on each pass so that the listener follows whichever list the
                // field currently holds, and drops it when that list is null.
                updateRegistration(0, Conversation);
            }
        }
        if ((dirtyFlags & 0x30L) != 0) {
            this.fab.setOnClickListener(VmOnClickFab);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            // The boolean is passed to the page root's own setter, not to a standard View
            // property.
            this.boundView0.setIsBusy(IsBusyVmGet);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            this.boundView1.setRefreshHandler(RefreshHandlerVmGet);
        }
        if ((dirtyFlags & 0x39L) != 0) {
            // When the model, field or list is null, setItems receives null.
            this.boundView1.setItems(Conversation);
        }
    }
    @NonNull
    public static PageConversationsBinding inflate(@NonNull android.view.LayoutInflater inflater,
            @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PageConversationsBinding inflate(@NonNull android.view.LayoutInflater inflater,
            @Nullable android.view.ViewGroup root, boolean attachToRoot,
            @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (PageConversationsBinding)android.databinding.DataBindingUtil.inflate(inflater, com.evdevo.dumbstruck.R.layout.page_conversations, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static PageConversationsBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PageConversationsBinding inflate(@NonNull android.view.LayoutInflater inflater,
            @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The view is inflated without a parent and then checked by bind.
        return bind(inflater.inflate(com.evdevo.dumbstruck.R.layout.page_conversations, null, false), bindingComponent);
    }
    @NonNull
    public static PageConversationsBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PageConversationsBinding bind(@NonNull android.view.View view,
            @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only a view inflated from page_conversations carries this tag; any other view throws
        // here.
        if (!"layout/page_conversations_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageConversationsBinding(bindingComponent, view);
    }
}

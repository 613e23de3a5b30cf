/*
 * Keeps the home page and its feed table in step with a HomeViewModel through the Android data
 * binding library. Six listener slots watch the view model, its busy flag, its refresh handler,
 * its elicitations field, the list held in that field and its popup item; each change sets a bit
 * in mDirtyFlags and asks for a rebind. executeBindings takes and clears those bits, re-reads only
 * the marked groups, and pushes the busy state to the page and the list, refresh handler, popup
 * request and popupShownItemToSource to the table. The static inflate and bind methods build an
 * instance from the page_home layout or from a view inflated with it.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.evdevo.dumbstruck.R;

public class PageHomeBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    private viewmodel.HomeViewModel mVm;
    private final page.HomePage mboundView0;
    private final table.FeedTable mboundView1;
    /**
     * All bits are set at first; the constructor's invalidateAll then replaces them with bit 0x40,
     * which is in every mask of executeBindings.
     */
    private long mDirtyFlags = -1L;

    public PageHomeBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Six listener slots, ids 0 to 5, as used by updateRegistration below.
        super(bindingComponent, root, 6);
        // Index 0 is the root HomePage, index 1 the FeedTable it holds.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (page.HomePage) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (table.FeedTable) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Only bit 0x40 is set, yet since each group mask (0x50, 0x51, 0x52, 0x5c, 0x70)
            // includes it, the next pass re-reads and re-pushes every value.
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
        
            // Id 3 is the vm variable; other ids return false. A value that is not a HomeViewModel
            // makes the cast throw ClassCastException.
            case 3 :
                setVm((viewmodel.HomeViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setVm(viewmodel.HomeViewModel Vm) {
        // Moves slot 4's listener to the new view model before storing it, so the old one no
        // longer triggers rebinds here.
        updateRegistration(4, Vm);
        this.mVm = Vm;
        synchronized(this) {
            // Bit 0x10 is in every group mask, so a new view model refreshes every bound value.
            mDirtyFlags |= 0x10L;
        }
        super.requestRebind();
    }

    public viewmodel.HomeViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot ids do not follow flag order: slot 2 is the elicitations list with bit 0x4 and slot
        // 3 the field holding it with bit 0x8. Each handler marks its bit and returns true only
        // for fieldId 0; any other property id changes nothing and returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeIsBusyVm((android.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeRefreshHandl((android.databinding.ObservableField<table.RefreshHandler>) object, fieldId);
            case 2 :
                return onChangeElicitations((list.PageableList<model.dumbstruck.Elicitation>) object, fieldId);
            case 3 :
                return onChangeElicitationsField((android.databinding.ObservableField<list.PageableList<model.dumbstruck.Elicitation>>) object, fieldId);
            case 4 :
                return onChangeVm((viewmodel.HomeViewModel) object, fieldId);
            case 5 :
                return onChangePopupItemVm((android.databinding.ObservableField<model.dumbstruck.Elicitation>) object, fieldId);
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
    private boolean onChangeElicitations(list.PageableList<model.dumbstruck.Elicitation> Elicitations, int fieldId) {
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
    private boolean onChangeElicitationsField(android.databinding.ObservableField<list.PageableList<model.dumbstruck.Elicitation>> ElicitationsField, int fieldId) {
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
    private boolean onChangeVm(viewmodel.HomeViewModel Vm, int fieldId) {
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
    private boolean onChangePopupItemVm(android.databinding.ObservableField<model.dumbstruck.Elicitation> PopupItemVm, int fieldId) {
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

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags under the lock lets changes that arrive during this
            // pass set fresh bits for the next one instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isBusyVmIsBusyGet = false;
        android.databinding.ObservableField<list.PageableList<model.dumbstruck.Elicitation>> elicitationsVm = null;
        model.dumbstruck.Elicitation popupItemVmPopupItemGet = null;
        binding.PropertyToField<Object> popupShownItemToSource = null;
        android.databinding.ObservableField<table.RefreshHandler> elicitationsRefreshHandl = null;
        list.PageableList<model.dumbstruck.Elicitation> vmElicitations = null;
        viewmodel.HomeViewModel vm = mVm;
        android.databinding.ObservableBoolean isBusyVm = null;
        table.RefreshHandler elicitationsRefreshHandlurUgGet = null;
        android.databinding.ObservableField<model.dumbstruck.Elicitation> popupItemVm = null;

        // 0x7f covers all seven bits. Example: the popupItem field changes, so dirtyFlags is 0x20;
        // only the 0x70 group runs, reads vm.popupItem.get() and calls setPopupRequest, leaving
        // the busy state, handler and items untouched.
        if ((dirtyFlags & 0x7fL) != 0) {
            // Keeps slot 4 registered on the current vm whatever bit triggered the pass.
            updateRegistration(4, vm);

                // popupShownItemToSource has no listener slot, so mask 0x50 holds only the vm and
                // invalidate bits: it is re-read when the view model is replaced or everything is
                // invalidated, never on a change inside it.
                if ((dirtyFlags & 0x50L) != 0) {
                    if (vm != null) {
                        // read vm.popupShownItemToSource
                        popupShownItemToSource = vm.popupShownItemToSource;
                    }
                }

                if ((dirtyFlags & 0x51L) != 0) {
                    if (vm != null) {
                        // read vm.isBusy
                        isBusyVm = vm.isBusy;
                    }
                    // Registering with a possibly null field keeps slot 0 matched to the current
                    // vm; with no vm, false is pushed as the busy state.
                    updateRegistration(0, isBusyVm);
                    if (isBusyVm != null) {
                        // read vm.isBusy.get()
                        isBusyVmIsBusyGet = isBusyVm.get();
                    }
                }

                if ((dirtyFlags & 0x52L) != 0) {
                    if (vm != null) {
                        // read vm.refreshHandler
                        elicitationsRefreshHandl = vm.refreshHandler;
                    }
                    // Slot 1 follows the refresh handler field, so replacing the handler sets bit
                    // 0x2 and re-pushes it to the table.
                    updateRegistration(1, elicitationsRefreshHandl);
                    if (elicitationsRefreshHandl != null) {
                        // read vm.refreshHandler.get()
                        elicitationsRefreshHandlurUgGet = elicitationsRefreshHandl.get();
                    }
                }

                // 0x5c groups the field (0x8) and the list inside it (0x4) with the vm and
                // invalidate bits, so either replacing the list or a change reported by the list
                // re-pushes the items.
                if ((dirtyFlags & 0x5cL) != 0) {
                    if (vm != null) {
                        // read vm.elicitations
                        elicitationsVm = vm.elicitations;
                    }
                    updateRegistration(3, elicitationsVm);
                    if (elicitationsVm != null) {
                        // read vm.elicitations.get()
                        vmElicitations = elicitationsVm.get();
                    }
                    // Registered only after the field is read, so slot 2 always watches the list
                    // the field holds now rather than one it held before.
                    updateRegistration(2, vmElicitations);
                }

                if ((dirtyFlags & 0x70L) != 0) {
                    if (vm != null) {
                        // read vm.popupItem
                        popupItemVm = vm.popupItem;
                    }
                    updateRegistration(5, popupItemVm);
                    if (popupItemVm != null) {
                        // read vm.popupItem.get()
                        popupItemVmPopupItemGet = popupItemVm.get();
                    }
                }
        }

        // Views are set after all reads, each under its group's mask, so a pass touches only the
        // views whose values it re-read.
        if ((dirtyFlags & 0x51L) != 0) {
            this.mboundView0.setIsBusy(isBusyVmIsBusyGet);
        }
        if ((dirtyFlags & 0x52L) != 0) {
            this.mboundView1.setRefreshHandler(elicitationsRefreshHandlurUgGet);
        }
        if ((dirtyFlags & 0x5cL) != 0) {
            this.mboundView1.setItems(vmElicitations);
        }
        if ((dirtyFlags & 0x70L) != 0) {
            // When the vm or its popupItem field is null, null is pushed as the popup request.
            this.mboundView1.setPopupRequest(popupItemVmPopupItemGet);
        }
        if ((dirtyFlags & 0x50L) != 0) {
            // Static binding adapter called with the table view and the view model's
            // popupShownItemToSource; a null vm passes null.
            binding.adapter.table.Popup.setPopupShownItemToSource(this.mboundView1, popupShownItemToSource);
        }
    }

    public static PageHomeBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static PageHomeBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates page_home into the given parent, attaching it only if asked; DataBindingUtil
        // creates the binding for that layout.
        return (PageHomeBinding)android.databinding.DataBindingUtil.<PageHomeBinding>inflate(inflater, R.layout.page_home, root, attachToRoot, bindingComponent);
    }

    public static PageHomeBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static PageHomeBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and unattached, then hands the root to bind for the tag check.
        return bind(inflater.inflate(R.layout.page_home, null, false), bindingComponent);
    }

    public static PageHomeBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static PageHomeBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry the tag the layout assigns for page_home; any other view, including
        // one with a null tag, throws before a binding is made.
        if (!"layout/page_home_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageHomeBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): vm.isBusy
        flag 1 (0x2L): vm.refreshHandler
        flag 2 (0x4L): vm.elicitations.get()
        flag 3 (0x8L): vm.elicitations
        flag 4 (0x10L): vm
        flag 5 (0x20L): vm.popupItem
        flag 6 (0x40L): null
    flag mapping end*/
}

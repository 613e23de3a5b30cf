/*
 * Binds a HomeViewModel to a HomePage and a FeedTable from the page_test_drive layout, updating
 * them when the model's observable fields change. Observables read during binding are registered
 * under local ids 0 to 5. Their notifications reach onFieldChange, set a bit in mDirtyFlags and
 * return true, so the base class schedules a rebind. executeBindings takes and clears those bits
 * under a lock, re-reads the affected vm members, and passes the values to the page, the table and
 * a static Popup adapter.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import page.HomePage;

public class PageTestDriveBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    private final HomePage page;
    private final table.FeedTable feedTable;
    // variables
    private viewmodel.HomeViewModel mVm;

    /**
     * Starts as all ones, but the constructor's invalidateAll immediately replaces it with 0x40.
     * It is changed only inside synchronized(this) blocks.
     */
    private long mDirtyFlags = -1L;
    public PageTestDriveBinding(DataBindingComponent bindingComponent, View root) {
        // Declares 6 local observable ids, matching cases 0 to 5 in onFieldChange.
        super(bindingComponent, root, 6);
        // Collects the 2 bound views, the HomePage at index 0 and the FeedTable at index 1; their
        // tags are then set to null.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.page = (HomePage) bindings[0];
        this.page.setTag(null);
        this.feedTable = (table.FeedTable) bindings[1];
        this.feedTable.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is the invalidate-all bit, and every mask in executeBindings contains it,
                // so a single pass refreshes every view.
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
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Variable id 3 is the only one handled, and it sets the vm; other ids return false and
        // change nothing.
        switch(variableId) {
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
        // Id 4 tracks the vm object itself. Bit 0x10 is in every mask as well, so a new vm, or
        // null, causes every member to be read again.
        updateRegistration(4, Vm);
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        super.requestRebind();
    }
    public viewmodel.HomeViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by the id under which the source was registered in executeBindings or setVm.
        // Unknown ids return false and cause no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeIsBusyVm((android.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeRefreshHandler((android.databinding.ObservableField<table.RefreshHandler>) object, fieldId);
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
    private boolean onChangeIsBusyVm(android.databinding.ObservableBoolean isBusyField, int fieldId) {
        // Only fieldId 0, a notification for the whole observable, sets a bit; other property ids
        // are ignored. The handlers below differ only in which bit they set.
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
    private boolean onChangeRefreshHandler(android.databinding.ObservableField<table.RefreshHandler> refreshHandlerField, int fieldId) {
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
    private boolean onChangeElicitations(list.PageableList<model.dumbstruck.Elicitation> elicitations, int fieldId) {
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
    private boolean onChangeElicitationsField(android.databinding.ObservableField<list.PageableList<model.dumbstruck.Elicitation>> elicitationsField, int fieldId) {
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
    /**
     * Bit 0x20 selects only the popup-request read and setter, apart from the vm and
     * invalidate-all cases.
     */
    private boolean onChangePopupItemVm(android.databinding.ObservableField<model.dumbstruck.Elicitation> popupItemField, int fieldId) {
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
        // The flags are copied and cleared under the lock, so bits set while this pass runs start
        // a later pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isBusyField = false;
        android.databinding.ObservableBoolean isBusyField1 = null;
        table.RefreshHandler refreshHandlerField = null;
        list.PageableList<model.dumbstruck.Elicitation> elicitationsField = null;
        android.databinding.ObservableField<list.PageableList<model.dumbstruck.Elicitation>> elicitationsField1 = null;
        // Unlike the other vm members, popupShownItemToSource is read as a plain value with no
        // registration. A new value is picked up only when the vm bit or the invalidate-all bit is
        // set.
        binding.PropertyToField<java.lang.Object> popupShownItemToSourceField = null;
        model.dumbstruck.Elicitation popupItemField = null;
        viewmodel.HomeViewModel vm = mVm;
        android.databinding.ObservableField<table.RefreshHandler> refreshHandlerField1 = null;
        android.databinding.ObservableField<model.dumbstruck.Elicitation> popupItemField1 = null;

        // 0x7f spans all seven bits; when none is set, the binding does nothing.
        if ((dirtyFlags & 0x7fL) != 0) {
            // read vm
            updateRegistration(4, vm);
            // 0x50 is vm (0x10) plus invalidate-all (0x40).
            if ((dirtyFlags & 0x50L) != 0 && vm != null) {
                // read vm.popupShownItemToSource
                popupShownItemToSourceField = vm.popupShownItemToSource;
            } 



            // 0x51 adds isBusy (0x1). With a null vm, registration 0 is cleared and the page is
            // given false.
            if ((dirtyFlags & 0x51L) != 0) {

                    // read vm.isBusy
                    if (vm != null) {
                        isBusyField1 = vm.isBusy;
                    } 
                    updateRegistration(0, isBusyField1);



                    if (isBusyField1 != null) {

                            // read vm.isBusy.get()
                            isBusyField = isBusyField1.get();
                    }
            }
            if ((dirtyFlags & 0x52L) != 0) {

                    // read vm.refreshHandler
                    if (vm != null) {
                        refreshHandlerField1 = vm.refreshHandler;
                    } 
                    updateRegistration(1, refreshHandlerField1);



                    if (refreshHandlerField1 != null) {

                            // read vm.refreshHandler.get()
                            refreshHandlerField = refreshHandlerField1.get();
                    }
            }
            // 0x5c combines the list bit 0x4 and the field bit 0x8, so either a notification from
            // the list or a replacement of it refreshes the table's items.
            if ((dirtyFlags & 0x5cL) != 0) {

                    // read vm.elicitations
                    if (vm != null) {
                        elicitationsField1 = vm.elicitations;
                    } 
                    updateRegistration(3, elicitationsField1);



                    if (elicitationsField1 != null) {

                            // read vm.elicitations.get()
                            elicitationsField = elicitationsField1.get();
                    }
                    // Registers the fetched list under id 2, so listening follows the list the
                    // field holds now, or stops when it is null.
                    updateRegistration(2, elicitationsField);
            }
            // 0x70 adds popupItem (0x20) to vm and invalidate-all.
            if ((dirtyFlags & 0x70L) != 0) {

                    // read vm.popupItem
                    if (vm != null) {
                        popupItemField1 = vm.popupItem;
                    } 
                    updateRegistration(5, popupItemField1);



                    if (popupItemField1 != null) {

                            // read vm.popupItem.get()
                            popupItemField = popupItemField1.get();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x51L) != 0) {

                // page.setIsBusy(vm.isBusy.get())
                this.page.setIsBusy(isBusyField);
        }
        if ((dirtyFlags & 0x52L) != 0) {

                // feedTable.setRefreshHandler(vm.refreshHandler.get())
                this.feedTable.setRefreshHandler(refreshHandlerField);
        }
        if ((dirtyFlags & 0x5cL) != 0) {

                // feedTable.setItems(vm.elicitations.get())
                this.feedTable.setItems(elicitationsField);
        }
        // Receives null when the vm, its popupItem field or that field's value is null.
        if ((dirtyFlags & 0x70L) != 0) {

                // feedTable.setPopupRequest(vm.popupItem.get())
                this.feedTable.setPopupRequest(popupItemField);
        }
        // This step runs after the items and the popup request have been set on the table. The
        // Popup adapter gets the table and the raw popupShownItemToSource value, which is null
        // when there is no vm.
        if ((dirtyFlags & 0x50L) != 0) {

                // binding.adapter.table.Popup.setPopupShownItemToSource(feedTable, vm.popupShownItemToSource)
                binding.adapter.table.Popup.setPopupShownItemToSource(this.feedTable, popupShownItemToSourceField);
        }
    }
    public static PageTestDriveBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static PageTestDriveBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (PageTestDriveBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, com.evdevo.dumbstruck.R.layout.page_test_drive, root, attachToRoot, bindingComponent);
    }
    public static PageTestDriveBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static PageTestDriveBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.evdevo.dumbstruck.R.layout.page_test_drive, null, false), bindingComponent);
    }
    public static PageTestDriveBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static PageTestDriveBinding bind(View view, DataBindingComponent bindingComponent) {
        // A null tag or any other tag fails the check and throws with the tag it found.
        if (!"layout/page_test_drive_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageTestDriveBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): vm.isBusy
        flag 1 (0x2L): vm.refreshHandler
        flag 2 (0x4L): vm.elicitations.get()
        flag 3 (0x8L): vm.elicitations
        flag 4 (0x10L): vm
        flag 5 (0x20L): vm.popupItem
        flag 6 (0x40L): invalidate all
    flag mapping end*/
}

/*
 * Connects a CreateElicitationViewModel to the page_create_message layout: a
 * CreateElicitationChildPage root and a SectionedUserSelectionToggleTable child. It feeds the
 * table the model's sectioned user lists, each a label paired with a PageableList of users, and
 * its messageSelectionToSource. Setting the vm or a change in its messageUserSections observable
 * sets a bit in mDirtyFlags (0x1 sections, 0x2 vm, 0x4 full refresh) and asks for a rebind.
 * executeBindings then reads and clears the bits and updates only what depends on them.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import binding.PropertyToIntField;

import com.evdevo.dumbstruck.R;

import java.util.List;

import list.PageableList;

import model.dumbstruck.User;

import page.CreateElicitationChildPage;

import table.SectionedUserSelectionToggleTable;

import view.table.SuperTableView;

import viewmodel.CreateElicitationViewModel;

public class PageCreateMessageBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    // views
    private final CreateElicitationChildPage mboundView0;
    private final SectionedUserSelectionToggleTable mboundView1;
    // variables
    private CreateElicitationViewModel mVm;

    public PageCreateMessageBinding(DataBindingComponent bindingComponent, View root) {
        // Two observable slots are used: slot 0 for messageUserSections and slot 1 for the vm,
        // matching the cases in onFieldChange.
        super(bindingComponent, root, 2);
        // Two views are mapped: index 0 is the root page and index 1 is the user table.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (CreateElicitationChildPage) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (SectionedUserSelectionToggleTable) bindings[1];
        // Both tags are cleared after mapping, so the views no longer look like unbound layout
        // elements.
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting only the full-refresh bit is enough, because both masks tested in
                // executeBindings (0x7 and 0x6) contain it.
                mDirtyFlags = 0x4L;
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
        // Only id 3, the vm variable, is accepted; any other id returns false and leaves the
        // binding unchanged.
        boolean variableSet = true;
        switch(variableId) {
            // vm
            case 3 :
                setVm((CreateElicitationViewModel) variable);
                break;
            default:
                variableSet = false;
        }
            return variableSet;
    }

    public void setVm(CreateElicitationViewModel Vm) {
        // Listening on slot 1 routes property changes of the vm object to onChangeVm; a null vm
        // drops the listener.
        updateRegistration(1, Vm);
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }
    public CreateElicitationViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMessageUserS((ObservableField<List<Pair<String, PageableList<User>>>>) object, fieldId);
            case 1 :
                return onChangeVm((CreateElicitationViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMessageUserS(ObservableField<List<Pair<String, PageableList<User>>>> MessageUserSVm, int fieldId) {
        switch (fieldId) {
            // any property changed
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeVm(CreateElicitationViewModel Vm, int fieldId) {
        switch (fieldId) {
            // any property changed
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are snapshotted and reset under the lock, so changes made while bindings run
        // are kept for the next rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        List<Pair<String, PageableList<User>>> MessageUserSVmGet = null;
        ObservableField<List<Pair<String, PageableList<User>>>> MessageUserSVm = null;
        PropertyToIntField VmMessageSelectionToSource = null;
        CreateElicitationViewModel Vm = mVm;

        // The mask 0x7 matches every bit, so the section list is read again on any pending change.
        // A null vm or null observable leaves the list null, and null is passed to the table.
        if ((dirtyFlags & 0x7L) != 0) {
                updateRegistration(1, Vm);



                if (Vm  != null) {
                    MessageUserSVm = Vm.messageUserSections;
                }
                // messageUserSections is re-registered each pass, so if the vm replaces that
                // observable, the listener moves to the new one.
                updateRegistration(0, MessageUserSVm);


                if (MessageUserSVm != null) {
                    MessageUserSVmGet = MessageUserSVm.get();
                }
        }
        // The mask 0x6 leaves out the sections bit. If only the sections changed (flags 0x1), 0x1
        // & 0x6 is 0, so messageSelectionToSource is neither read nor pushed again.
        if ((dirtyFlags & 0x6L) != 0) {

                if (Vm  != null) {
                    VmMessageSelectionToSource = Vm.messageSelectionToSource;
                }
        }
        // Setters run after reading and use the same masks, so each view property is written only
        // when its input was recomputed.
        if ((dirtyFlags & 0x7L) != 0) {

            this.mboundView1.setSectionedItems(MessageUserSVmGet);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            SuperTableView.setSelectionToSource(this.mboundView1, VmMessageSelectionToSource);
        }
    }

    public static PageCreateMessageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static PageCreateMessageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (PageCreateMessageBinding) DataBindingUtil.inflate(inflater, R.layout.page_create_message, root, attachToRoot, bindingComponent);
    }
    public static PageCreateMessageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static PageCreateMessageBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.page_create_message, null, false), bindingComponent);
    }
    public static PageCreateMessageBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static PageCreateMessageBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects a view whose tag does not match this layout's root tag, throwing before the
        // constructor would cast its children.
        if (!"layout/page_create_message_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageCreateMessageBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.messageUserSections
        flag 1 (0x2L): vm
        flag 2 (0x4L): null
    flag mapping end*/
}

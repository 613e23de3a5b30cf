/*
 * Binds a TagViewModel to two views of the page_tag layout, a TagPage and a FeedTable, and keeps
 * them in step with the model's observable fields. Each observable read during binding is
 * registered under a local id from 0 to 7. A change notification arrives in onFieldChange, sets
 * the matching bit in mDirtyFlags and returns true, so the base class schedules a rebind.
 * executeBindings then takes and clears the dirty bits in one locked step, re-reads only the
 * sources whose bits are set (or all of them when the vm or invalidate-all bit is set), and pushes
 * the values into the page and the table.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import page.TagPage;

public class PageTagBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    private final TagPage page;
    private final table.FeedTable feedTable;
    // variables
    private viewmodel.TagViewModel mVm;

    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x100 before
     * any binding runs. It is read and written only inside synchronized(this) blocks, so a bit
     * flagged while executeBindings runs is kept for the next pass.
     */
    private long mDirtyFlags = -1L;
    public PageTagBinding(DataBindingComponent bindingComponent, View root) {
        // The 8 is the number of local observable ids the base class tracks, and it matches cases
        // 0 to 7 in onFieldChange.
        super(bindingComponent, root, 8);
        // Collects the 2 bound views from the inflated tree, the page at index 0 and feedTable at
        // index 1. Their tags are then set to null, and the root gets the binding's tag through
        // setRootTag.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.page = (TagPage) bindings[0];
        this.page.setTag(null);
        this.feedTable = (table.FeedTable) bindings[1];
        this.feedTable.setTag(null);
        setRootTag(root);
        // Forces a first full pass, so the views get values (the defaults when no vm is set yet)
        // before any change notification arrives.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x100 alone already selects every branch in
                // executeBindings: each mask there includes it.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any source bit, or the full-refresh bit, is still waiting for
            // executeBindings to clear it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Variable id 3 is the only one accepted, and it sets the vm. Any other id leaves the
        // binding unchanged and reports false.
        switch(variableId) {
            case 3 :
                setVm((viewmodel.TagViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setVm(viewmodel.TagViewModel Vm) {
        // Registers the new model under local id 6, replacing an earlier one or dropping it for
        // null, so notifications about the vm itself reach onChangeVm. Bit 0x40 then makes every
        // read in executeBindings run again, because each mask includes it.
        updateRegistration(6, Vm);
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        super.requestRebind();
    }
    public viewmodel.TagViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id passed to updateRegistration when the source was read, so each
        // case casts to the type registered under that id. Ids with no case return false and cause
        // no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangePageStatusBarColor((android.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onChangeIsBusyVm((android.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeRefreshHandler((android.databinding.ObservableField<table.RefreshHandler>) object, fieldId);
            case 3 :
                return onChangePageTitleVm((android.databinding.ObservableField<String>) object, fieldId);
            case 4 :
                return onChangeElicitations((list.PageableList<model.dumbstruck.Elicitation>) object, fieldId);
            case 5 :
                return onChangeElicitationsField((android.databinding.ObservableField<list.PageableList<model.dumbstruck.Elicitation>>) object, fieldId);
            case 6 :
                return onChangeVm((viewmodel.TagViewModel) object, fieldId);
            case 7 :
                return onChangeTopBarBackground((android.databinding.ObservableField<android.graphics.drawable.Drawable>) object, fieldId);
        }
        return false;
    }
    private boolean onChangePageStatusBarColor(android.databinding.ObservableInt pageStatusBarColorField, int fieldId) {
        // Only fieldId 0, a notification for the whole observable, is flagged; any other property
        // id returns false and is ignored. The handlers below follow the same pattern, each with
        // its own bit.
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
    private boolean onChangeIsBusyVm(android.databinding.ObservableBoolean isBusyField, int fieldId) {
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
    private boolean onChangeRefreshHandler(android.databinding.ObservableField<table.RefreshHandler> refreshHandlerField, int fieldId) {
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
    private boolean onChangePageTitleVm(android.databinding.ObservableField<String> pageTitleField, int fieldId) {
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
     * Flags the list held by vm.elicitations (id 4) separately from the field holding it (id 5).
     * Notifications from the list itself and a replacement of the whole list both reach the table
     * through mask 0x170.
     */
    private boolean onChangeElicitations(list.PageableList<model.dumbstruck.Elicitation> elicitations, int fieldId) {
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
    private boolean onChangeElicitationsField(android.databinding.ObservableField<list.PageableList<model.dumbstruck.Elicitation>> elicitationsField, int fieldId) {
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
     * Fires when the vm object itself notifies. It sets the same bit as setVm, so every property
     * is re-read.
     */
    private boolean onChangeVm(viewmodel.TagViewModel Vm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeTopBarBackground(android.databinding.ObservableField<android.graphics.drawable.Drawable> topBarBackgroundField, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock. Changes flagged after this point set
        // fresh bits and trigger another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The locals start at 0, false and null. With no vm, or with a vm whose field is null, the
        // views are set to these defaults.
        int pageStatusBarColorField = 0;
        android.databinding.ObservableInt pageStatusBarColorField1 = null;
        boolean isBusyField = false;
        android.databinding.ObservableBoolean isBusyField1 = null;
        table.RefreshHandler refreshHandlerField = null;
        java.lang.String pageTitleField = null;
        list.PageableList<model.dumbstruck.Elicitation> elicitationsField = null;
        android.databinding.ObservableField<list.PageableList<model.dumbstruck.Elicitation>> elicitationsField1 = null;
        android.graphics.drawable.Drawable topBarBackgroundField = null;
        viewmodel.TagViewModel vm = mVm;
        android.databinding.ObservableField<table.RefreshHandler> refreshHandlerField1 = null;
        android.databinding.ObservableField<java.lang.String> pageTitleField1 = null;
        android.databinding.ObservableField<android.graphics.drawable.Drawable> topBarBackgroundField1 = null;

        // 0x1ff covers all nine bits; when none is set, nothing is read or written.
        if ((dirtyFlags & 0x1ffL) != 0) {
            // read vm
            updateRegistration(6, vm);

            // 0x141 is pageStatusBarColor (0x1) plus vm (0x40) plus invalidate-all (0x100). The
            // other masks are built the same way from their own bit.
            if ((dirtyFlags & 0x141L) != 0) {

                    // read vm.pageStatusBarColor
                    if (vm != null) {
                        pageStatusBarColorField1 = vm.pageStatusBarColor;
                    } 
                    // Re-registering under id 0 moves the listener to the current observable, or
                    // removes it when the value is null, so a previous vm's field stops triggering
                    // rebinds.
                    updateRegistration(0, pageStatusBarColorField1);



                    if (pageStatusBarColorField1 != null) {

                            // read vm.pageStatusBarColor.get()
                            pageStatusBarColorField = pageStatusBarColorField1.get();
                    }
            }
            if ((dirtyFlags & 0x142L) != 0) {

                    // read vm.isBusy
                    if (vm != null) {
                        isBusyField1 = vm.isBusy;
                    } 
                    updateRegistration(1, isBusyField1);



                    if (isBusyField1 != null) {

                            // read vm.isBusy.get()
                            isBusyField = isBusyField1.get();
                    }
            }
            if ((dirtyFlags & 0x144L) != 0) {

                    // read vm.refreshHandler
                    if (vm != null) {
                        refreshHandlerField1 = vm.refreshHandler;
                    } 
                    updateRegistration(2, refreshHandlerField1);



                    if (refreshHandlerField1 != null) {

                            // read vm.refreshHandler.get()
                            refreshHandlerField = refreshHandlerField1.get();
                    }
            }
            if ((dirtyFlags & 0x148L) != 0) {

                    // read vm.pageTitle
                    if (vm != null) {
                        pageTitleField1 = vm.pageTitle;
                    } 
                    updateRegistration(3, pageTitleField1);



                    if (pageTitleField1 != null) {

                            // read vm.pageTitle.get()
                            pageTitleField = pageTitleField1.get();
                    }
            }
            // 0x170 joins both elicitations bits (0x10 for the list, 0x20 for the field) with vm
            // and invalidate-all. For example, a notification from the list alone sets 0x10 and
            // still passes this test.
            if ((dirtyFlags & 0x170L) != 0) {

                    // read vm.elicitations
                    if (vm != null) {
                        elicitationsField1 = vm.elicitations;
                    } 
                    updateRegistration(5, elicitationsField1);



                    if (elicitationsField1 != null) {

                            // read vm.elicitations.get()
                            elicitationsField = elicitationsField1.get();
                    }
                    // The list is registered only after it has been fetched, so the id 4 listener
                    // follows whichever list the field currently holds, or none when it is null.
                    updateRegistration(4, elicitationsField);
            }
            // 0x1c0 is topBarBackground (0x80) together with vm and invalidate-all.
            if ((dirtyFlags & 0x1c0L) != 0) {

                    // read vm.topBarBackground
                    if (vm != null) {
                        topBarBackgroundField1 = vm.topBarBackground;
                    } 
                    updateRegistration(7, topBarBackgroundField1);



                    if (topBarBackgroundField1 != null) {

                            // read vm.topBarBackground.get()
                            topBarBackgroundField = topBarBackgroundField1.get();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x141L) != 0) {

                // page.setStatusBarColor(vm.pageStatusBarColor.get())
                this.page.setStatusBarColor(pageStatusBarColorField);
        }
        // Each view setter runs under the same mask as the read that produced its value, so a
        // setter never receives a default left behind by a skipped read.
        if ((dirtyFlags & 0x1c0L) != 0) {

                // page.setTopBarBackground(vm.topBarBackground.get())
                this.page.setTopBarBackground(topBarBackgroundField);
        }
        if ((dirtyFlags & 0x142L) != 0) {

                // page.setIsBusy(vm.isBusy.get())
                this.page.setIsBusy(isBusyField);
        }
        if ((dirtyFlags & 0x148L) != 0) {

                // page.setPageTitle(vm.pageTitle.get())
                this.page.setPageTitle(pageTitleField);
        }
        if ((dirtyFlags & 0x144L) != 0) {

                // feedTable.setRefreshHandler(vm.refreshHandler.get())
                this.feedTable.setRefreshHandler(refreshHandlerField);
        }
        if ((dirtyFlags & 0x170L) != 0) {

                // feedTable.setItems(vm.elicitations.get())
                this.feedTable.setItems(elicitationsField);
        }
    }
    public static PageTagBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static PageTagBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (PageTagBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, com.evdevo.dumbstruck.R.layout.page_tag, root, attachToRoot, bindingComponent);
    }
    public static PageTagBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static PageTagBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent and binds the result directly through bind, which performs the
        // tag check.
        return bind(inflater.inflate(com.evdevo.dumbstruck.R.layout.page_tag, null, false), bindingComponent);
    }
    public static PageTagBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static PageTagBinding bind(View view, DataBindingComponent bindingComponent) {
        // Any view whose tag is not exactly the page_tag root marker, including a null tag, is
        // rejected with a RuntimeException that shows the tag it found.
        if (!"layout/page_tag_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageTagBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): vm.pageStatusBarColor
        flag 1 (0x2L): vm.isBusy
        flag 2 (0x4L): vm.refreshHandler
        flag 3 (0x8L): vm.pageTitle
        flag 4 (0x10L): vm.elicitations.get()
        flag 5 (0x20L): vm.elicitations
        flag 6 (0x40L): vm
        flag 7 (0x80L): vm.topBarBackground
        flag 8 (0x100L): invalidate all
    flag mapping end*/
}

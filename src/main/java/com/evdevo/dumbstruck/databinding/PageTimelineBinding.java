/*
 * Binds the page_timeline layout's two views, a TimelinePage and a FeedTable, to a
 * TimelineViewModel. The busy flag drives the page's busy state, and the elicitations list drives
 * both the feed items and a plural page title built from the list size. Observable values register
 * change listeners under local ids 0 to 3, and each change ORs one bit into mDirtyFlags and asks
 * for a rebind. executeBindings then takes and clears those bits under the lock, re-reads only the
 * vm paths whose bits are set, re-registers listeners on the objects it reads, and pushes the
 * values into the views. Setting vm or calling invalidateAll triggers a full refresh.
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

import model.dumbstruck.Elicitation;

import page.TimelinePage;

import table.FeedTable;

import viewmodel.TimelineViewModel;

public class PageTimelineBinding extends ViewDataBinding {

    /**
     * Both tables are null, so mapBindings maps only the views the layout tags, here the page at
     * index 0 and the table at index 1.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = null;

    private final TimelinePage timelinePage;

    private final FeedTable feedTable;

    /**
     * Bit map of pending work: 0x1 busy flag, 0x2 list contents, 0x4 list holder, 0x8 vm, 0x10
     * full invalidation. It starts with every bit set, and the constructor then narrows it to
     * 0x10.
     */
    private long mDirtyFlags = -1;

    private TimelineViewModel mVm;

    public PageTimelineBinding(DataBindingComponent bindingComponent, View root) {
        // The 4 is the number of local observable ids, 0 to 3, that onFieldChange and
        // updateRegistration use.
        super(bindingComponent, root, 4);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);

        this.timelinePage = (TimelinePage) bindings[0];
        this.timelinePage.setTag(null);

        this.feedTable = (FeedTable) bindings[1];
        this.feedTable.setTag(null);

        setRootTag(root);
        // Queues the first bind so the views show state before any change fires. With vm still
        // null they get false, a title for a count of 0, and a null item list.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Replaces rather than ORs: 0x10 alone passes every mask in executeBindings (0x1f,
                // 0x19, 0x1e), so all values are re-read.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means executeBindings still has work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }

        return false;
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
        
            // Id 3 is the vm variable; any other id returns false so the caller knows it is not
            // handled here.
            case 3 :
                setVm((TimelineViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
            return variableSet;
    }

    public void setVm(TimelineViewModel Vm) {
        // Registering before storing moves the listener from the old vm to the new one, so later
        // vm changes reach onChangeVm under local id 3.
        updateRegistration(3, Vm);
        this.mVm = Vm;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        super.requestRebind();
    }
    public TimelineViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes a change by the same local ids passed to updateRegistration in executeBindings;
        // an unknown id returns false and flags no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeIsBusyVm((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeElicitations((PageableList) object, fieldId);
            case 2 :
                return onChangeElicitations1((ObservableField<PageableList<Elicitation>>) object, fieldId);
            case 3 :
                return onChangeVm((TimelineViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIsBusyVm(ObservableBoolean isBusyVm, int fieldId) {
        switch (fieldId) {
            // Only field id 0 marks the busy bit; any other field id leaves the flags untouched
            // and returns false. The three handlers below follow the same rule for their own bits.
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeElicitations(PageableList<Elicitation> elicitationsVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeElicitations1(ObservableField<PageableList<Elicitation>> elicitationsVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeVm(TimelineViewModel vm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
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
        // Taking and clearing the flags in one locked step means a change that arrives during this
        // pass sets fresh bits and gets its own later rebind instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isBusyVmGetValue = false;
        ObservableBoolean isBusyVm = null;
        PageableList<Elicitation> elicitationsVm = null;
        int elicitationsVmSizeEl = 0;
        String pageTitle = null;
        ObservableField<PageableList<Elicitation>> elicitationsVm1 = null;
        TimelineViewModel vm = mVm;

        // Example: if only the busy flag changed, flags are 0x1. Mask 0x19 matches and 0x1e does
        // not, so just setIsBusy runs, and the title and feed stay as they were.
        if ((dirtyFlags & 0x1fL) != 0) {
            updateRegistration(3, vm);

            if ((dirtyFlags & 0x19L) != 0) {

                if (vm != null) {
                    // read vm.isBusy
                    isBusyVm = vm.isBusy;
                }
                // Re-registering on each pass drops the listener from a previous isBusy object if
                // vm swapped it, and clears the registration when it is null.
                updateRegistration(0, isBusyVm);


                if (isBusyVm != null) {
                    // read vm.isBusy.get()
                    isBusyVmGetValue = isBusyVm.get();
                }
            }
            if ((dirtyFlags & 0x1eL) != 0) {



                    if (vm != null) {
                        // read vm.elicitations
                        elicitationsVm1 = vm.elicitations;
                    }
                    // When the holder now holds a new list, registering id 1 on it moves the list
                    // listener off the old list, so content changes of the new list flag 0x2.
                    updateRegistration(2, elicitationsVm1);


                    if (elicitationsVm1 != null) {
                        // read vm.elicitations.get()
                        elicitationsVm = elicitationsVm1.get();
                    }
                    updateRegistration(1, elicitationsVm);


                    if (elicitationsVm != null) {
                        // read vm.elicitations.get().size()
                        elicitationsVmSizeEl = elicitationsVm.size();
                    }


                    // read the plural title for vm.elicitations.get().size()
                    getRoot().getResources().getQuantityString(R.plurals.titleTimeline, elicitationsVmSizeEl, elicitationsVmSizeEl);
                    // The count both picks the plural form and fills the format argument, so 3
                    // items select the quantity matching 3 in the current locale with 3 inserted;
                    // a null list counts as 0.
                    pageTitle = getRoot().getResources().getQuantityString(R.plurals.titleTimeline, elicitationsVmSizeEl, elicitationsVmSizeEl);
            }
        }
        if ((dirtyFlags & 0x19L) != 0) {

            this.timelinePage.setIsBusy(isBusyVmGetValue);
        }
        // Title and items always update together because both come from the same list; a null list
        // sets null items on the table.
        if ((dirtyFlags & 0x1eL) != 0) {

            this.timelinePage.setPageTitle(pageTitle);
            this.feedTable.setItems(elicitationsVm);
        }
    }
    public static PageTimelineBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static PageTimelineBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (PageTimelineBinding) DataBindingUtil.<PageTimelineBinding>inflate(inflater, R.layout.page_timeline, root, attachToRoot, bindingComponent);
    }
    public static PageTimelineBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static PageTimelineBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.page_timeline, null, false), bindingComponent);
    }
    public static PageTimelineBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static PageTimelineBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry the tag given to page_timeline; any other view, including one with
        // no tag, fails with a RuntimeException naming the tag found.
        if (!"layout/page_timeline_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageTimelineBinding(bindingComponent, view);
    }
}

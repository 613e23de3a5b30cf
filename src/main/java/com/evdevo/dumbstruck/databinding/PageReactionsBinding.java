/*
 * Connects a ReactionsViewModel to the page_reactions layout. The root page.ReactionsPage gets the
 * busy state and a title built from the number of reactions, and the table.FeedTable child gets
 * the elicitations list as its items. Six observed slots feed onFieldChange, each setting one bit
 * of mDirtyFlags, and bit 0x40 from invalidateAll forces a full refresh. Both lists are observed
 * on two levels, the ObservableField holding the list and the list itself, so a change reported by
 * either one reaches the views. executeBindings takes and clears the bits, then re-reads only the
 * groups whose masks they hit.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.evdevo.dumbstruck.R;

public class PageReactionsBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Mapped view 0, the root; it receives setIsBusy and setPageTitle.
     */
    private final page.ReactionsPage mboundView0;
    /**
     * Mapped view 1, the table that receives the elicitations list.
     */
    private final table.FeedTable mboundView1;
    // variables
    private viewmodel.ReactionsViewModel mVm;

    public PageReactionsBinding(DataBindingComponent bindingComponent, View root) {
        // 6 observable slots: 0 reactions list, 1 isBusy, 2 elicitations list, 3 elicitations
        // field, 4 vm, 5 reactions field.
        super(bindingComponent, root, 6);
        // Maps 2 views; the casts below throw ClassCastException unless index 0 is a ReactionsPage
        // and index 1 a FeedTable.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (page.ReactionsPage) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (table.FeedTable) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Schedules the first bind, so with no vm the page shows not busy, the zero-count title
        // and null items.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 alone hits every mask (0x7f, 0x52, 0x5c, 0x71), so every value is re-read
                // and all three setters run.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    public boolean setVariable(int variableId, Object variable)  {
        // Any id other than 3 is ignored and reported as false, with no flag set and no rebind.
        boolean variableSet = true;
        // 3 is the generated id of the "vm" variable
        if (3 == variableId) {
            setVm((viewmodel.ReactionsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(viewmodel.ReactionsViewModel Vm) {
        // Puts the new model in slot 4 before storing it; the 0x10 bit set below lies in all three
        // read masks, so every field of the new model is re-read.
        updateRegistration(4, Vm);
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        super.requestRebind();
    }
    public viewmodel.ReactionsViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each list and the field that holds it carry different bits (0x1 vs 0x20, 0x4 vs 0x8),
        // but both bits of a pair lie in the same mask and lead to the same recomputation.
        switch (localFieldId) {
            case 0 :
                return onChangeReactionsVm((list.PageableList<model.dumbstruck.Reaction>) object, fieldId);
            case 1 :
                return onChangeIsBusyVm((android.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeElicitations((list.PageableList<model.dumbstruck.Elicitation>) object, fieldId);
            case 3 :
                return onChangeElicitations1((android.databinding.ObservableField<list.PageableList<model.dumbstruck.Elicitation>>) object, fieldId);
            case 4 :
                return onChangeVm((viewmodel.ReactionsViewModel) object, fieldId);
            case 5 :
                return onChangeReactionsVm1((android.databinding.ObservableField<list.PageableList<model.dumbstruck.Reaction>>) object, fieldId);
        }
        return false;
    }
    /**
     * Fires for the reactions list itself in slot 0, not for the field holding it; only field id 0
     * marks the bit.
     */
    private boolean onChangeReactionsVm(list.PageableList<model.dumbstruck.Reaction> ReactionsVm, int fieldId) {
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
    /**
     * Fires for the elicitations list itself in slot 2; a notification with field id 0 makes the
     * table receive the list again.
     */
    private boolean onChangeElicitations(list.PageableList<model.dumbstruck.Elicitation> ElicitationsVm, int fieldId) {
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
    private boolean onChangeElicitations1(android.databinding.ObservableField<list.PageableList<model.dumbstruck.Elicitation>> ElicitationsVm, int fieldId) {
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
    private boolean onChangeVm(viewmodel.ReactionsViewModel Vm, int fieldId) {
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
    private boolean onChangeReactionsVm1(android.databinding.ObservableField<list.PageableList<model.dumbstruck.Reaction>> ReactionsVm, int fieldId) {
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
            dirtyFlags = mDirtyFlags;
            // Reads and clears the flags in one locked step, so a change during the view updates
            // sets a fresh bit and leads to another pass.
            mDirtyFlags = 0;
        }
        list.PageableList<model.dumbstruck.Reaction> ReactionsVm = null;
        int ReactionsVmGetSize = 0;
        boolean IsBusyVmGet = false;
        java.lang.String AndroidDatabindingCollectionsGetSizeTitleReactionsAndroidDatabindingCollectionsGetSizeTitleReactions = null;
        android.databinding.ObservableBoolean IsBusyVm = null;
        list.PageableList<model.dumbstruck.Elicitation> ElicitationsVm = null;
        android.databinding.ObservableField<list.PageableList<model.dumbstruck.Elicitation>> ElicitationsVm1 = null;
        viewmodel.ReactionsViewModel Vm = mVm;
        android.databinding.ObservableField<list.PageableList<model.dumbstruck.Reaction>> ReactionsVm1 = null;

        // Any pending bit re-registers vm in slot 4, keeping the observed model in step with mVm.
        if ((dirtyFlags & 0x7fL) != 0) {
                updateRegistration(4, Vm);
        }
        // 0x52 = isBusy 0x2 | vm 0x10 | refresh 0x40. Example: a change reported by the reactions
        // list sets only 0x1, which misses this mask and 0x5c, so only the title is recomputed.
        if ((dirtyFlags & 0x52L) != 0) {

                if (Vm != null) {
                    // read vm.isBusy
                    IsBusyVm = Vm.isBusy;
                }
                updateRegistration(1, IsBusyVm);


                if (IsBusyVm != null) {
                    // read vm.isBusy.get()
                    IsBusyVmGet = IsBusyVm.get();
                }
        }
        // 0x5c = elicitations list 0x4 | elicitations field 0x8 | vm 0x10 | refresh 0x40.
        if ((dirtyFlags & 0x5cL) != 0) {

                if (Vm != null) {
                    // read vm.elicitations
                    ElicitationsVm1 = Vm.elicitations;
                }
                // Slot 3 follows the field, and slot 2 (below) follows the list currently inside
                // it, so putting a new list into the field moves the slot 2 observation to that
                // list.
                updateRegistration(3, ElicitationsVm1);


                if (ElicitationsVm1 != null) {
                    // read vm.elicitations.get()
                    ElicitationsVm = ElicitationsVm1.get();
                }
                updateRegistration(2, ElicitationsVm);
        }
        // 0x71 = reactions list 0x1 | reactions field 0x20 | vm 0x10 | refresh 0x40.
        if ((dirtyFlags & 0x71L) != 0) {

                if (Vm != null) {
                    // read vm.reactions
                    ReactionsVm1 = Vm.reactions;
                }
                // Same two-level registration as for elicitations: slot 5 follows the field and
                // slot 0 follows the list it holds.
                updateRegistration(5, ReactionsVm1);


                if (ReactionsVm1 != null) {
                    // read vm.reactions.get()
                    ReactionsVm = ReactionsVm1.get();
                }
                updateRegistration(0, ReactionsVm);


                // A null vm, field or list leaves the size at 0, so the title uses the plural form
                // for zero.
                if (ReactionsVm != null) {
                    // read vm.reactions.get().size()
                    ReactionsVmGetSize = ReactionsVm.size();
                }
            // read getRoot().getResources()
            getRoot().getResources()
            // read getRoot().getResources().getQuantityString(R.plurals.titleReactions, ReactionsVmGetSize, ReactionsVmGetSize)
            .getQuantityString(R.plurals.titleReactions, ReactionsVmGetSize, ReactionsVmGetSize);


            // The count is passed both as the plural quantity and as the format argument; with 3
            // reactions, getQuantityString picks the form for 3 and fills 3 into it.
            AndroidDatabindingCollectionsGetSizeTitleReactionsAndroidDatabindingCollectionsGetSizeTitleReactions = getRoot().getResources().getQuantityString(R.plurals.titleReactions, ReactionsVmGetSize, ReactionsVmGetSize);
        }
        // batch finished
        if ((dirtyFlags & 0x52L) != 0) {

            this.mboundView0.setIsBusy(IsBusyVmGet);
        }
        if ((dirtyFlags & 0x71L) != 0) {

            // Runs with the 0x71 mask, so the title is set only in passes that recomputed the
            // count.
            this.mboundView0.setPageTitle(AndroidDatabindingCollectionsGetSizeTitleReactionsAndroidDatabindingCollectionsGetSizeTitleReactions);
        }
        if ((dirtyFlags & 0x5cL) != 0) {

            // The table receives the list object itself, or null when vm, the field or its value
            // is null.
            this.mboundView1.setItems(ElicitationsVm);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.reactions
        flag 1 (0x2L): vm.isBusy
        flag 2 (0x4L): vm.elicitations
        flag 3 (0x8L): vm.elicitations
        flag 4 (0x10L): vm
        flag 5 (0x20L): vm.reactions
        flag 6 (0x40L): null
      */
    public static PageReactionsBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PageReactionsBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (PageReactionsBinding)android.databinding.DataBindingUtil.<PageReactionsBinding>inflate(inflater, R.layout.page_reactions, root, attachToRoot, bindingComponent);
    }
    public static PageReactionsBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PageReactionsBinding inflate(android.view.LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through bind and its tag check.
        return bind(inflater.inflate(R.layout.page_reactions, null, false), bindingComponent);
    }
    public static PageReactionsBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PageReactionsBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        // A root without this layout's tag, including one with no tag, throws RuntimeException
        // instead of being bound.
        if (!"layout/page_reactions_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageReactionsBinding(bindingComponent, view);
    }
}

/*
 * Connects a LikedReactionsViewModel to a layout holding a LikedReactionsPage and a FeedTable. It
 * copies the model's busy flag, a title counted from its reactions list and its elicitations list
 * into those views. Setting the model, or any change reported by one of its observed values, ORs a
 * bit into pendingFlags and requests a rebind. executeBindings later takes and clears those bits,
 * re-registers listeners on whatever observables the model now holds, and updates only the views
 * whose mask overlaps the taken bits. Instances come from the static inflate and bind methods,
 * which require the root view to carry this layout's tag.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdevo.dumbstruck.R;

import list.PageableList;

import model.dumbstruck.Elicitation;
import model.dumbstruck.Reaction;

import page.LikedReactionsPage;

import table.FeedTable;

import viewmodel.LikedReactionsViewModel;

public class PageLikedReactionsBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    private final LikedReactionsPage likedReactionsPage;
    private final FeedTable feedTable;
    // variables
    private LikedReactionsViewModel viewModel;
    // status bits
    private long pendingFlags = -1L;

    /**
     * The 6 passed to the superclass is the number of observable slots, matching local field ids 0
     * to 5 in onFieldChange. The 2 given to mapBindings is the count of bound views, read back at
     * indexes 0 (the page) and 1 (the feed table).
     */
    public PageLikedReactionsBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 6);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.likedReactionsPage = (LikedReactionsPage) bindings[0];
        // Once a view is mapped its layout tag is no longer needed, so it is cleared.
        this.likedReactionsPage.setTag(null);
        this.feedTable = (FeedTable) bindings[1];
        this.feedTable.setTag(null);
        setRootTag(root);
        // Sets the 0x40 bit so the first pass computes every view; this also replaces the initial
        // -1 in pendingFlags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 0x40 is part of every mask in executeBindings, so this one
            // bit forces all views to be recomputed and any narrower bits are redundant.
            pendingFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until executeBindings clears the flags, and again after any
            // change marks a bit.
            return pendingFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 3 is accepted, as the view model; any other id returns false so the
        // caller knows this layout has no such variable.
        switch (variableId) {
            case 3 :
                setVm((LikedReactionsViewModel) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setVm(LikedReactionsViewModel vm) {
        // Registering the model in slot 4 sends its whole-object change notifications to
        // onChangeVm, which sets the same 0x10 bit as this setter; a new model moves the listener
        // off the old one.
        updateRegistration(4, vm);
        this.viewModel = vm;
        synchronized (this) {
            // 0x10 belongs to all three masks, so a new model rereads the busy flag, the title and
            // the elicitations.
            pendingFlags |= 0x10L;
        }
        super.requestRebind();
    }

    public LikedReactionsViewModel getVm() {
        return viewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number used in updateRegistration, so each case casts to the
        // type kept in that slot; the returned boolean tells the library whether a rebind is
        // needed.
        switch (localFieldId) {
            case 0 :
                return onChangeReactionsVm((PageableList<Reaction>) object, fieldId);
            case 1 :
                return onChangeIsBusyVm((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeElicitations((PageableList<Elicitation>) object, fieldId);
            case 3 :
                return onChangeElicitationsField((ObservableField<PageableList<Elicitation>>) object, fieldId);
            case 4 :
                return onChangeVm((LikedReactionsViewModel) object, fieldId);
            case 5 :
                return onChangeReactionsField((ObservableField<PageableList<Reaction>>) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 is the library's id for a change to the whole observable; only that sets bit 0x1,
     * which feeds the title mask 0x71, while any other field id returns false and triggers no
     * rebind.
     */
    private boolean onChangeReactionsVm(PageableList<Reaction> ReactionsVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    pendingFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x2 reaches only the busy mask 0x52.
     */
    private boolean onChangeIsBusyVm(ObservableBoolean IsBusyVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    pendingFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x4 reaches only the elicitations mask 0x5c, so a change inside the list sends it to the
     * feed table again.
     */
    private boolean onChangeElicitations(PageableList<Elicitation> ElicitationsVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    pendingFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x8 marks a new list placed in the elicitations field; it shares mask 0x5c with a change
     * inside the list.
     */
    private boolean onChangeElicitationsField(ObservableField<PageableList<Elicitation>> ElicitationsVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    pendingFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeVm(LikedReactionsViewModel Vm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    pendingFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x20 marks a new reactions list in the field and, through mask 0x71, recounts the title.
     */
    private boolean onChangeReactionsField(ObservableField<PageableList<Reaction>> ReactionsVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    pendingFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long pendingFlags = 0;
        // The flags are copied and cleared in one locked step, so a change arriving while views
        // are updated sets fresh bits and schedules another pass instead of being wiped.
        synchronized(this) {
            pendingFlags = this.pendingFlags;
            this.pendingFlags = 0;
        }
        PageableList<Reaction> vmReactions = null;
        int vmReactionsVmSize = 0;
        boolean isBusyVm = false;
        ObservableBoolean vmIsBusy = null;
        PageableList<Elicitation> vmElicitations = null;
        java.lang.String pageTitleVmReactionsPluralsTitleLikedReactions = null;
        LikedReactionsViewModel vm = viewModel;
        android.databinding.ObservableField<PageableList<Elicitation>> vmElicitationsField = null;
        android.databinding.ObservableField<PageableList<Reaction>> vmReactionsField = null;

        // 0x7f covers every bit, so with any pending change the model is re-registered and each
        // group below decides by its own mask whether to reread.
        if ((pendingFlags & 0x7fL) != 0) {
            updateRegistration(4, vm);

            // 0x71 means invalidateAll (0x40), a new model (0x10), a new list in the reactions
            // field (0x20) or a change inside that list (0x1).
            if ((pendingFlags & 0x71L) != 0) {
                    if (vm != null) {
                        // read vm.reactions
                        vmReactionsField = vm.reactions;
                    }
                // Each updateRegistration moves the slot's listener to the object just read, or
                // drops it when that object is null, so later changes come from the current list
                // rather than a replaced one.
                updateRegistration(5, vmReactionsField);
                    if (vmReactionsField != null) {
                        // read vm.reactions.get()
                        vmReactions = vmReactionsField.get();
                    }
                updateRegistration(0, vmReactions);


                    // A null model, field or list leaves the count at 0, so the title uses the
                    // zero quantity. For a list of 3 items, the plural form for quantity 3 is
                    // chosen and 3 is also passed as the format argument.
                    if (vmReactions != null) {
                        // read vm.reactions.get().size()
                        vmReactionsVmSize = vmReactions.size();
                    }
                // read (vm.reactions.get()).size()plurals.titleLikedReactions
                getRoot().getResources().getQuantityString(R.plurals.titleLikedReactions, vmReactionsVmSize, vmReactionsVmSize);
                // page title from plurals.titleLikedReactions
                pageTitleVmReactionsPluralsTitleLikedReactions = getRoot().getResources().getQuantityString(R.plurals.titleLikedReactions, vmReactionsVmSize, vmReactionsVmSize);
            }
            // 0x5c means invalidateAll, a new model, a new list in the elicitations field (0x8) or
            // a change inside that list (0x4).
            if ((pendingFlags & 0x5cL) != 0) {

                    if (vm != null) {
                        // read vm.elicitations
                        vmElicitationsField = vm.elicitations;
                    }
                updateRegistration(3, vmElicitationsField);
                    if (vmElicitationsField != null) {
                        // read vm.elicitations.get()
                        vmElicitations = vmElicitationsField.get();
                    }
                updateRegistration(2, vmElicitations);
            }
            // 0x52 means invalidateAll, a new model or a change of the isBusy boolean (0x2); a
            // null model or field leaves isBusy false.
            if ((pendingFlags & 0x52L) != 0) {

                    if (vm != null) {
                        // read vm.isBusy
                        vmIsBusy = vm.isBusy;
                    }
                updateRegistration(1, vmIsBusy);
                    if (vmIsBusy != null) {
                        // read vm.isBusy.get()
                        isBusyVm = vmIsBusy.get();
                    }
            }
        }
        // batch finished
        if ((pendingFlags & 0x52L) != 0) {

            // View writes happen after all reads, each under the same mask that computed its
            // value, so a view is touched only when one of its inputs changed.
            this.likedReactionsPage.setIsBusy(isBusyVm);
        }
        if ((pendingFlags & 0x71L) != 0) {

            this.likedReactionsPage.setPageTitle(pageTitleVmReactionsPluralsTitleLikedReactions);
        }
        if ((pendingFlags & 0x5cL) != 0) {

            // vmElicitations stays null when the model, the field or its content is null, and is
            // handed to setItems as such.
            this.feedTable.setItems(vmElicitations);
        }
    }
    /**
     * Uses the library's default binding component.
     */
    public static PageLikedReactionsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PageLikedReactionsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil.inflate builds the binding for this layout and, when attachToRoot is
        // true, adds the view to root.
        return android.databinding.DataBindingUtil.inflate(inflater, R.layout.page_liked_reactions, root, attachToRoot, bindingComponent);
    }
    public static PageLikedReactionsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PageLikedReactionsBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, so no parent layout params are applied, then binds the new root
        // view.
        return bind(inflater.inflate(R.layout.page_liked_reactions, null, false), bindingComponent);
    }
    public static PageLikedReactionsBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PageLikedReactionsBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root view must carry this layout's tag; a view from any other layout throws here.
        if (!"layout/page_liked_reactions_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageLikedReactionsBinding(bindingComponent, view);
    }

}

/*
 * Binds a SearchUserViewModel's observables to the search page layout: a root page with a busy
 * state, a no-results text view, a user table and an animated search bar. setVm and invalidateAll
 * set bits in mDirtyFlags and request a rebind, and each registered observable sets its own bit
 * when it fires. executeBindings takes and clears those bits, reads and re-registers only the
 * view-model values whose masks match, then pushes just those values into the views. The static
 * inflate and bind methods build the binding from the page_search_user layout or from an already
 * inflated view whose tag matches.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import binding.FieldToTextProperty;
import binding.PropertyToField;
import binding.PropertyToTextField;
import binding.adapter.textview.Text;
import binding.adapter.view.Visible;

import com.evdevo.dumbstruck.R;

import event.EventTarget;

import list.PageableList;

import model.dumbstruck.User;

import page.SearchUserPage;

import table.RefreshHandler;
import table.UserFollowingToggleTable;

import view.AnimatedEditText;

import viewmodel.SearchUserViewModel;

import soltenia.Wheelie;
import soltenia.WordWheeler;

public class PageSearchUserBinding extends ViewDataBinding {

    /**
     * Both are null, so mapBindings is given no included layouts and no views found by id alone.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // variables
    private SearchUserViewModel mVm;
    /**
     * Starts with all bits set, but the constructor's invalidateAll replaces it with 0x200. Bits
     * 0x1 to 0x100 follow the local field ids 0 to 8 (bit = 1 << id). 0x200 marks a full rebind.
     */
    private long mDirtyFlags = -1L;
    // views
    private final SearchUserPage mboundView0;
    private final TextView mboundView2;
    private final UserFollowingToggleTable mboundView3;
    public final AnimatedEditText searchBar;

    public PageSearchUserBinding(DataBindingComponent bindingComponent, View root) {
        // 9 is the number of local field ids, matching cases 0 to 8 in onFieldChange and the
        // updateRegistration ids used below.
        super(bindingComponent, root, 9);
        // 4 is the number of bound views; indices 0 to 3 are cast below, with the search bar at
        // index 1.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (SearchUserPage) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (UserFollowingToggleTable) bindings[3];
        this.mboundView3.setTag(null);
        this.searchBar = (AnimatedEditText) bindings[1];
        this.searchBar.setTag(null);
        setRootTag(root);
        // Makes the first executeBindings pass read and push every value, since 0x200 is in every
        // mask there.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment rather than OR, because 0x200 alone already selects every branch of
            // executeBindings.
            mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending; this layout has no included bindings to ask.
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 3 is accepted and routed to setVm; any other id leaves the binding
        // unchanged and returns false.
        boolean variableSet = true;
        switch (variableId) {
            case 3:
                setVm((SearchUserViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setVm(SearchUserViewModel vm) {
        // Listens to the view model itself under local id 7, so onChangeVm can mark 0x80. A later
        // call replaces the earlier registration.
        updateRegistration(7, vm);
        this.mVm = vm;
        synchronized (this) {
            // 0x80 is part of every mask in executeBindings, so a new view model, or null,
            // re-reads and re-pushes every value.
            mDirtyFlags |= 0x80L;
        }
        super.requestRebind();
    }

    public SearchUserViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id the observable was registered under. A true result is what makes
        // the framework request a rebind; unknown ids return false.
        switch (localFieldId) {
            case 0:
                return onChangeUsersVm((ObservableField) object, fieldId);
            case 1:
                return onChangeUsersVm1((PageableList) object, fieldId);
            case 2:
                return onChangeTextToTarget((FieldToTextProperty) object, fieldId);
            case 3:
                return onChangeEndDrawableS((ObservableInt) object, fieldId);
            case 4:
                return onChangeIsBusyVm((ObservableBoolean) object, fieldId);
            case 5:
                return onChangeRefreshHandl((ObservableField) object, fieldId);
            case 6:
                return onChangeShowResultsV((ObservableBoolean) object, fieldId);
            case 7:
                return onChangeVm((SearchUserViewModel) object, fieldId);
            case 8:
                return onChangeShowNoResult((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    /**
     * Each handler like this one marks only property id 0 and returns true. Any other id returns
     * false and marks nothing. For example, isBusy firing sets 0x10, which only the 0x290 masks
     * match, so the next pass calls only setIsBusy.
     */
    private boolean onChangeUsersVm(ObservableField<PageableList<User>> usersVm, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    /**
     * A change inside the current list sets 0x2, which matches 0x283, so users is re-read and
     * setItems is called again with the same list.
     */
    private boolean onChangeUsersVm1(PageableList<User> usersVm, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }

    private boolean onChangeTextToTarget(FieldToTextProperty textToTargetVm, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
        }
        return false;
    }

    private boolean onChangeEndDrawableS(ObservableInt endDrawableStateVm, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
        }
        return false;
    }

    private boolean onChangeIsBusyVm(ObservableBoolean isBusyVm, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
        }
        return false;
    }

    private boolean onChangeRefreshHandl(ObservableField<RefreshHandler> refreshHandlerVm, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
        }
        return false;
    }

    private boolean onChangeShowResultsV(ObservableBoolean showResultsVm, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
        }
        return false;
    }

    /**
     * Sets the same bit as setVm, so the view model firing as a whole re-reads all of its
     * observables.
     */
    private boolean onChangeVm(SearchUserViewModel vm, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
        }
        return false;
    }

    private boolean onChangeShowNoResult(ObservableBoolean showNoResultsVm, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x100L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Snapshot and clear under the lock. A change that arrives while the views are being
        // updated sets a fresh bit for the next pass instead of being wiped out.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // field variables
        ObservableField<PageableList<User>> usersVm = null;
        EventTarget<AnimatedEditText, Integer> onClickDrawableVm = null;
        boolean showResultsVm = false;
        PageableList<User> usersVm1 = null;
        int endDrawableStateVm = 0;
        FieldToTextProperty textToTargetVm = null;
        Wheelie<Integer> wheelieVm = null;
        ObservableInt endDrawableStateVm1 = null;
        boolean isBusyVm = false;
        ObservableBoolean isBusyVm1 = null;
        ObservableField<RefreshHandler> refreshHandlerVm = null;
        ObservableBoolean showResultsVm1 = null;
        PropertyToField<WordWheeler.Status> wordWheelerStatusToS = null;
        PropertyToTextField textToSourceVm = null;
        final SearchUserViewModel vm = mVm;
        String textToTargetVm1 = null;
        ObservableBoolean showNoResultsVm = null;
        boolean showNoResultsVm1 = false;
        RefreshHandler refreshHandlerVm1 = null;

        // read the view model's observables for every dirty flag and register for their changes
        if ((dirtyFlags & 0x3ffL) != 0L) {
            // Re-registered on every pass. With a null view model, every local below stays null,
            // false or 0, and those defaults are pushed into the views.
            updateRegistration(7, vm);
            // 0x283 is the users field (0x1), the list inside it (0x2), the view model (0x80) and
            // a full rebind (0x200).
            if ((dirtyFlags & 0x283L) != 0L) {
                if (vm != null) {
                    usersVm = vm.users;
                }
                updateRegistration(0, usersVm);
                if (usersVm != null) {
                    usersVm1 = usersVm.get();
                }
                // The current list is registered under id 1. Swapping the list in the field (0x1)
                // moves the listener to the new list on this pass.
                updateRegistration(1, usersVm1);
            }
            // These four values are never registered. Reassigning them on the same view model does
            // not rebind them until setVm or invalidateAll sets 0x80 or 0x200.
            if ((dirtyFlags & 0x280L) != 0L && vm != null) {
                onClickDrawableVm = vm.onClickDrawable;
                wheelieVm = vm.wheelie;
                wordWheelerStatusToS = vm.wordWheelerStatusToSource;
                textToSourceVm = vm.textToSource;
            }
            if ((dirtyFlags & 0x284L) != 0L) {
                if (vm != null) {
                    textToTargetVm = vm.textToTarget;
                }
                // Re-registering here means a new textToTarget object, picked up through 0x80,
                // replaces the listener on the old one.
                updateRegistration(2, textToTargetVm);
                if (textToTargetVm != null) {
                    textToTargetVm1 = textToTargetVm.get();
                }
            }
            if ((dirtyFlags & 0x288L) != 0L) {
                if (vm != null) {
                    endDrawableStateVm1 = vm.endDrawableState;
                }
                updateRegistration(3, endDrawableStateVm1);
                if (endDrawableStateVm1 != null) {
                    endDrawableStateVm = endDrawableStateVm1.get();
                }
            }
            if ((dirtyFlags & 0x290L) != 0L) {
                if (vm != null) {
                    isBusyVm1 = vm.isBusy;
                }
                updateRegistration(4, isBusyVm1);
                if (isBusyVm1 != null) {
                    isBusyVm = isBusyVm1.get();
                }
            }
            if ((dirtyFlags & 0x2a0L) != 0L) {
                if (vm != null) {
                    refreshHandlerVm = vm.refreshHandler;
                }
                updateRegistration(5, refreshHandlerVm);
                if (refreshHandlerVm != null) {
                    refreshHandlerVm1 = refreshHandlerVm.get();
                }
            }
            if ((dirtyFlags & 0x2c0L) != 0L) {
                if (vm != null) {
                    showResultsVm1 = vm.showResults;
                }
                updateRegistration(6, showResultsVm1);
                if (showResultsVm1 != null) {
                    showResultsVm = showResultsVm1.get();
                }
            }
            // 0x380 is showNoResults (0x100) with 0x80 and 0x200. The other single-value masks
            // follow the same pattern with their own bit.
            if ((dirtyFlags & 0x380L) != 0L) {
                if (vm != null) {
                    showNoResultsVm = vm.showNoResults;
                }
                updateRegistration(8, showNoResultsVm);
                if (showNoResultsVm != null) {
                    showNoResultsVm1 = showNoResultsVm.get();
                }
            }
        }

        // push the values into the views
        if ((dirtyFlags & 0x290L) != 0L) {
            // Each push below uses the same mask that gated the matching read above, so a view is
            // only touched when its value was just re-read.
            this.mboundView0.setIsBusy(isBusyVm);
        }
        if ((dirtyFlags & 0x380L) != 0L) {
            // The no-results text and the table have separate flags. Nothing here keeps them
            // exclusive; that is up to the view model.
            Visible.setVisible(this.mboundView2, showNoResultsVm1);
        }
        if ((dirtyFlags & 0x2c0L) != 0L) {
            Visible.setVisible(this.mboundView3, showResultsVm);
        }
        if ((dirtyFlags & 0x2a0L) != 0L) {
            this.mboundView3.setRefreshHandler(refreshHandlerVm1);
        }
        if ((dirtyFlags & 0x283L) != 0L) {
            // Receives null when the view model or its users field is null.
            this.mboundView3.setItems(usersVm1);
        }
        if ((dirtyFlags & 0x284L) != 0L) {
            // Driven by the view model's textToTarget. Edits flowing back out of the search bar go
            // through the textToSource adapter set below.
            this.searchBar.setText(textToTargetVm1);
        }
        if ((dirtyFlags & 0x280L) != 0L) {
            // These four are pushed together under 0x280, because they are only read when the view
            // model changes or on a full rebind.
            Text.setTextToSource(this.searchBar, textToSourceVm);
            this.searchBar.setWheelie(wheelieVm);
            AnimatedEditText.setWordWheelerStatusToSource(this.searchBar, wordWheelerStatusToS);
            this.searchBar.setOnClickDrawable(onClickDrawableVm);
        }
        if ((dirtyFlags & 0x288L) != 0L) {
            // Pushes the int from endDrawableState, or 0 when there is no view model.
            this.searchBar.setDrawableEndState(endDrawableStateVm);
        }
    }

    public static PageSearchUserBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent; the overload below passes the layout id to
        // DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static PageSearchUserBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        return (PageSearchUserBinding) DataBindingUtil.inflate(inflater, R.layout.page_search_user, root, attachToRoot,
                bindingComponent);
    }

    public static PageSearchUserBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static PageSearchUserBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through the tag check in bind.
        return bind(inflater.inflate(R.layout.page_search_user, null, false), bindingComponent);
    }

    public static PageSearchUserBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static PageSearchUserBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view carrying the tag "layout/page_search_user_0" passes. Any other view, or a
        // null tag, throws before a binding is built.
        if (!"layout/page_search_user_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageSearchUserBinding(bindingComponent, view);
    }
}

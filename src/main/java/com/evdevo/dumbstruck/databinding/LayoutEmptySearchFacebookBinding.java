/*
 * Binds a layout holding a centered scrolling container and a connect button to a
 * SearchFacebookViewModel. Setting the view model, or a change to its isFacebookConnected
 * observable, only sets a bit in mDirtyFlags and requests a rebind. executeBindings later
 * snapshots and clears those bits, re-reads the model and re-registers listeners, then shows or
 * hides the button and sets its click listener. Slot 0 watches the observable boolean and slot 1
 * the model, matching the two constants at the end. The static inflate and bind factories create
 * instances and reject views not inflated from this layout.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdevo.dumbstruck.R;

import view.NestedScrollingCenteredLayout;
import view.TextViewButton;

import viewmodel.SearchFacebookViewModel;

public class LayoutEmptySearchFacebookBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final NestedScrollingCenteredLayout mNestedLayout;
    private final TextViewButton mConnectButton;
    private SearchFacebookViewModel mVm;

    /**
     * Bits: 0x1 connection flag changed, 0x2 model set or changed, 0x4 full invalidation. The
     * field starts with every bit set, but the constructor's invalidateAll replaces that with 0x4
     * alone.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public LayoutEmptySearchFacebookBinding(DataBindingComponent bindingComponent, View root) {
        // super reserves two observable slots, and mapBindings collects two views, the root at
        // index 0 and the button at index 1.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mNestedLayout = (NestedScrollingCenteredLayout) bindings[0];
        this.mNestedLayout.setTag(null);
        this.mConnectButton = (TextViewButton) bindings[1];
        this.mConnectButton.setTag(null);
        setRootTag(root);
        // Forces the first executeBindings to evaluate every expression.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment is enough because 0x4 alone hits both masks executeBindings
                // tests, 0x7 and 0x6.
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
        boolean variableSet = true;
        switch (variableId) {
        
            // Only variable id 3 is accepted, and the cast throws ClassCastException for a
            // non-SearchFacebookViewModel; any other id returns false and changes nothing.
            case 3 :
                setVm((SearchFacebookViewModel) variable);
        
                variableSet= true;
                break;
            default:
                variableSet = false;
        }
            return variableSet;
    }

    public void setVm(SearchFacebookViewModel Vm) {
        // Moves slot 1's listener to the new model and drops the old one; a null model just clears
        // the slot.
        updateRegistration(1, Vm);
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }
    public SearchFacebookViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case VM_IS_FACEBOOK_CON_FLD :
                return onChangeIsFacebookCo((ObservableBoolean) object, fieldId);
            case VM_FLD :
                return onChangeVm((SearchFacebookViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIsFacebookCo(ObservableBoolean isFacebookConnectedVm, int fieldId) {
        switch (fieldId) {
            // Only property id 0 marks the bit; other ids return false and trigger no rebind.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeVm(SearchFacebookViewModel vm, int fieldId) {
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

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the lock means a change arriving mid-bind sets fresh bits
            // and gets its own later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean vmIaIsFacebookConnected = false;
        int vmIaIsFacebookConnectedVisibility = 0;
        android.view.View.OnClickListener vmOnClickConnect = null;
        android.databinding.ObservableBoolean vmIsFacebookConnected = null;
        SearchFacebookViewModel vm = mVm;

        // Re-registering slot 0 here follows the observable if the model replaced it. With a null
        // model both stay null, the flag reads false and the button stays visible.
        if ((dirtyFlags & 0x7L) != 0) {
                updateRegistration(1, vm);

                if (vm != null) {
                    // read vm.isFacebookConnected
                    vmIsFacebookConnected = vm.isFacebookConnected;
                }
                updateRegistration(0, vmIsFacebookConnected);

                if (vmIsFacebookConnected != null) {
                    // read vm.isFacebookConnected.get()
                    vmIaIsFacebookConnected = vmIsFacebookConnected.get();
                }

                if ((dirtyFlags & 0x7L) != 0) {
                    if(vmIaIsFacebookConnected) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }

                // the connect button is hidden once Facebook is connected
                if((dirtyFlags & 0x7L) != 0) {
                    if(vmIaIsFacebookConnected) {
                        vmIaIsFacebookConnectedVisibility = View.GONE;
                    } else {
                        vmIaIsFacebookConnectedVisibility = View.VISIBLE;
                    }
                }
        }
        // The listener depends only on the model, so mask 0x6 skips it. Example: the flag flips,
        // dirtyFlags = 0x1; 0x1 & 0x7 ≠ 0 updates visibility, 0x1 & 0x6 = 0 leaves the listener.
        if ((dirtyFlags & 0x6L) != 0) {

                if (vm != null) {
                    // read vm.onClickConnect
                    vmOnClickConnect = vm.onClickConnect;
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.mConnectButton.setVisibility(vmIaIsFacebookConnectedVisibility);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // A null model sets a null listener, removing any earlier one.
            this.mConnectButton.setOnClickListener(vmOnClickConnect);
        }
    }

    public static LayoutEmptySearchFacebookBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static LayoutEmptySearchFacebookBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<LayoutEmptySearchFacebookBinding>inflate(inflater, R.layout.layout_empty_search_facebook, root, attachToRoot, bindingComponent);
    }

    public static LayoutEmptySearchFacebookBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static LayoutEmptySearchFacebookBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, then checks the root's tag through bind.
        return bind(inflater.inflate(R.layout.layout_empty_search_facebook, null, false), bindingComponent);
    }

    public static LayoutEmptySearchFacebookBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static LayoutEmptySearchFacebookBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root carrying this layout's tag is accepted; any other view, including an
        // untagged one, throws.
        if (!"layout/layout_empty_search_facebook_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutEmptySearchFacebookBinding(bindingComponent, view);
    }
    static final int VM_IS_FACEBOOK_CON_FLD = 0;
    static final int VM_FLD = 1;
}

/*
 * Connects a CreateContentViewModel to the create_content_bar layout, whose root is a
 * CreateContentTopBar. The observable backEnabled and forwardEnabled drive setBackEnabled and
 * setForwardEnabled, and the plain onClickForward listener goes to setOnClickForward. The view
 * model and both observables hold registration slots 0 to 2, and their change callbacks set bits
 * in mDirtyFlags. executeBindings clears those bits under the lock and pushes only the changed
 * values to the bar. Because onClickForward is not observable, a new listener reaches the bar only
 * after setVm, a whole-model notification or invalidateAll.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdevo.dumbstruck.R;

import view.toolbar.CreateContentTopBar;

import viewmodel.CreateContentViewModel;

public class CreateContentBarBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    private final CreateContentTopBar mboundView0;
    // vm
    private CreateContentViewModel mVm;

    /**
     * Bit 1 is backEnabled, 2 forwardEnabled, 4 the view model and 8 a full refresh. The initial
     * -1 is replaced by 8 when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds = null;
    }

    public CreateContentBarBinding(DataBindingComponent bindingComponent, View root) {
        // Three registration slots, ids 0 to 2 as dispatched in onFieldChange; one bound view, the
        // root bar.
        super(bindingComponent, root, 3);
        Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.mboundView0 = (CreateContentTopBar)bindings[0];
        this.mboundView0.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Bit 8 is part of every mask in executeBindings, so all three bar setters run on the
            // next pass.
            this.mDirtyFlags = 8;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0;
        }
    }

    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch(variableId) {
        // Only variable id 3 maps to the view model; any other id returns false and changes
        // nothing.
        case 3:
            this.setVm((CreateContentViewModel)variable);
            break;
        default:
            variableSet = false;
        }

        return variableSet;
    }

    public void setVm(CreateContentViewModel vm) {
        // Moves slot 2 to the new model, and bit 4 makes the next pass re-read both observables
        // and the listener from it.
        this.updateRegistration(2, vm);
        this.mVm = vm;
        synchronized(this) {
            this.mDirtyFlags |= 4;
        }

        super.requestRebind();
    }

    public CreateContentViewModel getVm() {
        return this.mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean result;
        // localFieldId is the slot number given to updateRegistration, and a true result means a
        // dirty bit was set.
        switch(localFieldId) {
        case 0:
            result = this.onChangeBackEnabledV((ObservableBoolean)object, fieldId);
            break;
        case 1:
            result = this.onChangeForwardEnabl((ObservableBoolean)object, fieldId);
            break;
        case 2:
            result = this.onChangeVm((CreateContentViewModel)object, fieldId);
            break;
        default:
            result = false;
        }

        return result;
    }

    /**
     * Each onChange helper marks its bit only for fieldId 0 and returns false for any other
     * property id.
     */
    private boolean onChangeBackEnabledV(ObservableBoolean backEnabled, int fieldId) {
        boolean result;
        switch(fieldId) {
        case 0:
            synchronized(this) {
                this.mDirtyFlags |= 1L;
            }

            result = true;
            break;
        default:
            result = false;
        }

        return result;
    }

    private boolean onChangeForwardEnabl(ObservableBoolean forwardEnabled, int fieldId) {
        boolean result;
        switch(fieldId) {
        case 0:
            synchronized(this) {
                this.mDirtyFlags |= 2L;
            }

            result = true;
            break;
        default:
            result = false;
        }

        return result;
    }

    private boolean onChangeVm(CreateContentViewModel vm, int fieldId) {
        boolean result;
        switch(fieldId) {
        case 0:
            synchronized(this) {
                this.mDirtyFlags |= 4L;
            }

            result = true;
            break;
        default:
            result = false;
        }

        return result;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Copying and clearing together under the lock keeps changes that arrive mid-pass for
            // the following pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        boolean forwardEnabled = false;
        ObservableBoolean backEnabled = null;
        View.OnClickListener onClickForwardVm = null;
        boolean backEnabled1 = false;
        // With a null model the values stay false and the listener stays null, so the bar is
        // disabled both ways and its forward listener is set to null.
        CreateContentViewModel vm = this.mVm;
        ObservableBoolean forwardEnabled1 = null;
        // 15 covers all four bits, and slot 2 is re-registered each pass to track the current
        // model.
        if((dirtyFlags & 15) != 0) {
            this.updateRegistration(2, vm);
            // 12 is 8|4. The listener has no slot of its own, so it is re-read only on a full
            // refresh or a new model.
            if((dirtyFlags & 12) != 0) {
                if(vm != null) {
                    onClickForwardVm = vm.onClickForward;
                }
            }

            // 13 is 8|4|1: a full refresh, a new model or a backEnabled change.
            if((dirtyFlags & 13) != 0) {
                if(vm != null) {
                    backEnabled = vm.backEnabled;
                }

                this.updateRegistration(0, backEnabled);
                if(backEnabled != null) {
                    backEnabled1 = backEnabled.get();
                }
            }

            // 14 is 8|4|2: a full refresh, a new model or a forwardEnabled change.
            if((dirtyFlags & 14) != 0) {
                if(vm != null) {
                    forwardEnabled1 = vm.forwardEnabled;
                }

                this.updateRegistration(1, forwardEnabled1);
                if(forwardEnabled1 != null) {
                    forwardEnabled = forwardEnabled1.get();
                }
            }
        }

        // Setters reuse the read masks. For example, a backEnabled change alone gives dirtyFlags
        // 1, and only setBackEnabled runs, since 1&14 and 1&12 are both 0.
        if((dirtyFlags & 14) != 0) {
            this.mboundView0.setForwardEnabled(forwardEnabled);
        }

        if((dirtyFlags & 13) != 0) {
            this.mboundView0.setBackEnabled(backEnabled1);
        }

        if((dirtyFlags & 12) != 0) {
            this.mboundView0.setOnClickForward(onClickForwardVm);
        }

    }

    /**
     * These overloads fill in the default DataBindingComponent. The parent variant goes through
     * DataBindingUtil.inflate, and the parentless variant inflates detached and then calls bind.
     */
    public static CreateContentBarBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static CreateContentBarBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (CreateContentBarBinding)DataBindingUtil.inflate(inflater, R.layout.create_content_bar, root, attachToRoot, bindingComponent);
    }

    public static CreateContentBarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static CreateContentBarBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.create_content_bar, null, false), bindingComponent);
    }

    public static CreateContentBarBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static CreateContentBarBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws a RuntimeException unless the root carries this layout's marker tag. A null tag
        // fails as well, because equals is called on the constant.
        if(!"layout/create_content_bar_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
        } else {
            return new CreateContentBarBinding(bindingComponent, view);
        }
    }
}

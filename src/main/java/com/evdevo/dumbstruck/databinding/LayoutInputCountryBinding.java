/*
 * Binds a CustomInputViewModel to the country input layout by handing the model's
 * CustomInputListener to the CountryPicker. No observables are registered, so the picker is
 * updated only when setVm is called or the binding is invalidated. Both set a bit in dirtyFlags
 * and request a rebind, and executeBindings consumes the bits.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evdevo.dumbstruck.R;

import view.input.CustomInputListener;
import view.list.CountryPicker;

import viewmodel.input.CustomInputViewModel;

public class LayoutInputCountryBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    public final CountryPicker customInput;
    private final FrameLayout countryContainer;
    private CustomInputViewModel viewModel;

    /**
     * Bit 0x1 means a new view model and 0x2 a full refresh. The starting value of -1 keeps
     * hasPendingBindings true until invalidateAll runs.
     */
    private long dirtyFlags = -1;
    public LayoutInputCountryBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observable slots means changes inside the view model never trigger a rebind by
        // themselves.
        super(bindingComponent, root, 0);
        // Two views are mapped from binding tags: the container in slot 0 and the picker in slot
        // 1.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.customInput = (CountryPicker) bindings[1];
        this.customInput.setTag(null);
        this.countryContainer = (FrameLayout) bindings[0];
        this.countryContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = false;
        switch (variableId) {
            // Only variable id 3 is accepted. Any other id returns false.
            case 3 :
                setVm((CustomInputViewModel) variable);
                variableSet = true;
                break;
            default:
        }
        return variableSet;
    }

    public void setVm(CustomInputViewModel vm) {
        // No registration is made here. If the model later returns a different listener, the
        // picker keeps the old one until setVm or invalidateAll runs again.
        this.viewModel = vm;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    public CustomInputViewModel getVm() {
        return viewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is registered, so every field change is reported as not handled.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        CustomInputListener vmCustomInputListener = null;
        CustomInputViewModel vm = viewModel;

        // Both bits share one mask: a new model or a full refresh rereads the listener, and a null
        // model passes null to the picker.
        if ((dirtyFlags & 0x3L) != 0) {
                if (vm != null) {
                    // read vm.customInputListener
                    vmCustomInputListener = vm.getCustomInputListener();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.customInput.setCustomInputListener(vmCustomInputListener);
        }
    }

    public static LayoutInputCountryBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutInputCountryBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (LayoutInputCountryBinding) DataBindingUtil.inflate(inflater, R.layout.layout_input_country, root, attachToRoot, bindingComponent);
    }

    public static LayoutInputCountryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutInputCountryBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, then binds the resulting root view.
        return bind(inflater.inflate(R.layout.layout_input_country, null, false), bindingComponent);
    }

    public static LayoutInputCountryBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutInputCountryBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root view tagged 'layout/layout_input_country_0' is accepted. Anything else
        // throws a RuntimeException naming its tag.
        if (!"layout/layout_input_country_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutInputCountryBinding(bindingComponent, view);
    }
}

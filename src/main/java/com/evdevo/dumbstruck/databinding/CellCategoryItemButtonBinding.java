/*
 * Binds one category cell view model onto a five-view layout: a container, a clickable button, a
 * background image, an icon and a title. Setting the view model, or a change in its observed
 * category item, sets bits in mDirtyFlags and requests a rebind. executeBindings then takes and
 * clears those bits, reads the view model chain and writes only the values whose bits are set. The
 * view model sits in observed slot 0 and its categoryItem field in slot 1, and onFieldChange maps
 * a notification from either slot back to its bit. The static inflate and bind factories create
 * instances, and bind first checks the root view's layout tag.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevo.dumbstruck.R;

import model.dumbstruck.CategoryItem;

import view.AspectConstrainedFrameLayout;
import view.ElevatedButton;
import view.RoundedImageView;

import viewmodel.cell.CategoryItemCellViewModel;

public class CellCategoryItemButtonBinding extends ViewDataBinding {

    /**
     * No included layouts and no id-indexed views are passed to mapBindings.
     */
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final AspectConstrainedFrameLayout containerLayout;
    @NonNull
    private final ElevatedButton button;
    @NonNull
    private final RoundedImageView backgroundImage;
    @NonNull
    private final ImageView iconImage;
    @NonNull
    private final TextView titleText;
    // variables
    private CategoryItemCellViewModel mCellVm;
    /**
     * The bits are 0x1 for the view model replaced or notified, 0x2 for a new category item value
     * and 0x4 for full invalidation. The initial -1 marks everything dirty until the constructor's
     * invalidateAll narrows it to 0x4.
     */
    private long mDirtyFlags = -1L;

    public CellCategoryItemButtonBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 2 is the number of observed slots: slot 0 for the view model and slot 1 for its
        // categoryItem field.
        super(bindingComponent, root, 2);
        // Collects the layout's five views into an array, in the order the casts below expect.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.containerLayout = (AspectConstrainedFrameLayout) bindings[0];
        // Clears the tag that mapBindings used to locate this view; the same is done for each view
        // below.
        this.containerLayout.setTag(null);
        this.button = (ElevatedButton) bindings[1];
        this.button.setTag(null);
        this.backgroundImage = (RoundedImageView) bindings[2];
        this.backgroundImage.setTag(null);
        this.iconImage = (ImageView) bindings[3];
        this.iconImage.setTag(null);
        this.titleText = (TextView) bindings[4];
        this.titleText.setTag(null);
        // Stores this binding on the root view so DataBindingUtil can find it again from the view.
        setRootTag(root);
        // Schedules the first full bind, so every view gets its initial values.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 alone is enough, because both masks in executeBindings (0x5 and 0x7) include it,
            // so every view is rewritten.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only id 1 is the view model; any other id returns false and leaves the binding
        // unchanged.
        switch (variableId) {
            case 1:
                setCellVm((CategoryItemCellViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setCellVm(@Nullable CategoryItemCellViewModel CellVm) {
        // Moves the slot 0 listener to the new view model before storing it, so notifications from
        // the old one no longer mark this binding dirty.
        updateRegistration(0, CellVm);
        this.mCellVm = CellVm;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Nullable
    public CategoryItemCellViewModel getCellVm() {
        return mCellVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes a notification by slot: 0 is the view model and 1 is its categoryItem field. An
        // unknown slot returns false and requests nothing.
        switch (localFieldId) {
            case 0:
                return onChangeCellVm((CategoryItemCellViewModel) object, fieldId);
            case 1:
                return onChangeCategoryItem((ObservableField<CategoryItem>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeCellVm(CategoryItemCellViewModel CellVm, int fieldId) {
        // Only field id 0 is handled; any other id returns false, so no rebind is requested.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeCategoryItem(ObservableField<CategoryItem> CategoryItem, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    // Only the category-derived views depend on 0x2, so a new category item leaves
                    // the click listener alone.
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
        // The flags are read and zeroed under the lock, so a change that arrives mid-bind sets a
        // fresh bit for another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        android.view.View.OnClickListener cellVmOnClickItem = null;
        int categoryItemIconRes = 0;
        int categoryItemBackgroundOverlayRes = 0;
        int categoryItemBackgroundRes = 0;
        int categoryItemTextRes = 0;
        model.dumbstruck.CategoryItem categoryItem = null;
        viewmodel.cell.CategoryItemCellViewModel cellVm = mCellVm;
        android.databinding.ObservableField<model.dumbstruck.CategoryItem> cellVmCategoryItem = null;

        if ((dirtyFlags & 0x7L) != 0) {
            // Re-registers slot 0 on whichever view model is current, since it may have been
            // replaced since the last pass.
            updateRegistration(0, cellVm);

            if ((dirtyFlags & 0x5L) != 0) {

                if (cellVm != null) {
                    // read cellVm.onClickItem
                    cellVmOnClickItem = cellVm.onClickItem;
                }
            }
            // A null at any link in the chain leaves every resource id at 0, and those defaults
            // are what get applied below.
            if (cellVm != null) {
                // read cellVm.categoryItem
                cellVmCategoryItem = cellVm.categoryItem;
            }
            // Moves slot 1 onto the view model's current categoryItem field, so setting a new
            // value on that field marks 0x2.
            updateRegistration(1, cellVmCategoryItem);


            if (cellVmCategoryItem != null) {
                // read cellVm.categoryItem.get()
                categoryItem = cellVmCategoryItem.get();
            }


            if (categoryItem != null) {
                // read cellVm.categoryItem.get().iconRes
                categoryItemIconRes = categoryItem.getIconRes();
                // read cellVm.categoryItem.get().textRes
                categoryItemTextRes = categoryItem.getTextRes();
                // read cellVm.categoryItem.get().backgroundOverlayRes
                categoryItemBackgroundOverlayRes = categoryItem.getBackgroundOverlayRes();
                // read cellVm.categoryItem.get().backgroundRes
                categoryItemBackgroundRes = categoryItem.getBackgroundRes();
            }
        }
        // Example: if only 0x2 is set, 0x2 & 0x5 is 0. The listener is then neither read nor
        // written, and the button keeps its existing listener instead of getting null.
        if ((dirtyFlags & 0x5L) != 0) {

            this.button.setOnClickListener(cellVmOnClickItem);
        }
        // Any of the three bits reaches this block, so the four image and text values are always
        // rewritten together.
        if ((dirtyFlags & 0x7L) != 0) {

            this.backgroundImage.setBackgroundResource(categoryItemBackgroundRes);
            this.backgroundImage.setImageResource(categoryItemBackgroundOverlayRes);
            this.iconImage.setImageResource(categoryItemIconRes);
            this.titleText.setText(categoryItemTextRes);
        }
    }

    @NonNull
    public static CellCategoryItemButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Same as the four-argument form, using the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellCategoryItemButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates through DataBindingUtil, which can attach the view to root and returns the
        // binding for it.
        return DataBindingUtil.<CellCategoryItemButtonBinding>inflate(inflater, R.layout.cell_category_item_button, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static CellCategoryItemButtonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellCategoryItemButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and binds the detached view directly.
        return bind(inflater.inflate(R.layout.cell_category_item_button, null, false), bindingComponent);
    }

    @NonNull
    public static CellCategoryItemButtonBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellCategoryItemButtonBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not this layout's marker, so a view from another layout
        // cannot be bound here.
        if (!"layout/cell_category_item_button_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellCategoryItemButtonBinding(bindingComponent, view);
    }
}

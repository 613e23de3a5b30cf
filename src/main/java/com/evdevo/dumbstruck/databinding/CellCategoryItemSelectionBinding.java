/*
 * Binds one category cell view model onto a four-view selection layout: a container, a background
 * image, a title and a tintable icon. Three observed slots feed mDirtyFlags: the view model (0x1),
 * its categoryItem field (0x2) and its selected boolean (0x4), with 0x8 for full invalidation.
 * executeBindings splits its work into two parts. The category part, under mask 0xb, fills the
 * color, small icon and title text. The selection part, under mask 0xd, sets the selected state
 * and the icon's filter mode, so a change to one part never rewrites the other's views. The static
 * inflate and bind factories create instances after checking the root view's layout tag.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdevo.dumbstruck.R;

import model.dumbstruck.CategoryItem;

import view.RoundedImageView;
import view.TintableImageView;

import viewmodel.cell.CategoryItemCellViewModel;

public class CellCategoryItemSelectionBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final FrameLayout containerLayout;
    @NonNull
    private final RoundedImageView backgroundImage;
    @NonNull
    private final TextView titleText;
    @NonNull
    private final TintableImageView iconImage;
    // variables
    private CategoryItemCellViewModel mCellVm;
    /**
     * The bits are 0x1 for the view model, 0x2 for the category item value, 0x4 for the selected
     * value and 0x8 for full invalidation. The initial -1 marks all bits dirty until the
     * constructor's invalidateAll sets 0x8.
     */
    private long mDirtyFlags = -1L;

    public CellCategoryItemSelectionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // There are three observed slots: 0 for the view model, 1 for the categoryItem field and 2
        // for the selected boolean.
        super(bindingComponent, root, 3);
        // Collects the layout's four views into an array, in the order the casts below expect.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.containerLayout = (FrameLayout) bindings[0];
        // Clears the tag that mapBindings used to locate this view; the same is done for each view
        // below.
        this.containerLayout.setTag(null);
        this.backgroundImage = (RoundedImageView) bindings[1];
        this.backgroundImage.setTag(null);
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag(null);
        this.iconImage = (TintableImageView) bindings[3];
        this.iconImage.setTag(null);
        setRootTag(root);
        // Schedules the first full bind, so every view gets its initial values.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 lies in both 0xb and 0xd, so one full pass rewrites every view.
            mDirtyFlags = 0x8L;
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
        // Moves the slot 0 listener to the new view model before storing it, so the old one no
        // longer marks this binding dirty.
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
        // Routes a notification by slot: 0 is the view model, 1 the categoryItem field and 2 the
        // selected boolean. An unknown slot returns false.
        switch (localFieldId) {
            case 0:
                return onChangeCellVm((CategoryItemCellViewModel) object, fieldId);
            case 1:
                return onChangeCategoryItem((ObservableField<CategoryItem>) object, fieldId);
            case 2:
                return onChangeSelectedCell((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    private boolean onChangeCellVm(CategoryItemCellViewModel CellVm, int fieldId) {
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
        // Only field id 0 is handled; any other id returns false, so no rebind is requested.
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

    private boolean onChangeSelectedCell(ObservableBoolean SelectedCell, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    // Only the selection-dependent views use 0x4, so toggling selection does not
                    // re-read the category item.
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are read and zeroed under the lock, so a change that arrives mid-bind sets
            // a fresh bit for another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int categoryItemTextRes = 0;
        viewmodel.cell.CategoryItemCellViewModel cellVm = mCellVm;
        int categoryItemColor = 0;
        model.dumbstruck.CategoryItem categoryItem = null;
        boolean SelectedCellBoolean = false;
        android.databinding.ObservableField<model.dumbstruck.CategoryItem> cellVmCategoryItem = null;
        android.databinding.ObservableBoolean cellVmSelected = null;
        android.graphics.PorterDuff.Mode imageViewColorFilterIconAndroidgraphicsPorterDuffModeADDImageViewColorFilterIconAndroidgraphicsPorterDuffModeNull = null;
        int categoryItemSmIconRes = 0;
        boolean SelectedCell = false;

        // 0xf covers all four bits, so any pending change re-registers slot 0 on the current view
        // model.
        if ((dirtyFlags & 0xfL) != 0) {
            updateRegistration(0, cellVm);


            // 0xb is 0x1 | 0x2 | 0x8: view model replaced, new category value or full
            // invalidation. A selection change alone (0x4) skips this block.
            if ((dirtyFlags & 0xbL) != 0) {

                    if (cellVm != null) {
                        // read cellVm.categoryItem
                        cellVmCategoryItem = cellVm.categoryItem;
                    }
                    // Moves slot 1 onto the current categoryItem field, so setting a new value on
                    // that field marks 0x2.
                    updateRegistration(1, cellVmCategoryItem);


                    if (cellVmCategoryItem != null) {
                        // read cellVm.categoryItem.get()
                        categoryItem = cellVmCategoryItem.get();
                    }


                    // A null view model, field or value leaves the text, color and small icon
                    // values at 0.
                    if (categoryItem != null) {
                        // read cellVm.categoryItem.get().textRes
                        categoryItemTextRes = categoryItem.getTextRes();
                        // read cellVm.categoryItem.get().color
                        categoryItemColor = categoryItem.getColor();
                        // read cellVm.categoryItem.get().smIconRes
                        categoryItemSmIconRes = categoryItem.getSmIconRes();
                    }
            }
            // 0xd is 0x1 | 0x4 | 0x8, the selection counterpart of 0xb. A category change alone
            // (0x2) skips this block.
            if ((dirtyFlags & 0xdL) != 0) {

                    // selected() is called on every selection pass, and slot 2 is then moved to
                    // whatever ObservableBoolean it returns.
                    if (cellVm != null) {
                        // read cellVm.selected
                        cellVmSelected = cellVm.selected();
                    }
                    updateRegistration(2, cellVmSelected);


                    // A null view model or a null boolean leaves the selection false.
                    if (cellVmSelected != null) {
                        // read cellVm.selected.get()
                        SelectedCellBoolean = cellVmSelected.get();
                    }
                if((dirtyFlags & 0xdL) != 0) {
                    if(SelectedCellBoolean) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }



                        // read cellVm.selected.get() ? PorterDuff.Mode.ADD : null
                        SelectedCell = SelectedCellBoolean;
                    // Example: a selected cell gets PorterDuff.Mode.ADD, while an unselected one
                    // keeps the mode null, which is passed on as is.
                    if(SelectedCell) {
                        imageViewColorFilterIconAndroidgraphicsPorterDuffModeADDImageViewColorFilterIconAndroidgraphicsPorterDuffModeNull = PorterDuff.Mode.ADD;
                    }
            }
        }
        // Example: with only 0x4 set, 0x4 & 0xb is 0. The category locals still hold their
        // defaults, but this block is skipped, so no zeros are written over the views.
        if ((dirtyFlags & 0xbL) != 0) {

            // The same color is used as the background here and is passed to the icon through
            // setColorFilterWtf.
            this.backgroundImage.setBackgroundColor(categoryItemColor);
            this.backgroundImage.setImageResource(categoryItemSmIconRes);
            this.titleText.setText(categoryItemTextRes);
            this.iconImage.setColorFilterWtf(categoryItemColor);
        }
        // This block uses the same mask as the selection reads, so the values written here were
        // always read in this pass.
        if ((dirtyFlags & 0xdL) != 0) {

            this.titleText.setSelected(SelectedCell);
            this.iconImage.setSelected(SelectedCell);
            this.iconImage.setColorFilterMode(imageViewColorFilterIconAndroidgraphicsPorterDuffModeADDImageViewColorFilterIconAndroidgraphicsPorterDuffModeNull);
        }
    }

    @NonNull
    public static CellCategoryItemSelectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Same as the four-argument form, using the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellCategoryItemSelectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates through DataBindingUtil, which can attach the view to root and returns the
        // binding for it.
        return DataBindingUtil.<CellCategoryItemSelectionBinding>inflate(inflater, R.layout.cell_category_item_selection, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static CellCategoryItemSelectionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellCategoryItemSelectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and binds the detached view directly.
        return bind(inflater.inflate(R.layout.cell_category_item_selection, null, false), bindingComponent);
    }

    @NonNull
    public static CellCategoryItemSelectionBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellCategoryItemSelectionBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not this layout's marker, so a view from another layout
        // cannot be bound here.
        if (!"layout/cell_category_item_selection_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CellCategoryItemSelectionBinding(bindingComponent, view);
    }
}

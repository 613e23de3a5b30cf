/*
 * Connects the explore page layout to an ExploreViewModel, pushing its busy flag, trending
 * hashtags, public feed items, categories and search click handler into the page, its three tables
 * and the search bar. The view model and its observable fields are watched through local field ids
 * 0 to 4, and each change sets one bit in mDirtyFlags through the onChange methods. requestRebind
 * then leads to executeBindings, which takes and clears the bits under the lock and re-reads and
 * re-pushes only the values whose masks match. Instances are made through the static inflate or
 * bind methods, which check the root view's layout tag before constructing.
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
import android.widget.FrameLayout;

import com.evdevo.dumbstruck.R;

import java.util.ArrayList;

import model.dumbstruck.CategoryItem;
import model.dumbstruck.Hashtag;
import model.dumbstruck.PublicFeedItem;

import page.ExplorePage;

import table.CategoryItemTable;
import table.HashtagTable;
import table.PublicFeedItemTable;

import view.AnimatedEditText;

import viewmodel.ExploreViewModel;

public class PageExploreBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * Views that have an id but no binding expression; mapBindings puts them in slots 5 and 6 of
     * the bindings array.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        viewsWithIds.put(R.id.exploreCategoriesHeader, 5);
        viewsWithIds.put(R.id.exploreTrendingHeader, 6);
    }
    public final FrameLayout exploreCategoriesHeader;
    public final FrameLayout exploreTrendingHeader;
    /**
     * The tagged views that receive bound values, each taken from a fixed slot of the bindings
     * array.
     */
    private final ExplorePage mboundsofdumbstruckpageexplorepageExploreBind;
    private final PublicFeedItemTable mboundsofdumbstrucktablepublicFeedItemTableFeedsBind;
    private final CategoryItemTable mboundsofdumbstrucktablecategoryItemTableCategoriesBind;
    private final HashtagTable mboundsofdumbstrucktablehashtagTableHashtagsBind;
    public final AnimatedEditText searchBar;
    private ExploreViewModel vm;
    /**
     * Bits: 0x1 trendingHashtags, 0x2 publicFeeds, 0x4 isBusy, 0x8 vm, 0x10 categories, 0x20 full
     * invalidate. The initial all-ones value is replaced by invalidateAll in the constructor.
     */
    private long mDirtyFlags = -1L;

    public PageExploreBinding(DataBindingComponent bindingComponent, View root) {
        // The 5 is the number of observable slots, local field ids 0 to 4, dispatched in
        // onFieldChange.
        super(bindingComponent, root, 5);
        // Seven slots: 0 to 4 hold the tagged views and 5 and 6 the views listed in viewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, includes, viewsWithIds);
        this.exploreCategoriesHeader = (FrameLayout) bindings[5];
        this.exploreTrendingHeader = (FrameLayout) bindings[6];
        this.mboundsofdumbstruckpageexplorepageExploreBind = (ExplorePage) bindings[0];
        // mapBindings has already found this view by its tag, so the tag is cleared here.
        this.mboundsofdumbstruckpageexplorepageExploreBind.setTag(null);
        this.mboundsofdumbstrucktablepublicFeedItemTableFeedsBind = (PublicFeedItemTable) bindings[2];
        this.mboundsofdumbstrucktablepublicFeedItemTableFeedsBind.setTag(null);
        this.mboundsofdumbstrucktablecategoryItemTableCategoriesBind = (CategoryItemTable) bindings[3];
        this.mboundsofdumbstrucktablecategoryItemTableCategoriesBind.setTag(null);
        this.mboundsofdumbstrucktablehashtagTableHashtagsBind = (HashtagTable) bindings[4];
        this.mboundsofdumbstrucktablehashtagTableHashtagsBind.setTag(null);
        this.searchBar = (AnimatedEditText) bindings[1];
        this.searchBar.setTag(null);
        setRootTag(root);
        // Sets only the 0x20 bit. Every mask in executeBindings includes it, so the first pass
        // reads and sets every value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings has work left.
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
            // binding id of "vm"
            case 3 :
                // A value of another type throws ClassCastException here instead of returning
                // false.
                setVm((ExploreViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
            }
        return variableSet;
    }

    public void setVm(ExploreViewModel vm) {
        // Registers the view model under local field 3, so its own notifications reach onChangeVm.
        // Passing a different or null view model drops the listener on the old one.
        updateRegistration(3, vm);
        this.vm = vm;
        synchronized(this) {
            // 0x8 appears in every mask used by executeBindings, so a new view model re-reads
            // every property.
            mDirtyFlags |= 0x8L;
        }
        super.requestRebind();
    }

    public ExploreViewModel getVm() {
        return vm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each local field id n sets dirty bit 1 << n: id 0 sets 0x1 and id 4 sets 0x10.
        switch (localFieldId) {
            case 0 :
                return onChangeTrendingHash((ObservableField<ArrayList<Hashtag>>) object, fieldId);
            case 1 :
                return onChangePublicFeedsV((ObservableField<ArrayList<PublicFeedItem>>) object, fieldId);
            case 2 :
                return onChangeIsBusyVm((ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeVm((ExploreViewModel) object, fieldId);
            case 4 :
                return onChangeCategoriesVm((ObservableField<ArrayList<CategoryItem>>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTrendingHash(ObservableField<ArrayList<Hashtag>> trendingHashtagsVm, int fieldId) {
        switch (fieldId) {
            // Only fieldId 0, the whole-object notification that ObservableField and
            // ObservableBoolean send from set, marks the value dirty. Any other property id
            // returns false and triggers no rebind.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangePublicFeedsV(ObservableField<ArrayList<PublicFeedItem>> publicFeedsVm, int fieldId) {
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
    private boolean onChangeIsBusyVm(ObservableBoolean isBusyVm, int fieldId) {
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
    /**
     * Property-specific notifications from the view model are ignored. Only a whole-object
     * notification re-reads everything.
     */
    private boolean onChangeVm(ExploreViewModel vm, int fieldId) {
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
    private boolean onChangeCategoriesVm(ObservableField<ArrayList<CategoryItem>> categoriesVm, int fieldId) {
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

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        ObservableField<ArrayList<PublicFeedItem>> vmPublicFeeds = null;
        boolean vmIsBusyGet = false;
        ObservableBoolean vmIsBusy = null;
        ArrayList<Hashtag> vmTrendingHashtagsGet = null;
        ExploreViewModel vm = this.vm;
        ObservableField<ArrayList<CategoryItem>> vmCategories = null;
        ObservableField<ArrayList<Hashtag>> vmTrendingHashtags = null;
        ArrayList<PublicFeedItem> vmPublicFeedsGet = null;
        View.OnClickListener vmOnClickSearch = null;
        ArrayList<CategoryItem> vmCategoriesGet = null;

        synchronized(this) {
            // The bits are read and cleared under the lock. A change that arrives while bindings
            // run sets fresh bits and needs another rebind, so it is not wiped out.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: after only isBusy fires, dirtyFlags is 0x4. Then 0x29 & 0x4 is 0 and 0x2c & 0x4
        // is 0x4, so only isBusy is read and only setIsBusy runs.
        if ((dirtyFlags & 0x3fL) != 0) {
            updateRegistration(3, vm);
            if ((dirtyFlags & 0x29L) != 0) {
                if (vm != null) {
                    // read vm.trendingHashtags
                    vmTrendingHashtags = vm.trendingHashtags;
                }
                // Registering the current field moves the listener off any field the previous view
                // model held. A null field just unregisters slot 0.
                updateRegistration(0, vmTrendingHashtags);
                if (vmTrendingHashtags != null) {
                    // read vm.trendingHashtags.get()
                    vmTrendingHashtagsGet = vmTrendingHashtags.get();
                }
            }
            if ((dirtyFlags & 0x2aL) != 0) {
                if (vm != null) {
                    // read vm.publicFeeds
                    vmPublicFeeds = vm.publicFeeds;
                }
                updateRegistration(1, vmPublicFeeds);
                if (vmPublicFeeds != null) {
                    // read vm.publicFeeds.get()
                    vmPublicFeedsGet = vmPublicFeeds.get();
                }
            }
            if ((dirtyFlags & 0x2cL) != 0) {
                if (vm != null) {
                    // read vm.isBusy
                    vmIsBusy = vm.isBusy;
                }
                updateRegistration(2, vmIsBusy);
                if (vmIsBusy != null) {
                    // read vm.isBusy.get()
                    vmIsBusyGet = vmIsBusy.get();
                }
            }
            // onClickSearch is a plain field, not an observable, so it is re-read only on a new
            // view model (0x8) or a full invalidate (0x20).
            if ((dirtyFlags & 0x28L) != 0 && vm != null) {
                // read vm.onClickSearch
                vmOnClickSearch = vm.onClickSearch;
            }
            if ((dirtyFlags & 0x38L) != 0) {
                if (vm != null) {
                    // read vm.categories
                    vmCategories = vm.categories;
                }
                updateRegistration(4, vmCategories);
                if (vmCategories != null) {
                    // read vm.categories.get()
                    vmCategoriesGet = vmCategories.get();
                }
            }
        }
        // With a null view model the defaults reach the views: false for busy, null for each item
        // list and the click listener.
        if ((dirtyFlags & 0x2cL) != 0) {
            this.mboundsofdumbstruckpageexplorepageExploreBind.setIsBusy(vmIsBusyGet);
        }
        if ((dirtyFlags & 0x2aL) != 0) {
            this.mboundsofdumbstrucktablepublicFeedItemTableFeedsBind.setItems(vmPublicFeedsGet);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            this.mboundsofdumbstrucktablecategoryItemTableCategoriesBind.setItems(vmCategoriesGet);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            this.mboundsofdumbstrucktablehashtagTableHashtagsBind.setItems(vmTrendingHashtagsGet);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            this.searchBar.setOnClickListener(vmOnClickSearch);
        }
    }

    public static PageExploreBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static PageExploreBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        return (PageExploreBinding) DataBindingUtil.inflate(inflater, R.layout.page_explore, root, attachToRoot,
                bindingComponent);
    }

    public static PageExploreBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static PageExploreBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent and unattached, then goes through bind, which checks the
        // layout tag.
        return bind(inflater.inflate(R.layout.page_explore, null, false), bindingComponent);
    }

    public static PageExploreBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static PageExploreBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only the root of page_explore carries this tag. Any other view throws, showing the tag
        // it found.
        if (!"layout/page_explore_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageExploreBinding(bindingComponent, view);
    }
}

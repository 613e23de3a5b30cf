/*
 * Binds the page_create_post layout to a CreateElicitationViewModel: it finds twelve views, keeps
 * listeners on the view model and on seven of its observable members, and copies their values into
 * the views. Each observed source owns one bit of mDirtyFlags, and bit 0x100 stands for a full
 * refresh. A change notice or a setVm call sets bits and requests a rebind. executeBindings then
 * takes and clears the flags under the lock, reads only the members whose masks are hit, registers
 * listeners on the holders it reads and writes the matching views. Instances come from the static
 * inflate and bind methods, which pass the root view to the constructor.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.graphics.Bitmap;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import binding.PropertyToField;
import binding.adapter.autocompletetextview.Adapter;
import binding.adapter.textview.Text;

import com.evdevo.dumbstruck.R;

import java.util.ArrayList;

import model.dumbstruck.CategoryItem;

import page.CreateElicitationChildPage;

import table.CategoryItemTable;

import view.MultiAutoCompleteTextView;
import view.adapter.TagSearchAdapter;

import viewmodel.CreateElicitationViewModel;

public class PageCreatePostBinding extends ViewDataBinding {

    /**
     * No included layouts, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views found by resource id rather than by binding tag, each with its slot in the bindings
     * array: the caption container goes to slot 10 and the options container to slot 11.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.captionTextContainer, 10);
        sViewsWithIds.put(R.id.postOptionsContainer, 11);
    }

    public final EditText captionCursorTracker;
    public final MultiAutoCompleteTextView captionText;
    public final FrameLayout captionTextContainer;
    public final TextView captionTextCount;
    public final ImageView contentThumb;
    /**
     * Root of the layout, found at slot 0; kept private like the other bound-only views, so
     * callers reach only the public fields.
     */
    private final CreateElicitationChildPage childPage;
    private final TextView captionLabel;
    private final TextView postOptionTwitterView;
    private final TextView postOptionFacebookView;
    private final TextView postOptionClipboardView;
    private final CategoryItemTable categoryItemTable;
    public final LinearLayout postOptionsContainer;
    /**
     * Current view model; may be null, in which case executeBindings writes default values into
     * every view.
     */
    private CreateElicitationViewModel mVm;
    /**
     * One bit per observed source: 0x1 Twitter flag, 0x2 caption count, 0x4 thumbnail, 0x8 vm,
     * 0x10 clipboard flag, 0x20 caption, 0x40 categories, 0x80 Facebook flag, and 0x100 marks a
     * full refresh. It starts with all bits set until the constructor's invalidateAll replaces it
     * with 0x100.
     */
    private long mDirtyFlags = -1L;

    public PageCreatePostBinding(DataBindingComponent bindingComponent, View root) {
        // 8 is the number of local observable slots, matching ids 0 to 7 used by
        // updateRegistration and onFieldChange.
        super(bindingComponent, root, 8);
        // Collects the 12 views into an array indexed by slot: slots 0 to 9 come from binding
        // tags, and 10 and 11 come from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.captionCursorTracker = (EditText) bindings[2];
        // Each tag-mapped view has its tag cleared once it is stored; the two containers found by
        // id are left as they are.
        this.captionCursorTracker.setTag(null);
        this.captionText = (MultiAutoCompleteTextView) bindings[3];
        this.captionText.setTag(null);
        this.captionTextContainer = (FrameLayout) bindings[10];
        this.captionTextCount = (TextView) bindings[4];
        this.captionTextCount.setTag(null);
        this.contentThumb = (ImageView) bindings[1];
        this.contentThumb.setTag(null);
        this.childPage = (CreateElicitationChildPage) bindings[0];
        this.childPage.setTag(null);
        this.captionLabel = (TextView) bindings[5];
        this.captionLabel.setTag(null);
        this.postOptionTwitterView = (TextView) bindings[6];
        this.postOptionTwitterView.setTag(null);
        this.postOptionFacebookView = (TextView) bindings[7];
        this.postOptionFacebookView.setTag(null);
        this.postOptionClipboardView = (TextView) bindings[8];
        this.postOptionClipboardView.setTag(null);
        this.categoryItemTable = (CategoryItemTable) bindings[9];
        this.categoryItemTable.setTag(null);
        this.postOptionsContainer = (LinearLayout) bindings[11];
        setRootTag(root);
        // Starts with a full refresh so the first executeBindings writes every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs, since 0x100 alone is part of every mask in
            // executeBindings, so every value is read again on the next pass.
            mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Checks only this binding's own flags; any non-zero bit means executeBindings still
            // has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 3 is accepted, as the vm; any other id returns false and changes
        // nothing, and a value of another type fails the cast.
        switch (variableId) {
            case 3:
                setVm((CreateElicitationViewModel) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setVm(CreateElicitationViewModel Vm) {
        // Registers the new view model in slot 3, the slot that onFieldChange routes to
        // onChangeVm, before storing it.
        updateRegistration(3, Vm);
        this.mVm = Vm;
        synchronized (this) {
            // Bit 0x8 is part of every vm-dependent mask, so the next pass reads every member
            // again from the new model.
            mDirtyFlags |= 0x8L;
        }
        super.requestRebind();
    }

    public CreateElicitationViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot ids match the updateRegistration calls in executeBindings; an unknown id returns
        // false, so no rebind follows.
        switch (localFieldId) {
            case 0:
                return onChangePostOptionTw((ObservableBoolean) object, fieldId);
            case 1:
                return onChangePostCaptionT((ObservableInt) object, fieldId);
            case 2:
                return onChangeContentThumb((ObservableField<Bitmap>) object, fieldId);
            case 3:
                return onChangeVm((CreateElicitationViewModel) object, fieldId);
            case 4:
                return onChangePostOptionCl((ObservableBoolean) object, fieldId);
            case 5:
                return onChangePostCaptionV((ObservableField<String>) object, fieldId);
            case 6:
                return onChangeCategoriesVm((ObservableField<ArrayList<CategoryItem>>) object, fieldId);
            case 7:
                return onChangePostOptionFa((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    /**
     * Only fieldId 0 sets the bit and returns true; any other fieldId returns false and leaves the
     * flags alone. The handlers below follow the same rule, each with its own bit.
     */
    private boolean onChangePostOptionTw(ObservableBoolean PostOptionTwitterSelectedVm, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    private boolean onChangePostCaptionT(ObservableInt PostCaptionTextCountVm, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }

    private boolean onChangeContentThumb(ObservableField<Bitmap> ContentThumbVm, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
        }
        return false;
    }

    /**
     * Uses bit 0x8, as setVm does, so a change reported by the vm itself reads all of its members
     * again.
     */
    private boolean onChangeVm(CreateElicitationViewModel Vm, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
        }
        return false;
    }

    private boolean onChangePostOptionCl(ObservableBoolean PostOptionClipboardSelectedVm, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
        }
        return false;
    }

    private boolean onChangePostCaptionV(ObservableField<String> PostCaptionVm, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
        }
        return false;
    }

    private boolean onChangeCategoriesVm(ObservableField<ArrayList<CategoryItem>> CategoriesVm, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
        }
        return false;
    }

    private boolean onChangePostOptionFa(ObservableBoolean PostOptionFacebookSelectedVm, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and clears the flags under the lock, so a change that arrives while views are
        // being written sets fresh bits for the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        TagSearchAdapter adapterVm = null;
        android.widget.MultiAutoCompleteTextView.Tokenizer tokenizerVm = null;
        View.OnClickListener onClickPostOptionTwiViewModelOnClickPostOptionTwitterViewAndroidViewViewOnClickListener = null;
        View.OnClickListener onClickPostOptionFacViewModelOnClickPostOptionFacebookViewAndroidViewViewOnClickListener = null;
        int intPostCaptionTextCountVmGetJavaLangInteger0 = 0;
        int captionTextCountColor = 0;
        MultiAutoCompleteTextView.OnNewConstraintListener onNewFilterConstraint = null;
        PropertyToField<String> postCaptionToSource = null;
        MovementMethod scrollingMovementMethod = null;
        String postCaptionVmGetJavaLangString = null;
        View.OnClickListener onClickPostOptionCliViewModelOnClickPostOptionClipboardViewAndroidViewViewOnClickListener = null;
        boolean postOptionTwitterSelected1 = false;
        // Read once for the whole pass. A null vm leaves every local at its default: null text,
        // bitmap, listeners and items, false selections and a count of 0.
        CreateElicitationViewModel vm = mVm;
        Bitmap contentThumbVm = null;
        ObservableBoolean postOptionTwitterSelectedVm = null;
        ObservableInt postCaptionTextCountVm = null;
        ObservableBoolean postOptionClipboardSelectedVm = null;
        boolean postOptionFacebookSelectedVmGet1 = false;
        ObservableField<String> postCaptionVm = null;
        ObservableBoolean postOptionFacebookSelectedVm = null;
        ObservableField<ArrayList<CategoryItem>> categoriesVm1 = null;
        boolean postOptionClipboardVmGetBoolean1 = false;
        ArrayList<CategoryItem> categoriesVm = null;
        boolean doctaredBgCountboolean0 = false;
        ObservableField<Bitmap> contentThumbVm1 = null;

        // The movement method depends on nothing in the vm, so it is fetched only on a full
        // refresh.
        if ((dirtyFlags & 0x100L) != 0) {
            scrollingMovementMethod = ScrollingMovementMethod.getInstance();
        }
        // 0x1ff covers every source bit plus 0x100, so the reads below run whenever any bit is
        // set.
        if ((dirtyFlags & 0x1ffL) != 0) {

            // Takes the observable holders themselves; their values are read in the masked blocks
            // below.
            if (vm != null) {
                // read vm.postOptionTwitterSelected
                postOptionTwitterSelectedVm = vm.postOptionTwitterSelected;
                // read vm.postCaptionTextCount
                postCaptionTextCountVm = vm.postCaptionTextCount;
                // read vm.postOptionFacebookSelected
                postOptionFacebookSelectedVm = vm.postOptionFacebookSelected;
                // read vm.contentThumb
                contentThumbVm1 = vm.contentThumb;
                // read vm.postOptionClipboardSelected
                postOptionClipboardSelectedVm = vm.postOptionClipboardSelected;
                // read vm.postCaption
                postCaptionVm = vm.postCaption;
                // read vm.categories
                categoriesVm1 = vm.categories;
            }

            // Registers slot 3 on the current vm on every pass that reaches this block.
            updateRegistration(3, vm);
            // The adapter, tokenizer, click listeners, constraint listener and postCaptionToSource
            // are plain members with no listener of their own, so they are read only when the vm
            // is replaced (0x8) or on a full refresh (0x100).
            if ((dirtyFlags & 0x108L) != 0) {

                if (vm != null) {
                    // read vm.adapter
                    adapterVm = vm.adapter;
                    // read vm.tokenizer
                    tokenizerVm = vm.tokenizer;
                    // read vm.onClickPostOptionTwitter
                    onClickPostOptionTwiViewModelOnClickPostOptionTwitterViewAndroidViewViewOnClickListener = vm.onClickPostOptionTwitter;
                    // read vm.onClickPostOptionFacebook
                    onClickPostOptionFacViewModelOnClickPostOptionFacebookViewAndroidViewViewOnClickListener = vm.onClickPostOptionFacebook;
                    // read vm.onNewFilterConstraint
                    onNewFilterConstraint = vm.onNewFilterConstraint;
                    // read vm.postCaptionToSource
                    postCaptionToSource = vm.postCaptionToSource;
                    // read vm.onClickPostOptionClipboard
                    onClickPostOptionCliViewModelOnClickPostOptionClipboardViewAndroidViewViewOnClickListener = vm.onClickPostOptionClipboard;
                }
            }
            // 0x109 means a full refresh, a vm change or a Twitter flag change; each mask below
            // follows the same pattern with its own bit.
            if ((dirtyFlags & 0x109L) != 0) {

                // Registers the holder just read, so later changes to it reach onFieldChange as
                // slot 0.
                updateRegistration(0, postOptionTwitterSelectedVm);

                if (postOptionTwitterSelectedVm != null) {
                    // read postOptionTwitterSelectedVm.get()
                    postOptionTwitterSelected1 = postOptionTwitterSelectedVm.get();
                }
            }
            if ((dirtyFlags & 0x10aL) != 0) {

                // Registers the count holder in slot 1; if the holder is null the count stays 0.
                updateRegistration(1, postCaptionTextCountVm);

                if (postCaptionTextCountVm != null) {
                    // read postCaptionTextCountVm.get()
                    intPostCaptionTextCountVmGetJavaLangInteger0 = postCaptionTextCountVm.get();
                }
                // a negative count is shown in red, otherwise in green
                doctaredBgCountboolean0 = (intPostCaptionTextCountVmGetJavaLangInteger0) >= 0;
                if ((dirtyFlags & 0x10aL) != 0) {
                    if (doctaredBgCountboolean0) {
                        dirtyFlags |= 0x400L;
                    }
                    else {
                        dirtyFlags |= 0x200L;
                    }
                }

                // Zero counts as non-negative: a count of 0 takes light_green and a count of -3
                // takes red. The colour is looked up in the root's resources on each pass through
                // this block.
                if (doctaredBgCountboolean0) {
                    captionTextCountColor = getRoot().getResources().getColor(R.color.light_green);
                }
                else {
                    captionTextCountColor = getRoot().getResources().getColor(R.color.red);
                }
            }
            if ((dirtyFlags & 0x10cL) != 0) {

                // If the holder is null, contentThumbVm stays null and the image view is later
                // given null.
                updateRegistration(2, contentThumbVm1);

                if (contentThumbVm1 != null) {
                    // read contentThumbVm1.get()
                    contentThumbVm = contentThumbVm1.get();
                }
            }
            if ((dirtyFlags & 0x118L) != 0) {

                updateRegistration(4, postOptionClipboardSelectedVm);

                if (postOptionClipboardSelectedVm != null) {
                    // read postOptionClipboardSelectedVm.get()
                    postOptionClipboardVmGetBoolean1 = postOptionClipboardSelectedVm.get();
                }
            }
            if ((dirtyFlags & 0x128L) != 0) {

                // Registers the caption holder in slot 5; a null holder leaves the caption string
                // null.
                updateRegistration(5, postCaptionVm);

                if (postCaptionVm != null) {
                    // read postCaptionVm.get()
                    postCaptionVmGetJavaLangString = postCaptionVm.get();
                }
            }
            if ((dirtyFlags & 0x148L) != 0) {

                // Registers the categories holder in slot 6; the list itself is passed on as read.
                updateRegistration(6, categoriesVm1);

                if (categoriesVm1 != null) {
                    // read categoriesVm1.get()
                    categoriesVm = categoriesVm1.get();
                }
            }
            if ((dirtyFlags & 0x188L) != 0) {

                updateRegistration(7, postOptionFacebookSelectedVm);

                if (postOptionFacebookSelectedVm != null) {
                    // read postOptionFacebookSelectedVm.get()
                    postOptionFacebookSelectedVmGet1 = postOptionFacebookSelectedVm.get();
                }
            }
        }
        // The caption string is written to captionCursorTracker; captionText is not set from
        // postCaption here and is wired to postCaptionToSource in the 0x108 block instead.
        if ((dirtyFlags & 0x128L) != 0) {
            this.captionCursorTracker.setText(postCaptionVmGetJavaLangString);
        }
        // Fixed settings applied only on a full refresh: scrolling for the caption box, blue
        // colouring for hashtags and user tags, and a selected caption label.
        if ((dirtyFlags & 0x100L) != 0) {
            this.captionText.setMovementMethod(scrollingMovementMethod);
            Text.setColorHashtags(this.captionText, true);
            Text.setHashtagColor(this.captionText, getRoot().getResources().getColor(R.color.blue));
            Text.setColorUserTags(this.captionText, true);
            Text.setUserTagColor(this.captionText, getRoot().getResources().getColor(R.color.blue));
            this.captionLabel.setSelected(true);
        }
        // Installed only when the vm is replaced or on a full refresh; with a null vm every one of
        // these is set to null.
        if ((dirtyFlags & 0x108L) != 0) {
            this.captionText.setTokenizer(tokenizerVm);
            Adapter.setAdapter(this.captionText, adapterVm);
            this.captionText.setOnNewConstraint(onNewFilterConstraint);
            Text.setTextToSource(this.captionText, postCaptionToSource);
            this.postOptionTwitterView.setOnClickListener(onClickPostOptionTwiViewModelOnClickPostOptionTwitterViewAndroidViewViewOnClickListener);
            this.postOptionFacebookView.setOnClickListener(onClickPostOptionFacViewModelOnClickPostOptionFacebookViewAndroidViewViewOnClickListener);
            this.postOptionClipboardView.setOnClickListener(onClickPostOptionCliViewModelOnClickPostOptionClipboardViewAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x10aL) != 0) {
            // Colour and number are written together, both derived from the same count read above.
            this.captionTextCount.setTextColor(captionTextCountColor);
            Text.setText(this.captionTextCount, intPostCaptionTextCountVmGetJavaLangInteger0);
        }
        if ((dirtyFlags & 0x10cL) != 0) {
            // Receives null when the thumbnail holder is empty or the vm is null.
            this.contentThumb.setImageBitmap(contentThumbVm);
        }
        // The three option views take their selected state from the three flags; each is false
        // when its holder or the vm is null.
        if ((dirtyFlags & 0x109L) != 0) {
            this.postOptionTwitterView.setSelected(postOptionTwitterSelected1);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            this.postOptionFacebookView.setSelected(postOptionFacebookSelectedVmGet1);
        }
        if ((dirtyFlags & 0x118L) != 0) {
            this.postOptionClipboardView.setSelected(postOptionClipboardVmGetBoolean1);
        }
        if ((dirtyFlags & 0x148L) != 0) {
            // The category list is passed as read, or null when the holder or vm is missing.
            this.categoryItemTable.setItems(categoriesVm);
        }
    }

    /**
     * Uses the default binding component; the three-argument overload below does the same when a
     * parent is given.
     */
    public static PageCreatePostBinding inflate(LayoutInflater inflater) {
        return PageCreatePostBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static PageCreatePostBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent, then bind checks the root tag before creating the binding.
        return PageCreatePostBinding.bind(inflater.inflate(R.layout.page_create_post, null, false), bindingComponent);
    }

    public static PageCreatePostBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static PageCreatePostBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and returns its binding, attaching it to root only
        // when attachToRoot is true.
        return DataBindingUtil.<PageCreatePostBinding>inflate(inflater, R.layout.page_create_post, root, attachToRoot, bindingComponent);
    }

    public static PageCreatePostBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static PageCreatePostBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; any other tag, or none, throws with the tag in
        // the message.
        if (!"layout/page_create_post_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageCreatePostBinding(bindingComponent, view);
    }
}

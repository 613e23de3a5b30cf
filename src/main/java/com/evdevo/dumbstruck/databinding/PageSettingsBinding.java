/*
 * Binds a settings page layout to a SettingsViewModel: fourteen TextViews get the view model's
 * click listeners, text and selected or enabled state, and the root SettingsPage gets its busy
 * flag. One long field, mDirtyFlags, is shared by every method and holds one bit per observable
 * source, plus one for the view model itself and one for a full refresh. Setters and observable
 * callbacks only set bits and ask for a rebind. executeBindings later takes the bits and updates
 * only the views whose sources changed. Use the static inflate or bind methods to create an
 * instance.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.evdevo.dumbstruck.R;

import page.SettingsPage;

import viewmodel.SettingsViewModel;

public class PageSettingsBinding extends ViewDataBinding {
    /**
     * Both are null, so mapBindings gets no included-layout table and no id lookup table for the
     * fifteen views it collects.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Root of the layout, slot 0 of the mapped views; it takes only the busy flag from the view
     * model.
     */
    private final SettingsPage mSettingsPage;
    private final TextView mNameView;
    private final TextView mSaveGalleryView;
    private final TextView mClearCacheView;
    private final TextView mTermsView;
    private final TextView mPrivacyPolicyView;
    private final TextView mSignOutView;
    private final TextView mUsernameView;
    private final TextView mEmailView;
    private final TextView mPasswordView;
    private final TextView mConnectFacebookView;
    private final TextView mConnectTwitterView;
    private final TextView mFollowingView;
    private final TextView mFollowersView;
    private final TextView mAllowMessagesView;
    /**
     * Bits 0x1 to 0x200 follow the local field ids 0 to 9 in onFieldChange. 0x40 also marks a new
     * view model, and 0x400 is set only by invalidateAll. The -1 start keeps hasPendingBindings
     * true until the constructor's invalidateAll sets 0x400 in its place.
     */
    private long mDirtyFlags = -1L;

    /**
     * Can be null; executeBindings then leaves every listener, text and flag at its null or false
     * default.
     */
    private SettingsViewModel mVm;

    public PageSettingsBinding(DataBindingComponent bindingComponent, View root) {
        // The 10 is the number of observable slots that updateRegistration can use, ids 0 to 9,
        // which matches the cases in onFieldChange.
        super(bindingComponent, root, 10);
        // Collects the 15 tagged views of the inflated layout into an array by index. The index
        // order is not the field order: the views for slots 10 to 14 are declared right after the
        // name view.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.mSettingsPage = (SettingsPage) bindings[0];
        // Each mapped view's tag is cleared once it has been found, so the tags used for mapping
        // are not left on the views.
        this.mSettingsPage.setTag((Object) null);
        this.mNameView = (TextView) bindings[1];
        this.mNameView.setTag((Object) null);
        this.mSaveGalleryView = (TextView) bindings[10];
        this.mSaveGalleryView.setTag((Object) null);
        this.mClearCacheView = (TextView) bindings[11];
        this.mClearCacheView.setTag((Object) null);
        this.mTermsView = (TextView) bindings[12];
        this.mTermsView.setTag((Object) null);
        this.mPrivacyPolicyView = (TextView) bindings[13];
        this.mPrivacyPolicyView.setTag((Object) null);
        this.mSignOutView = (TextView) bindings[14];
        this.mSignOutView.setTag((Object) null);
        this.mUsernameView = (TextView) bindings[2];
        this.mUsernameView.setTag((Object) null);
        this.mEmailView = (TextView) bindings[3];
        this.mEmailView.setTag((Object) null);
        this.mPasswordView = (TextView) bindings[4];
        this.mPasswordView.setTag((Object) null);
        this.mConnectFacebookView = (TextView) bindings[5];
        this.mConnectFacebookView.setTag((Object) null);
        this.mConnectTwitterView = (TextView) bindings[6];
        this.mConnectTwitterView.setTag((Object) null);
        this.mFollowingView = (TextView) bindings[7];
        this.mFollowingView.setTag((Object) null);
        this.mFollowersView = (TextView) bindings[8];
        this.mFollowersView.setTag((Object) null);
        this.mAllowMessagesView = (TextView) bindings[9];
        this.mAllowMessagesView.setTag((Object) null);
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings writes every view even before a
        // view model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of ORing. Any earlier bits are dropped, but that loses nothing,
            // since 0x400 matches every mask in executeBindings.
            mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit, from a setter, a callback or invalidateAll, has not yet been
            // used by executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 3 is accepted and is cast to SettingsViewModel. Any other id returns
        // false and changes nothing, while a value of the wrong type throws ClassCastException.
        boolean variableSet = true;
        switch (variableId) {
            case 3 :
                setVm((SettingsViewModel) variable);
                break;
            default :
                variableSet = false;
            }
        return variableSet;
    }

    public void setVm(SettingsViewModel Vm) {
        // Moves the watch in slot 6 to the new view model before the field changes. Later changes
        // that the view model itself reports then come in through onChangeVm and set the same 0x40
        // bit.
        updateRegistration(6, Vm);
        this.mVm = Vm;
        synchronized (this) {
            // Bit 0x40 is in every mask in executeBindings, so a new view model refreshes all
            // listeners, texts and flags at once.
            mDirtyFlags |= 0x40L;
        }
        super.requestRebind();
    }
    public SettingsViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by registration slot: the cases here match the first argument of each
        // updateRegistration call in executeBindings and setVm. Each slot's handler sets its own
        // dirty bit.
        switch (localFieldId) {
            case 0 :
                return onChangeIsMessagesEn((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeIsBusyVm((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeIsFacebookCo((ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeClearCacheEn((ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeNameVm((ObservableField<String>) object, fieldId);
            case 5 :
                return onChangeIsGallerySav((ObservableBoolean) object, fieldId);
            case 6 :
                return onChangeVm((SettingsViewModel) object, fieldId);
            case 7 :
                return onChangeIsTwitterCon((ObservableBoolean) object, fieldId);
            case 8 :
                return onChangeUsernameVm((ObservableField<String>) object, fieldId);
            case 9 :
                return onChangeEmailVm((ObservableField<String>) object, fieldId);
        }
        // An unknown slot is reported as not handled, and no bit is set.
        return false;
    }
    /**
     * Only field id 0 from the observable sets bit 0x1; other ids return false and leave the flags
     * alone. The ten handlers below follow the same pattern with their own bit.
     */
    private boolean onChangeIsMessagesEn(ObservableBoolean isMessagesEnabledVm, int fieldId) {
        switch (fieldId) {
            case 0 : {
                synchronized (this) {
                        mDirtyFlags |= 0x1L;
                }
                // Returning true tells the base class that this change is handled and a rebind is
                // needed.
                return true;
            }
        }
        return false;
    }
    private boolean onChangeIsBusyVm(ObservableBoolean isBusyVm, int fieldId) {
        switch (fieldId) {
            case 0 : {
                synchronized (this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeIsFacebookCo(ObservableBoolean isFacebookConnectedVm, int fieldId) {
        switch (fieldId) {
            case 0 : {
                synchronized (this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeClearCacheEn(ObservableBoolean clearCacheEnabledVm, int fieldId) {
        switch (fieldId) {
            case 0 : {
                synchronized (this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeNameVm(ObservableField<String> nameVm, int fieldId) {
        switch (fieldId) {
            case 0 : {
                synchronized (this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeIsGallerySav(ObservableBoolean isGallerySaveEnabledVm, int fieldId) {
        switch (fieldId) {
            case 0 : {
                synchronized (this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Shares bit 0x40 with setVm, so a change the view model reports with id 0 re-reads every
     * field, just like swapping the model.
     */
    private boolean onChangeVm(SettingsViewModel Vm, int fieldId) {
        switch (fieldId) {
            case 0 : {
                synchronized (this) {
                        mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeIsTwitterCon(ObservableBoolean isTwitterConnectedVm, int fieldId) {
        switch (fieldId) {
            case 0 : {
                synchronized (this) {
                        mDirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeUsernameVm(ObservableField<String> usernameVm, int fieldId) {
        switch (fieldId) {
            case 0 : {
                synchronized (this) {
                        mDirtyFlags |= 0x100L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeEmailVm(ObservableField<String> emailVm, int fieldId) {
        switch (fieldId) {
            case 0 : {
                synchronized (this) {
                        mDirtyFlags |= 0x200L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags under the lock, so a change that arrives during this pass
        // sets fresh bits and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        boolean isTwitterConnectedVmGet = false;
        android.view.View.OnClickListener anonVmOnClickTermsAndroidViewViewOnClickListener = null;
        boolean isMessagesEnabledVmGet = false;
        android.databinding.ObservableBoolean isMessagesEnabledVm = null;
        android.view.View.OnClickListener anonVmOnClickAllowMessagesAndroidViewViewOnClickListener = null;
        java.lang.String usernameVmJavaLangString = null;
        android.view.View.OnClickListener anonVmOnClickEmailAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener anonVmOnClickConnectFacebookAndroidViewViewOnClickListener = null;
        boolean isBusyVmGet = false;
        android.databinding.ObservableBoolean isBusyVm = null;
        android.view.View.OnClickListener anonVmOnClickUsernameAndroidViewViewOnClickListener = null;
        android.databinding.ObservableBoolean isFacebookConnectedVm = null;
        android.view.View.OnClickListener anonVmOnClickPasswordAndroidViewViewOnClickListener = null;
        android.databinding.ObservableBoolean clearCacheEnabledVm = null;
        boolean isGallerySaveEnabledVmGet = false;
        android.view.View.OnClickListener anonVmOnClickFollowersAndroidViewViewOnClickListener = null;
        android.databinding.ObservableField<String> nameVm = null;
        android.databinding.ObservableBoolean isGallerySaveEnabledVm = null;
        android.view.View.OnClickListener anonVmOnClickClearCacheAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener anonVmOnClickConnectTwitterAndroidViewViewOnClickListener = null;
        // Reads the view model once, so one pass works on a single model even if setVm runs on
        // another thread partway through.
        SettingsViewModel Vm = mVm;
        android.view.View.OnClickListener anonVmOnClickSignOutAndroidViewViewOnClickListener = null;
        android.databinding.ObservableBoolean isTwitterConnectedVm = null;
        boolean isFacebookConnectedVmGet = false;
        boolean clearCacheEnabledVmGet = false;
        java.lang.String emailVmJavaLangString = null;
        android.databinding.ObservableField<String> usernameVm = null;
        android.view.View.OnClickListener anonVmOnClickNameAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener anonVmOnClickFollowingAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener anonVmOnClickPrivacyPolicyAndroidViewViewOnClickListener = null;
        java.lang.String nameVmJavaLangString = null;
        android.databinding.ObservableField<String> emailVm = null;
        android.view.View.OnClickListener anonVmOnClickSaveGalleryAndroidViewViewOnClickListener = null;

        // 0x7ff covers all eleven bits, so this read phase is skipped only when nothing is dirty.
        if ((dirtyFlags & 0x7ffL) != 0) {
            // Registers the current view model in slot 6 again on every pass that has dirty bits.
            updateRegistration(6, Vm);

            // Listeners are read only when the model itself changed or a full refresh is due,
            // which is mask 0x440. They are also skipped when the model is null, so the views then
            // get null listeners.
            if ((dirtyFlags & 0x440L) != 0 && Vm != null) {
                // read Vm::onClickTerms
                anonVmOnClickTermsAndroidViewViewOnClickListener = Vm.onClickTerms;
                // read Vm::onClickAllowMessages
                anonVmOnClickAllowMessagesAndroidViewViewOnClickListener = Vm.onClickAllowMessages;
                // read Vm::onClickEmail
                anonVmOnClickEmailAndroidViewViewOnClickListener = Vm.onClickEmail;
                // read Vm::onClickConnectFacebook
                anonVmOnClickConnectFacebookAndroidViewViewOnClickListener = Vm.onClickConnectFacebook;
                // read Vm::onClickUsername
                anonVmOnClickUsernameAndroidViewViewOnClickListener = Vm.onClickUsername;
                // read Vm::onClickPassword
                anonVmOnClickPasswordAndroidViewViewOnClickListener = Vm.onClickPassword;
                // read Vm::onClickFollowers
                anonVmOnClickFollowersAndroidViewViewOnClickListener = Vm.onClickFollowers;
                // read Vm::onClickClearCache
                anonVmOnClickClearCacheAndroidViewViewOnClickListener = Vm.onClickClearCache;
                // read Vm::onClickConnectTwitter
                anonVmOnClickConnectTwitterAndroidViewViewOnClickListener = Vm.onClickConnectTwitter;
                // read Vm::onClickSignOut
                anonVmOnClickSignOutAndroidViewViewOnClickListener = Vm.onClickSignOut;
                // read Vm::onClickName
                anonVmOnClickNameAndroidViewViewOnClickListener = Vm.onClickName;
                // read Vm::onClickFollowing
                anonVmOnClickFollowingAndroidViewViewOnClickListener = Vm.onClickFollowing;
                // read Vm::onClickPrivacyPolicy
                anonVmOnClickPrivacyPolicyAndroidViewViewOnClickListener = Vm.onClickPrivacyPolicy;
                // read Vm::onClickSaveGallery
                anonVmOnClickSaveGalleryAndroidViewViewOnClickListener = Vm.onClickSaveGallery;
            }

            // Same pattern as each block below: mask = own bit | 0x40 | 0x400. For example, if
            // only isBusy changed, dirtyFlags is 0x2, so only the 0x442 block runs, and only
            // setIsBusy is called later.
            if ((dirtyFlags & 0x441L) != 0) {
                if (Vm != null) {
                    // read vm.isMessagesEnabled
                    isMessagesEnabledVm = Vm.isMessagesEnabled;
                }
                // The slot is re-registered even when the observable is null, so slot 0 always
                // tracks whatever the current model holds. The value then stays false.
                updateRegistration(0, isMessagesEnabledVm);
                if (isMessagesEnabledVm != null) {
                    isMessagesEnabledVmGet = isMessagesEnabledVm.get();
                }
            }

            if ((dirtyFlags & 0x442L) != 0) {
                if (Vm != null) {
                    // read vm.isBusy
                    isBusyVm = Vm.isBusy;
                }
                // Slot 1 tracks isBusy. Its value goes only to the root page, not to any TextView.
                updateRegistration(1, isBusyVm);
                if (isBusyVm != null) {
                    isBusyVmGet = isBusyVm.get();
                }
            }

            if ((dirtyFlags & 0x444L) != 0) {
                if (Vm != null) {
                    // read vm.isFacebookConnected
                    isFacebookConnectedVm = Vm.isFacebookConnected;
                }
                // Slot 2 tracks isFacebookConnected, and its value later sets the selected state
                // of the Facebook view.
                updateRegistration(2, isFacebookConnectedVm);
                if (isFacebookConnectedVm != null) {
                    isFacebookConnectedVmGet = isFacebookConnectedVm.get();
                }
            }

            if ((dirtyFlags & 0x448L) != 0) {
                if (Vm != null) {
                    // read vm.clearCacheEnabled
                    clearCacheEnabledVm = Vm.clearCacheEnabled;
                }
                // Slot 3 tracks clearCacheEnabled, which controls whether the clear cache view is
                // enabled, not whether it is selected.
                updateRegistration(3, clearCacheEnabledVm);
                if (clearCacheEnabledVm != null) {
                    clearCacheEnabledVmGet = clearCacheEnabledVm.get();
                }
            }

            if ((dirtyFlags & 0x450L) != 0) {
                if (Vm != null) {
                    // read vm.name
                    nameVm = Vm.name;
                }
                // A null name field or a null value leaves the text as null, and setText then gets
                // null.
                updateRegistration(4, nameVm);
                if (nameVm != null) {
                    nameVmJavaLangString = nameVm.get();
                }
            }

            if ((dirtyFlags & 0x460L) != 0) {
                if (Vm != null) {
                    // read vm.isGallerySaveEnabled
                    isGallerySaveEnabledVm = Vm.isGallerySaveEnabled;
                }
                // Slot 5 tracks isGallerySaveEnabled, which sets the selected state of the save
                // gallery view.
                updateRegistration(5, isGallerySaveEnabledVm);
                if (isGallerySaveEnabledVm != null) {
                    isGallerySaveEnabledVmGet = isGallerySaveEnabledVm.get();
                }
            }

            // 0x4c0 is 0x80 for isTwitterConnected, plus 0x40 and 0x400. The bit for slot 7 comes
            // after the model's bit.
            if ((dirtyFlags & 0x4c0L) != 0) {
                if (Vm != null) {
                    // read vm.isTwitterConnected
                    isTwitterConnectedVm = Vm.isTwitterConnected;
                }
                updateRegistration(7, isTwitterConnectedVm);
                if (isTwitterConnectedVm != null) {
                    isTwitterConnectedVmGet = isTwitterConnectedVm.get();
                }
            }

            // 0x540 is 0x100 for username, plus 0x40 and 0x400.
            if ((dirtyFlags & 0x540L) != 0) {
                if (Vm != null) {
                    // read vm.username
                    usernameVm = Vm.username;
                }
                updateRegistration(8, usernameVm);
                if (usernameVm != null) {
                    usernameVmJavaLangString = usernameVm.get();
                }
            }

            // 0x640 is 0x200 for email, plus 0x40 and 0x400. Slot 9 is the last of the ten slots
            // set up in the constructor.
            if ((dirtyFlags & 0x640L) != 0) {
                if (Vm != null) {
                    // read vm.email
                    emailVm = Vm.email;
                }
                updateRegistration(9, emailVm);
                if (emailVm != null) {
                    emailVmJavaLangString = emailVm.get();
                }
            }
        }

        // The write phase uses the same masks as the read phase, so each view is written only from
        // values read in this pass.
        if ((dirtyFlags & 0x442L) != 0) {
            this.mSettingsPage.setIsBusy(isBusyVmGet);
        }
        // When the model is null, these calls set every listener to null, so the views stop
        // passing clicks to an old model.
        if ((dirtyFlags & 0x440L) != 0) {
            this.mNameView.setOnClickListener(anonVmOnClickNameAndroidViewViewOnClickListener);
            this.mSaveGalleryView.setOnClickListener(anonVmOnClickSaveGalleryAndroidViewViewOnClickListener);
            this.mClearCacheView.setOnClickListener(anonVmOnClickClearCacheAndroidViewViewOnClickListener);
            this.mTermsView.setOnClickListener(anonVmOnClickTermsAndroidViewViewOnClickListener);
            this.mPrivacyPolicyView.setOnClickListener(anonVmOnClickPrivacyPolicyAndroidViewViewOnClickListener);
            this.mSignOutView.setOnClickListener(anonVmOnClickSignOutAndroidViewViewOnClickListener);
            this.mUsernameView.setOnClickListener(anonVmOnClickUsernameAndroidViewViewOnClickListener);
            this.mEmailView.setOnClickListener(anonVmOnClickEmailAndroidViewViewOnClickListener);
            this.mPasswordView.setOnClickListener(anonVmOnClickPasswordAndroidViewViewOnClickListener);
            this.mConnectFacebookView.setOnClickListener(anonVmOnClickConnectFacebookAndroidViewViewOnClickListener);
            this.mConnectTwitterView.setOnClickListener(anonVmOnClickConnectTwitterAndroidViewViewOnClickListener);
            this.mFollowingView.setOnClickListener(anonVmOnClickFollowingAndroidViewViewOnClickListener);
            this.mFollowersView.setOnClickListener(anonVmOnClickFollowersAndroidViewViewOnClickListener);
            this.mAllowMessagesView.setOnClickListener(anonVmOnClickAllowMessagesAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x450L) != 0) {
            this.mNameView.setText(nameVmJavaLangString);
        }
        if ((dirtyFlags & 0x460L) != 0) {
                // Boolean flags become the selected state, so a drawable or color tied to
                // selection can show the on or off setting.
                this.mSaveGalleryView.setSelected(isGallerySaveEnabledVmGet);
        }
        if ((dirtyFlags & 0x448L) != 0) {
                // Unlike the other flags, this one enables or disables the clear cache view.
                this.mClearCacheView.setEnabled(clearCacheEnabledVmGet);
        }
        if ((dirtyFlags & 0x540L) != 0) {
            this.mUsernameView.setText(usernameVmJavaLangString);
        }
        if ((dirtyFlags & 0x640L) != 0) {
            this.mEmailView.setText(emailVmJavaLangString);
        }
        if ((dirtyFlags & 0x444L) != 0) {
                this.mConnectFacebookView.setSelected(isFacebookConnectedVmGet);
        }
        if ((dirtyFlags & 0x4c0L) != 0) {
                this.mConnectTwitterView.setSelected(isTwitterConnectedVmGet);
        }
        // All writes take place on the thread that runs executeBindings. The bindings only read
        // the observable values, so the view model is never written back.
        if ((dirtyFlags & 0x441L) != 0) {
                this.mAllowMessagesView.setSelected(isMessagesEnabledVmGet);
        }
    }

    /**
     * Uses the default binding component and goes through DataBindingUtil. A non-null root with
     * attachToRoot true adds the inflated layout to that parent.
     */
    public static PageSettingsBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static PageSettingsBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (PageSettingsBinding)DataBindingUtil.inflate(inflater, R.layout.page_settings, root, attachToRoot, bindingComponent);
    }
    public static PageSettingsBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static PageSettingsBinding inflate(android.view.LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attaching, so the root gets no parent layout params, and
        // then checks and binds it through bind.
        return bind(inflater.inflate(R.layout.page_settings, null, false), bindingComponent);
    }
    public static PageSettingsBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static PageSettingsBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        // The root must carry the layout tag of this layout. Any other view, including one with a
        // null tag, throws a RuntimeException instead of being bound.
        if (!"layout/page_settings_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // Each call builds a new binding and maps the views again. Nothing checks whether the view
        // already has a binding.
        return new PageSettingsBinding(bindingComponent, view);
    }
}

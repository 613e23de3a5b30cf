/*
 * Inflates or attaches to the page_start layout and keeps its views in step with a StartViewModel
 * held in mVm. Changes are tracked as bits in mDirtyFlags: 0x1 when the view model's
 * fbSignupEnabled flag changes, 0x2 when facebookButtonText changes, 0x4 when the view model is
 * set or reports a whole change, and 0x8 for a full refresh. Setters and change callbacks only set
 * bits and call requestRebind. executeBindings later takes and clears the bits, reads just the
 * values those bits cover, re-registers the observables it read, and writes them to the views. The
 * constructor requests a full refresh, so the first pass writes every bound value.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdevo.dumbstruck.R;

public class PageStartBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps the layout ids of views that take no bound value to slots 7 to 12 of the array
        // mapBindings fills; slots 0 to 6 hold the root and the views this binding writes to.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.startBackgroundContainer, 7);
        sViewsWithIds.put(R.id.startBackgroundImage, 8);
        sViewsWithIds.put(R.id.startEarthContainer, 9);
        sViewsWithIds.put(R.id.startHeadingContainer, 10);
        sViewsWithIds.put(R.id.startLogo, 11);
        sViewsWithIds.put(R.id.startTagLineText, 12);
    }
    // views
    private final page.StartPage mboundView0;
    private final view.TextViewButton mboundView1;
    private final view.ElevatedButton mboundView2;
    private final view.ElevatedButton mboundView3;
    private final android.widget.TextView mboundView4;
    private final view.ElevatedButton mboundView5;
    /**
     * These views are exposed to callers by layout id, and the binding never writes to them; only
     * the private views and termsAgreementDisclaimer receive values.
     */
    public final view.PercentFrameLayout startBackgroundContainer;
    public final android.widget.ImageView startBackgroundImage;
    public final view.AspectConstrainedFrameLayout startEarthContainer;
    public final android.widget.LinearLayout startHeadingContainer;
    public final android.widget.ImageView startLogo;
    public final android.widget.TextView startTagLineText;
    public final android.widget.TextView termsAgreementDisclaimer;
    // variables
    private viewmodel.StartViewModel mVm;

    public PageStartBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 3 reserves three observer slots: 0 for fbSignupEnabled, 1 for facebookButtonText and
        // 2 for the view model itself, matching the localFieldId cases in onFieldChange.
        super(bindingComponent, root, 3);
        // 13 is the total view count, slots 0 to 12. Every cast below relies on the layout placing
        // the expected view type at each slot, and a mismatch throws ClassCastException here.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.mboundView0 = (page.StartPage) bindings[0];
        // Clearing the tag after lookup leaves each bound view's tag free for other use.
        this.mboundView0.setTag(null);
        this.mboundView1 = (view.TextViewButton) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (view.ElevatedButton) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (view.ElevatedButton) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (view.ElevatedButton) bindings[5];
        this.mboundView5.setTag(null);
        this.startBackgroundContainer = (view.PercentFrameLayout) bindings[7];
        this.startBackgroundImage = (android.widget.ImageView) bindings[8];
        this.startEarthContainer = (view.AspectConstrainedFrameLayout) bindings[9];
        this.startHeadingContainer = (android.widget.LinearLayout) bindings[10];
        this.startLogo = (android.widget.ImageView) bindings[11];
        this.startTagLineText = (android.widget.TextView) bindings[12];
        this.termsAgreementDisclaimer = (android.widget.TextView) bindings[6];
        this.termsAgreementDisclaimer.setTag(null);
        setRootTag(root);
        // Requests a full refresh, so the first pass sets every listener, text, enabled state and
        // the link movement method even before a view model arrives.
        invalidateAll();
    }

    /**
     * Overwrites the flags with 0x8 alone rather than ORing it in. Because every read mask below
     * includes 0x8, this single bit makes the next pass refresh every binding.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    /**
     * Reports true while any change bit waits for executeBindings, which clears them all at its
     * start.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Variable id 3 is the vm variable. Any other id leaves the binding untouched and returns
     * false, so the caller knows it was not accepted.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            case 3 :
                setVm((viewmodel.StartViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    /**
     * Passing null is allowed: the next pass falls back to defaults, which are a false enabled
     * state and null text and listeners.
     */
    public void setVm(viewmodel.StartViewModel Vm) {
        // Registers on slot 2 so the view model's own change notices reach onChangeVm; replacing
        // the object moves the observer from the old one to the new one.
        updateRegistration(2, Vm);
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // Only schedules a pass; the views change later, when executeBindings runs, not during
        // this call.
        super.requestRebind();
    }

    public viewmodel.StartViewModel getVm() {
        return mVm;
    }

    /**
     * Routes each registered observable's notice by its slot number to the handler that sets its
     * dirty bit; a true result means a rebind is due.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeFbSignupEnab((android.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeFacebookButt((android.databinding.ObservableField<CharSequence>) object, fieldId);
            case 2 :
                return onChangeVm((viewmodel.StartViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, the notice an ObservableBoolean sends when its value changes, sets bit 0x1;
     * other ids return false and cause no rebind.
     */
    private boolean onChangeFbSignupEnab(android.databinding.ObservableBoolean FbSignupEnab, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeFacebookButt(android.databinding.ObservableField<CharSequence> FacebookButt, int fieldId) {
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
    /**
     * Reacts only to fieldId 0, a whole-object change, by setting 0x4, which re-reads every view
     * model value; notices naming a single property are ignored.
     */
    private boolean onChangeVm(viewmodel.StartViewModel Vm, int fieldId) {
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
     * Runs on the scheduled pass. For example, toggling fbSignupEnabled sets only 0x1. That bit
     * passes the 0xd mask, so the flag is re-read and both enabled states are written. It fails
     * 0xc and 0xe, so listeners and texts are left as they were.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags under the lock means a change arriving mid-pass sets fresh
        // bits and triggers another pass rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.databinding.ObservableBoolean fbSignupEnab = null;
        java.lang.CharSequence disclaimerTextGet = null;
        android.databinding.ObservableField<CharSequence> facebookButt = null;
        boolean fbSignupEnabGet = false;
        android.text.method.MovementMethod linkMovementMethod = null;
        java.lang.CharSequence facebookButtGet = null;
        viewmodel.StartViewModel Vm = mVm;
        android.view.View.OnClickListener VmOnClickSignUpFacebookButton = null;
        android.view.View.OnClickListener VmOnClickSignUpButton = null;
        android.view.View.OnClickListener VmOnClickSignInButton = null;
        android.view.View.OnClickListener VmOnClickTryOutButton = null;

        // Bit 0x8 is set only by invalidateAll, so the link movement method is fetched and applied
        // only on full refreshes.
        if ((dirtyFlags & 0x8L) != 0) {
                    // read android.text.method.LinkMovementMethod.getInstance()
                    linkMovementMethod = android.text.method.LinkMovementMethod.getInstance();
        }
        if ((dirtyFlags & 0xfL) != 0) {
            // Re-registering the current view model on each pass keeps slot 2 pointed at whatever
            // mVm holds now.
            updateRegistration(2, Vm);

            if ((dirtyFlags & 0xdL) != 0) {
                if (Vm != null) {
                    // read vm.fbSignupEnabled
                    fbSignupEnab = Vm.fbSignupEnabled;
                }
                // Registers even when the value is null, so a previous fbSignupEnabled observable
                // stops feeding changes after the view model or its field is replaced.
                updateRegistration(0, fbSignupEnab);

                if (fbSignupEnab != null) {
                    // read vm.fbSignupEnabled.get()
                    fbSignupEnabGet = fbSignupEnab.get();
                }
            }
            // Listeners and disclaimer text are plain fields, not observables, so they refresh
            // only on a view model change (0x4) or a full refresh (0x8).
            if ((dirtyFlags & 0xcL) != 0) {

                    if (Vm != null) {
                        // read vm.disclaimerText
                        disclaimerTextGet = Vm.disclaimerText;
                        // read vm.onClickSignUpFacebookButton
                        VmOnClickSignUpFacebookButton = Vm.onClickSignUpFacebookButton;
                        // read vm.onClickSignUpButton
                        VmOnClickSignUpButton = Vm.onClickSignUpButton;
                        // read vm.onClickSignInButton
                        VmOnClickSignInButton = Vm.onClickSignInButton;
                        // read vm.onClickTryOutButton
                        VmOnClickTryOutButton = Vm.onClickTryOutButton;
                    }
            }
            if ((dirtyFlags & 0xeL) != 0) {

                    if (Vm != null) {
                        // read vm.facebookButtonText
                        facebookButt = Vm.facebookButtonText;
                    }
                    // Same re-registration as slot 0, so a replaced facebookButtonText field stops
                    // updating the label.
                    updateRegistration(1, facebookButt);


                    if (facebookButt != null) {
                        // read vm.facebookButtonText.get()
                        facebookButtGet = facebookButt.get();
                    }
            }
        }
        // All writes come after all reads, and each block uses the same mask as the read that
        // fills its values, so no view receives a local that was not read in this pass.
        if ((dirtyFlags & 0xcL) != 0) {
            this.mboundView1.setOnClickListener(VmOnClickSignInButton);
            this.mboundView2.setOnClickListener(VmOnClickSignUpButton);
            this.mboundView3.setOnClickListener(VmOnClickSignUpFacebookButton);
            this.mboundView5.setOnClickListener(VmOnClickTryOutButton);
            this.termsAgreementDisclaimer.setText(disclaimerTextGet);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // One flag drives both mboundView3 and mboundView4, whose text also comes from
            // facebookButtonText.
            this.mboundView3.setEnabled(fbSignupEnabGet);
            this.mboundView4.setEnabled(fbSignupEnabGet);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            this.mboundView4.setText(facebookButtGet);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // Makes links inside the disclaimer text respond to taps.
            this.termsAgreementDisclaimer.setMovementMethod(linkMovementMethod);
        }
    }

    /**
     * Inflates through DataBindingUtil with the default binding component and casts the result to
     * this class.
     */
    public static PageStartBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static PageStartBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            android.databinding.DataBindingComponent bindingComponent) {
        return (PageStartBinding) DataBindingUtil.inflate(inflater, R.layout.page_start, root, attachToRoot,
                bindingComponent);
    }

    public static PageStartBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates without a parent, so the root gets no layout params from a container, then binds it
     * directly.
     */
    public static PageStartBinding inflate(LayoutInflater inflater,
            android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.page_start, null, false), bindingComponent);
    }

    public static PageStartBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static PageStartBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root's tag must be the one this layout carries. Binding a view from any other layout
        // throws here instead of failing later on a bad cast.
        if (!"layout/page_start_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageStartBinding(bindingComponent, view);
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

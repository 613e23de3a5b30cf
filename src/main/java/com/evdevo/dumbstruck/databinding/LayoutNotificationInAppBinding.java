/*
 * Binds an in-app notification layout to a NotificationItemViewModel. The root frame gets the
 * model's click listener, the text view shows the model's observable text, and the custom image
 * view gets the sender's profile thumbnail path. Setters and change callbacks only set bits in
 * mDirtyFlags and request a rebind. executeBindings later takes and clears those bits under the
 * lock, then refreshes only the views whose bits are set. The static inflate and bind methods
 * create instances, and bind refuses a view whose tag doesn't match this layout.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevo.dumbstruck.R;

import view.ImageView;

public class LayoutNotificationInAppBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // notificationContentLayout sits at slot 3 of the bindings array only so it can be exposed
        // as a field. No expression drives it, so its tag is never cleared and executeBindings
        // never touches it.
        sViewsWithIds.put(R.id.notificationContentLayout, 3);
    }
    // views
    public final LinearLayout notificationContentLayout;
    public final TextView notificationText;
    public final ImageView senderImage;
    private final FrameLayout boundView0;
    // variables
    private viewmodel.item.NotificationItemViewModel mVm;
    // values
    private long mDirtyFlags = -1L;

    public LayoutNotificationInAppBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 is the number of observable registration slots: 0 for text, 1 for sender and 2 for
        // the model, matching the cases in onFieldChange.
        super(bindingComponent, root, 3);
        // The 4 is the number of view slots; indices 0 to 3 fill the view fields below.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.boundView0 = ((FrameLayout) bindings[0]);
        this.boundView0.setTag(null);
        this.notificationContentLayout = ((LinearLayout) bindings[3]);
        this.notificationText = ((TextView) bindings[2]);
        this.notificationText.setTag(null);
        this.senderImage = ((ImageView) bindings[1]);
        this.senderImage.setTag(null);
        setRootTag(root);
        // Schedules the first pass so the views reflect the current model, or null values if none
        // is set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x8 falls inside every mask tested in executeBindings (0xd, 0xc, 0xe), so a full
            // invalidation refreshes all three bound views.
            mDirtyFlags = 0x8L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            // Variable id 3 is the only one this layout accepts; any other id leaves the binding
            // unchanged and returns false.
            case 3 :
                setVm((viewmodel.item.NotificationItemViewModel) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setVm(@Nullable viewmodel.item.NotificationItemViewModel Vm) {
        // Moves the slot-2 listener from the previous model to this one, so later change
        // notifications from the new model reach onChangeVm.
        updateRegistration(2, Vm);
        this.mVm = Vm;
        synchronized(this) {
            // 0x4 is in every mask, so replacing the model refreshes the click listener, the text
            // and the image together.
            mDirtyFlags |= 0x4L;
        }
        super.requestRebind();
    }
    @Nullable
    public viewmodel.item.NotificationItemViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeTextVm((android.databinding.ObservableField<java.lang.CharSequence>) object, fieldId);
            case 1 :
                return onChangeSenderVm((android.databinding.ObservableField<model.dumbstruck.User>) object, fieldId);
            case 2 :
                return onChangeVm((viewmodel.item.NotificationItemViewModel) object, fieldId);
            default :
                return false;
        }
    }
    private boolean onChangeTextVm(android.databinding.ObservableField<java.lang.CharSequence> TextVm, int fieldId) {
        switch (fieldId) {
            // Only fieldId 0 marks the field dirty; any other id is ignored and reported as
            // unhandled.
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeSenderVm(android.databinding.ObservableField<model.dumbstruck.User> SenderVm, int fieldId) {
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
    private boolean onChangeVm(viewmodel.item.NotificationItemViewModel Vm, int fieldId) {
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

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and zeroed atomically, so a change arriving during this pass sets
            // fresh bits for another pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.CharSequence sendertoString = null;
        android.databinding.ObservableField<java.lang.CharSequence> TextVm = null;
        java.lang.String senderprofilePictureThumb = null;
        android.databinding.ObservableField<model.dumbstruck.User> SenderVm = null;
        viewmodel.item.NotificationItemViewModel Vm = mVm;
        model.dumbstruck.User senderJavaLangObjectNull = null;
        android.view.View.OnClickListener VmOnClick = null;

        if ((dirtyFlags & 0xfL) != 0) {
            updateRegistration(2, Vm);
            // 0xd is 0x8, 0x4 and 0x1. A sender-only change sets 0x2, and 0x2 & 0xd is 0, so the
            // text is not re-read.
            if ((dirtyFlags & 0xdL) != 0) {
                if (Vm != null) {
                    // read Vm.text
                    TextVm = Vm.text;
                }
                // Registering even a null field drops the listener on the previous text field.
                updateRegistration(0, TextVm);
                if (TextVm != null) {
                    // read Vm.text.get()
                    sendertoString = TextVm.get();
                }
            }
            // 0xc covers only a model change or a full invalidate, because onClick is read as a
            // plain field that is not registered for changes.
            if ((dirtyFlags & 0xcL) != 0) {
                if (Vm != null) {
                    // read Vm.onClick
                    VmOnClick = Vm.onClick;
                }
            }
            if ((dirtyFlags & 0xeL) != 0) {
                if (Vm != null) {
                    // read Vm.sender
                    SenderVm = Vm.sender;
                }
                updateRegistration(1, SenderVm);
                if (SenderVm != null) {
                    // read Vm.sender.get()
                    senderJavaLangObjectNull = SenderVm.get();
                }
                // A null model, sender field or user leaves the path null, and that null is still
                // passed to setCachePath.
                if (senderJavaLangObjectNull != null) {
                    // read Vm.sender.get().getProfilePictureThumb()
                    senderprofilePictureThumb = senderJavaLangObjectNull.getProfilePictureThumb();
                }
            }
        }
        if ((dirtyFlags & 0xcL) != 0) {
            this.boundView0.setOnClickListener(VmOnClick);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            this.notificationText.setText(sendertoString);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            this.senderImage.setCachePath(senderprofilePictureThumb);
        }
    }
    @NonNull
    public static LayoutNotificationInAppBinding inflate(@NonNull android.view.LayoutInflater inflater,
            @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutNotificationInAppBinding inflate(@NonNull android.view.LayoutInflater inflater,
            @Nullable android.view.ViewGroup root, boolean attachToRoot,
            @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (LayoutNotificationInAppBinding)android.databinding.DataBindingUtil.inflate(inflater, com.evdevo.dumbstruck.R.layout.layout_notification_in_app, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static LayoutNotificationInAppBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutNotificationInAppBinding inflate(@NonNull android.view.LayoutInflater inflater,
            @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent, then goes through bind, so the tag check still applies.
        return bind(inflater.inflate(com.evdevo.dumbstruck.R.layout.layout_notification_in_app, null, false), bindingComponent);
    }
    @NonNull
    public static LayoutNotificationInAppBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutNotificationInAppBinding bind(@NonNull android.view.View view,
            @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only a view inflated from this layout carries this tag; any other view fails here
        // instead of failing later in a cast in the constructor.
        if (!"layout/layout_notification_in_app_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutNotificationInAppBinding(bindingComponent, view);
    }
}

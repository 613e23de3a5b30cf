/*
 * Connects a MessagesViewModel to a layout holding a MessagesPage, a MessageTable and a
 * FrameLayout. It pushes the busy flag, the conversation user's username as page title, the
 * messages list, a popup mapping for the table and a click listener for the frame. setVm and
 * observed-value changes OR bits into pendingFlags and request a rebind. executeBindings takes and
 * clears the bits, re-registers listeners on the model's current observables, reads what the bits
 * call for and writes only the views whose masks match. Instances come from inflate or bind, which
 * require the root view to carry this layout's tag.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import binding.PropertyToField;
import binding.adapter.table.Popup;

import com.evdevo.dumbstruck.R;

import list.PageableList;

import model.dumbstruck.Message;
import model.dumbstruck.User;

import page.MessagesPage;

import table.MessageTable;

import viewmodel.MessagesViewModel;

public class PageMessagesBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    private final MessageTable messageTable;
    private final FrameLayout newMessageFrame;
    private final MessagesPage messagesPage;
    // variables
    private MessagesViewModel viewModel;
    // status bits
    private long pendingFlags = -1L;

    public PageMessagesBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // There are 5 observable slots, matching local field ids 0 to 4 in onFieldChange, and 3
        // bound views, read back at indexes 0 (page), 1 (table) and 2 (frame).
        super(bindingComponent, root, 5);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.messageTable = (MessageTable) bindings[1];
        this.messageTable.setTag(null);
        this.newMessageFrame = (FrameLayout) bindings[2];
        this.newMessageFrame.setTag(null);
        this.messagesPage = (MessagesPage) bindings[0];
        this.messagesPage.setTag(null);
        setRootTag(root);
        // Sets 0x20 so the first pass fills every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x20 is in every mask of executeBindings, so this one bit recomputes everything.
            pendingFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return pendingFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 3 sets the model; any other id returns false.
        switch (variableId) {
            case 3 :
                setVm((MessagesViewModel) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setVm(MessagesViewModel vm) {
        // Slot 2 listens to the model itself, so its whole-object notifications reach onChangeVm
        // and set the same 0x4 bit.
        updateRegistration(2, vm);
        this.viewModel = vm;
        synchronized (this) {
            // 0x4 lies in all four masks, so a new model rereads every value, including the plain
            // popup and click fields that have no listeners of their own.
            pendingFlags |= 0x4L;
        }
        super.requestRebind();
    }

    public MessagesViewModel getVm() {
        return viewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The slot number given to updateRegistration selects the cast; returning true asks for a
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeMessagesVm((PageableList<Message>) object, fieldId);
            case 1 :
                return onChangeIsBusyVm((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeVm((MessagesViewModel) object, fieldId);
            case 3 :
                return onChangeMessagesField((ObservableField<PageableList<Message>>) object, fieldId);
            case 4 :
                return onChangeConversation((ObservableField<User>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, a change to the whole observable, counts; it sets 0x1, which reaches the
     * messages mask 0x2d.
     */
    private boolean onChangeMessagesVm(PageableList<Message> MessagesVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    pendingFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * 0x2 reaches only the busy mask 0x26.
     */
    private boolean onChangeIsBusyVm(ObservableBoolean IsBusyVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    pendingFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeVm(MessagesViewModel Vm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    pendingFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * 0x8 marks a new list in the messages field and shares mask 0x2d.
     */
    private boolean onChangeMessagesField(ObservableField<PageableList<Message>> MessagesVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    pendingFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * 0x10 marks a new User in the conversation field and reaches only the title mask 0x34; a
     * rename inside the same User object is not listened to here.
     */
    private boolean onChangeConversation(ObservableField<User> ConversationUserVm, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    pendingFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long pendingFlags = 0;
        // The flags are copied and cleared in one locked step, so changes arriving during the view
        // updates set fresh bits for another pass.
        synchronized(this) {
            pendingFlags = this.pendingFlags;
            this.pendingFlags = 0;
        }
        PageableList<Message> vmMessages = null;
        PropertyToField<Object> vmPopupShownItemToSource = null;
        boolean isBusyVm = false;
        ObservableBoolean vmIsBusy = null;
        User vmConversationUser = null;
        MessagesViewModel vm = viewModel;
        java.lang.String vmConversationUsername = null;
        android.databinding.ObservableField<PageableList<Message>> vmMessagesField = null;
        View.OnClickListener vmOnClickNewMessage = null;
        android.databinding.ObservableField<User> vmConversationField = null;

        // 0x3f covers every bit, so any pending change re-registers the model before the masked
        // groups below.
        if ((pendingFlags & 0x3fL) != 0) {
            updateRegistration(2, vm);

                // popupShownItemToSource and onClickNewMessage are read as plain fields with no
                // registration, so they refresh only under 0x24, a new model or invalidateAll;
                // with no model both stay null.
                if ((pendingFlags & 0x24L) != 0 && vm != null) {
                    // read vm.popupShownItemToSource
                    vmPopupShownItemToSource = vm.popupShownItemToSource;
                    // read vm.onClickNewMessage
                    vmOnClickNewMessage = vm.onClickNewMessage;
                }
            // 0x2d means invalidateAll (0x20), a new model (0x4), a new list in the field (0x8) or
            // a change inside the list (0x1).
            if ((pendingFlags & 0x2dL) != 0) {

                    if (vm != null) {
                        // read vm.messages
                        vmMessagesField = vm.messages;
                    }
                // Moves slot 3's listener to the current field object, or drops it on null; slot 0
                // then follows the list that field holds.
                updateRegistration(3, vmMessagesField);
                    if (vmMessagesField != null) {
                        // read vm.messages.get()
                        vmMessages = vmMessagesField.get();
                    }
                updateRegistration(0, vmMessages);
            }
            // 0x26 means invalidateAll, a new model or a change of isBusy (0x2); with a null model
            // or field isBusy stays false.
            if ((pendingFlags & 0x26L) != 0) {

                    if (vm != null) {
                        // read vm.isBusy
                        vmIsBusy = vm.isBusy;
                    }
                updateRegistration(1, vmIsBusy);
                    if (vmIsBusy != null) {
                        // read vm.isBusy.get()
                        isBusyVm = vmIsBusy.get();
                    }
            }
            // 0x34 means invalidateAll, a new model or a new User in the conversation field
            // (0x10).
            if ((pendingFlags & 0x34L) != 0) {

                    if (vm != null) {
                        // read vm.conversationUser
                        vmConversationField = vm.conversationUser;
                    }
                updateRegistration(4, vmConversationField);
                    if (vmConversationField != null) {
                        // read vm.conversationUser.get()
                        vmConversationUser = vmConversationField.get();
                    }


                    // With no model, field or User the username stays null, and the page title is
                    // then set to null.
                    if (vmConversationUser != null) {
                        // read vm.conversationUser.get().username
                        vmConversationUsername = vmConversationUser.getUsername();
                    }
            }
        }
        // batch finished
        if ((pendingFlags & 0x26L) != 0) {

            // Writes run after all reads, each under the mask that produced its value.
            this.messagesPage.setIsBusy(isBusyVm);
        }
        if ((pendingFlags & 0x34L) != 0) {

            this.messagesPage.setPageTitle(vmConversationUsername);
        }
        if ((pendingFlags & 0x2dL) != 0) {

            this.messageTable.setItems(vmMessages);
        }
        if ((pendingFlags & 0x24L) != 0) {

            // Both values are null when the model is null, so the frame's click listener is
            // removed and the table's popup adapter receives null.
            Popup.setPopupShownItemToSource(this.messageTable, vmPopupShownItemToSource);
            this.newMessageFrame.setOnClickListener(vmOnClickNewMessage);
        }
    }
    public static PageMessagesBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the library's default binding component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PageMessagesBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil.inflate builds the binding for this layout and, when attachToRoot is
        // true, adds the view to root.
        return android.databinding.DataBindingUtil.inflate(inflater, R.layout.page_messages, root, attachToRoot, bindingComponent);
    }
    public static PageMessagesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PageMessagesBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, so no parent layout params are applied, then binds the new root
        // view.
        return bind(inflater.inflate(R.layout.page_messages, null, false), bindingComponent);
    }
    public static PageMessagesBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PageMessagesBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root view must carry this layout's tag; a view from any other layout throws here.
        if (!"layout/page_messages_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PageMessagesBinding(bindingComponent, view);
    }

}

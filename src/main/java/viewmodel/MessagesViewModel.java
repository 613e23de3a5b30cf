/*
 * Shows the message thread with one user from the shared conversations list, chosen by a MESSAGES
 * link's "u" param. If that user is already in the list, their messages are bound, and when they
 * are not loaded the list is asked to load up to their index; otherwise the link's user is bound
 * alone and all conversations are fetched. Each change to the conversations list re-resolves the
 * bound user in onConversationsChanged, which binds messages once they are loaded and clears
 * isBusy. The new-message handler opens the camera only for recipients who pass its checks.
 */
package viewmodel;

import activity.PageActivity;

import android.databinding.Observable;
import android.databinding.ObservableField;
import android.databinding.ObservableList;
import android.view.View;

import application.Dumbstruck;

import binding.PropertyToField;

import com.evdevo.dumbstruck.R;

import list.ListChangedEvent;
import list.PageableList;

import model.dumbstruck.Message;
import model.dumbstruck.User;

import navigation.NavigationRequest;

import page.Action;
import page.PageLinkData;

import threading.Task;

import view.tooltip.ToolTip;
import view.tooltip.ToolTipItem;

public class MessagesViewModel extends PageViewModel {

//section constants

    private final static ToolTipItem overlayRecordToolTip = ToolTipItem
            .forComponentRendererId(R.id.revealOverlay, R.id.componentRevealRecordButton)
            .addFlags(512)
            .withName("DSPlayerOverlayRecord")
            .withToolTip(new ToolTip().withText(R.string.tooltip_ds_player_overlay_record).withColor(Dumbstruck.color(R.color.blue))
                    .withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW));

//section data members

    public final ObservableField<User> conversationUser = new ObservableField<>();
    public final ObservableField<PageableList<Message>> messages = new ObservableField<>();
    public final ObservableField<Object> popupShownItem = new ObservableField<>();
    public final PropertyToField<Object> popupShownItemToSource = new PropertyToField<>(popupShownItem);
    public final View.OnClickListener onClickNewMessage = view -> onNewMessageClicked(view);

    private boolean isPopupShown;

//section lifecycle

    @Override
    public void onInitialize(PageActivity<?> activity) {

        watchInstanceToolTips();
        
        popupShownItem.addOnPropertyChangedCallback(propertyChangeCallback);

        // Removed again in onPreFinish; until then every change to the conversations list goes to
        // onConversationsChanged.
        Dumbstruck.Me().conversations.listChangedEventHandler.addInstance(this, (sender, args) -> {
            onConversationsChanged((ObservableList)sender, (ListChangedEvent.Args)args);
        });

        User user = null;
        
        PageLinkData pageLinkData = activity.getPageLinkData();
        if (pageLinkData != null && pageLinkData.getAction() == Action.MESSAGES) {
            user = pageLinkData.getParamAs("u", User.class);
        }
        
        if (user != null) {
            
            // indexOf matches by User equality, and the list's own instance is bound in place of
            // the link's object.
            int conversationUserIndex = Dumbstruck.Me().conversations.indexOf(user);
            
            if (conversationUserIndex >= 0) {
                conversationUser.set(Dumbstruck.Me().conversations.get(conversationUserIndex));

                messages.set(conversationUser.get().getMessages());

                if (!conversationUser.get().isLoaded()) {

                    isBusy.set(true);

                    watchInstanceToolTips();

                    // Whenever the list changes, onConversationsChanged looks the user up again
                    // and binds their messages once they are loaded.
                    Dumbstruck.Me().conversations.requestLoadToIndex(conversationUserIndex);
                }
            }
            else {
                // User not in the list yet: the link's user stays bound so onConversationsChanged
                // can find it once the fetch fills the list.
                conversationUser.set(user);

                isBusy.set(true);

                watchInstanceToolTips();

                loadConversationsAsync();
            }
        }
        else {
            messages.set(null);
        }
    }

    @Override
    public void onPreFinish() {
        super.onPreFinish();

        Dumbstruck.Me().conversations.listChangedEventHandler.removeInstance(this);
        stopWatchingInstanceToolTips();
    }

//section categories
    
    private Observable.OnPropertyChangedCallback propertyChangeCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            if (observable == popupShownItem) {
                onPopupShownChanged();
            }
        }
    };

    private void watchInstanceToolTips() {
        if (isBusy.get()) {
            Dumbstruck.ToolTip().stopWatching(this, overlayRecordToolTip);
        }
        else {
            if (isPopupShown) {
                Dumbstruck.ToolTip().watch(this, getActivity(), overlayRecordToolTip);
            }
            else {
                Dumbstruck.ToolTip().stopWatching(this, overlayRecordToolTip);
            }
        }
    }

    private void stopWatchingInstanceToolTips() {
        Dumbstruck.ToolTip().stopWatchingInstance(this);
    }

    private void onPopupShownChanged() {
        isPopupShown = popupShownItem.get() != null;
        watchInstanceToolTips();
    }

    /**
     * Only clears isBusy and refreshes tooltips on completion; binding the messages is left to
     * onConversationsChanged.
     */
    public Task loadConversationsAsync() {

        return Dumbstruck.Me().getMyConversations().continueWith(result -> {
            
            isBusy.set(false);

            watchInstanceToolTips();
            
            return null;
        });
    }
    
    /**
     * Example: the bound user is at index 3 and not loaded, so isBusy is set, loading up to index
     * 3 is requested and the method returns still busy; on a later change with that user loaded,
     * messages are bound and isBusy is cleared. An empty list leaves messages as they are but
     * still clears isBusy.
     */
    final void onConversationsChanged(ObservableList sender, ListChangedEvent.Args args) {
        if (!Dumbstruck.Me().conversations.isEmpty()) {
            
            User bindedUser = conversationUser.get();
            
            int bindedUserIndex = bindedUser != null ? Dumbstruck.Me().conversations.indexOf(bindedUser) : -1;

            User user = bindedUserIndex >= 0 ? Dumbstruck.Me().conversations.get(bindedUserIndex) : null;
            
            if (user != null) {
                
                if (user.isLoaded()) {
                    messages.set(user.getMessages());
                }
                else {
                    
                    isBusy.set(true);

                    watchInstanceToolTips();
                    
                    Dumbstruck.Me().conversations.requestLoadToIndex(bindedUserIndex);
                    
                    return;
                }
            }
            else {
                messages.set(null);
            }
        }

        isBusy.set(false);

        watchInstanceToolTips();
    }

    /**
     * Checks run in order: there must be a bound recipient; a positive messages setting and
     * Dumbstruck.Me().follower(recipient) must both hold, or an alert naming the user appears;
     * then Dumbstruck.Me().following(recipient) must hold. Only after all three does it navigate
     * to the camera modal with the recipient as link param.
     */
    final void onNewMessageClicked(View view) {

        User recipient = conversationUser.get();

        if (recipient == null) {
            return;
        }

        // A null setting is rejected the same way as zero or below.
        if (recipient.getMessagesSetting() == null
                || recipient.getMessagesSetting() <= 0
                || !Dumbstruck.Me().follower(recipient)) {

            Dumbstruck.Alert().showOkAlert(
                    R.string.alert_message_recipient_disabled_error_title,
                    recipient.getUsername() + " " + Dumbstruck.string(R.string.alert_message_recipient_disabled_error_message));

            return;
        }

        if (!Dumbstruck.Me().following(recipient)) {

            Dumbstruck.Alert().showOkAlert(
                    R.string.alert_message_recipient_not_following_error_title,
                    R.string.alert_message_recipient_not_following_error_message);

            return;
        }

        Dumbstruck.Navigation().navigate()
            .setNavigationRequest(NavigationRequest.CAMERA_MODAL)
            .setAction(Action.ACQUIRE_MESSAGE_CONTENT)
            .addLinkParam(recipient)
            .go();
    }

    /**
     * Clears the bound messages and asks for bindings to execute, then moves new-message reactions
     * to the top before returning the base class's back handling result.
     */
    @Override
    public boolean onBackPressed() {

        messages.set(null);
        needExecuteBindings.set(true);

        Dumbstruck.Me().moveNewMessageReactionsToTop();

        return super.onBackPressed();
    }
}

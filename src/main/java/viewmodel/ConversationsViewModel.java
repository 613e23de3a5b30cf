/*
 * Page view model that shows the signed-in user's conversation list, taking it from the shared
 * list on Dumbstruck.Me() or fetching it when that list is empty. It subscribes to that list's
 * change events in onInitialize and unsubscribes in onPreFinish, so those two calls must be
 * paired. The isPaused flag, set by onResume and onPause, decides whether a list change
 * acknowledges unread messages, and onResume also acknowledges any that are already pending.
 */
package viewmodel;

import activity.PageActivity;

import android.databinding.ObservableField;
import android.databinding.ObservableList;
import android.view.View;

import application.Dumbstruck;

import list.ListChangedEvent;
import list.PageableList;

import model.dumbstruck.User;

import navigation.NavigationRequest;

import table.RefreshHandler;

import threading.Task;

public class ConversationsViewModel extends PageViewModel {

    public final ObservableField<PageableList<User>> conversations = new ObservableField<>();
    public final ObservableField<RefreshHandler> refreshHandler = new ObservableField<>(this::loadConversationsAsync);
    public final View.OnClickListener onClickFab = this::onFabClicked;
    /**
     * Starts true so list changes that arrive before the first onResume leave unread messages
     * unacknowledged.
     */
    private boolean isPaused = true;

    @Override
    public void onInitialize(PageActivity<?> activity) {
        Dumbstruck.Me().conversations.listChangedEventHandler.addInstance(this, this::onConversationsChanged);

        // An empty shared list shows the busy state until loadConversationsAsync completes; a
        // non-empty one is bound at once with no fetch.
        if (Dumbstruck.Me().conversations.isEmpty()) {
            isBusy.set(true);
            loadConversationsAsync();
        } else {
            isBusy.set(false);
            conversations.set(Dumbstruck.Me().conversations);
        }
    }

    public Task<Void> loadConversationsAsync() {
        return Dumbstruck.Me().getMyConversations()
                .continueWith(result -> {
                    isBusy.set(false);
                    conversations.set(Dumbstruck.Me().conversations);
                    return null;
                });
    }

    final void onConversationsChanged(ObservableList observableList, ListChangedEvent.Args args) {
        if (!isPaused) {
            // Only acknowledge unread messages while this page is active.
            if (Dumbstruck.Me().unreadMessages.size() > 0) {
                Dumbstruck.Me().acknowledgeUnreadMessages();
            }
        }
    }

    final void onFabClicked(View view) {
        Dumbstruck.Navigation().navigate()
                .setNavigationRequest(NavigationRequest.CAMERA_MODAL)
                .go();
    }

    @Override
    public void onResume() {
        isPaused = false;
        if (Dumbstruck.Me().unreadMessages.size() > 0) {
            Dumbstruck.Me().acknowledgeUnreadMessages();
        }
    }

    @Override
    public void onPause() {
        isPaused = true;
    }

    @Override
    public void onPreFinish() {
        super.onPreFinish();
        // Removes the listener added in onInitialize so the shared list stops calling back into
        // this instance.
        Dumbstruck.Me().conversations.listChangedEventHandler.removeInstance(this);
    }

}

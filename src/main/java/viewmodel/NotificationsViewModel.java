/*
 * Binds the notifications list reached through Dumbstruck.Me() to the page and keeps its unread
 * entries acknowledged. On initialize it either starts an async load with the busy flag set, or
 * reuses the list that is already filled. It also subscribes to changes in the unread list.
 * isPaused starts true and only onResume clears it, so change events acknowledge unread items only
 * while the page is resumed. The subscription is removed in onPreFinish.
 */
package viewmodel;

import activity.PageActivity;

import android.databinding.ObservableField;
import android.databinding.ObservableList;

import application.Dumbstruck;

import java.util.ArrayList;

import list.ListChangedEvent;
import list.PageableList;

import model.dumbstruck.Interaction;

import table.RefreshHandler;

import threading.Async;
import threading.Task;

public class NotificationsViewModel extends PageViewModel {
    public final ObservableField<PageableList<Interaction>> notifications = new ObservableField<>();
    /**
     * A refresh runs the same loadNotificationsAsync used on first open, so it follows the same
     * acknowledge-and-rebind path.
     */
    public final ObservableField<RefreshHandler> refreshHandler = new ObservableField<>(this::loadNotificationsAsync);

    private boolean isPaused = true;

    @Override
    public void onInitialize(PageActivity<?> activity) {
        if (Dumbstruck.Me().notifications.isEmpty()) {
            isBusy.set(true);
            loadNotificationsAsync();
        } else {
            isBusy.set(false);
            // With exactly one loaded, a further load after index 0 is requested before the list
            // is bound.
            if (Dumbstruck.Me().notifications.getLoadedCount() == 1)
                Dumbstruck.Me().notifications.requestLoadPageAfter(0);
            notifications.set(Dumbstruck.Me().notifications);
            if (Dumbstruck.Me().unreadNotifications.size() > 0)
                Dumbstruck.Me().acknowledgeUnreadNotifications();
        }

        // Registered on every initialize, whichever branch ran, and keyed by this instance so
        // onPreFinish can remove it.
        Dumbstruck.Me().unreadNotifications.listChangedEventHandler.addInstance(this, this::onUnreadNotificationsChanged);
    }

    void onUnreadNotificationsChanged(ObservableList observableList, ListChangedEvent.Args args) {
        // Events that arrive before onResume or after onPause are ignored here.
        if (!isPaused && Dumbstruck.Me().unreadNotifications.size() > 0)
            Dumbstruck.Me().acknowledgeUnreadNotifications();
    }

    public Task<Void> loadNotificationsAsync() {
        return Dumbstruck.Me().getMyNotifications().continueWith(result -> {
                if (Dumbstruck.Me().unreadNotifications.size() > 0)
                    Dumbstruck.Me().acknowledgeUnreadNotifications();
                // On the first load the field is still null, so only later loads, such as a
                // refresh, request the page after 0 before rebinding.
                if (notifications.get() != null)
                    Dumbstruck.Me().notifications.requestLoadPageAfter(0);
                notifications.set(Dumbstruck.Me().notifications);
                isBusy.set(false);
                return null;
            });
    }

    @Override
    public void onResume() {
        isPaused = false;
    }

    @Override
    public void onPause() {
        isPaused = true;
    }

    @Override
    public void onPreFinish() {
        super.onPreFinish();
        // Without this, the unread list would keep calling back into a finished page.
        Dumbstruck.Me().unreadNotifications.listChangedEventHandler.removeInstance(this);
    }
}

/*
 * Backs a screen of Facebook friends who were matched to users, exposing the current user's
 * matched-friends list, a refresh handler and the connection flag for binding. Initialization
 * subscribes to connection changes, and loading runs only if Facebook is connected and the list is
 * empty. The connect button also marks the screen busy and starts matching. The continuation of
 * each matching task clears the busy flag, and onPreFinish drops the subscription.
 */
package viewmodel;

import activity.PageActivity;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.view.View;

import application.Dumbstruck;

import list.PageableList;

import model.dumbstruck.User;

import service.Facebook;

import table.RefreshHandler;

import threading.Task;

public class SearchFacebookViewModel extends PageViewModel {

    public final ObservableField<PageableList<User>> users;

    public final ObservableField<RefreshHandler> refreshHandler;

    public final ObservableBoolean isFacebookConnected;

    public SearchFacebookViewModel() {
        super();

        users = new ObservableField<>(Dumbstruck.Me().matchedFacebookFriends);
        refreshHandler = new ObservableField<>(this::loadUsersAsync);
        isFacebookConnected = new ObservableBoolean(Dumbstruck.Facebook().isConnected());
    }

    @Override
    public void onInitialize(final PageActivity<?> pageActivity) {
        Dumbstruck.Facebook().connectedStateChangedEventHandler.addInstance(this, this::onFacebookConnected);

        // The state is read again because the connection may have changed since the constructor
        // took its first reading.
        isFacebookConnected.set(Dumbstruck.Facebook().isConnected());

        // A non-empty list from an earlier match is reused, so the page does not run the match
        // again.
        if (isFacebookConnected.get() && users.get().size() == 0) {
            isBusy.set(true);

            loadUsersAsync();
        }
    }

    final void onFacebookConnected(final Facebook sender, final Boolean isConnected) {
        isFacebookConnected.set(isConnected);
    }

    public Task<Void> loadUsersAsync() {
        return Dumbstruck.Me().matchFacebookFriends().continueWith(task -> {
            isBusy.set(false);
            return null;
        });
    }

    public final View.OnClickListener onClickConnect = this::onConnectClicked;

    final void onConnectClicked(final View v) {
        isBusy.set(true);

        loadUsersAsync();
    }

    @Override
    public void onPreFinish() {
        super.onPreFinish();

        // This removes the subscription that onInitialize keyed by this instance, so the Facebook
        // service stops calling back into a finished page.
        Dumbstruck.Facebook().connectedStateChangedEventHandler.removeInstance(this);
    }

}

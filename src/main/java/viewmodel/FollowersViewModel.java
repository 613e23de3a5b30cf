/*
 * Page view model listing the followers of one profile, taken from the "u" parameter of a PEOPLE
 * page link when present and otherwise the signed-in user. onInitialize must run before
 * loadUsersAsync, because both the loader and the refresh handler read the profile it sets.
 */
package viewmodel;

import activity.PageActivity;

import android.databinding.ObservableField;

import application.Dumbstruck;

import list.PageableList;

import model.dumbstruck.Profile;
import model.dumbstruck.User;

import page.Action;
import page.PageLinkData;

import table.RefreshHandler;

import threading.Task;

public class FollowersViewModel extends PageViewModel {

    public final ObservableField<PageableList<User>> users = new ObservableField<>();
    public final ObservableField<RefreshHandler> refreshHandler = new ObservableField<>(this::loadUsersAsync);
    private Profile profile;

    @Override
    public void onInitialize(PageActivity<?> activity) {
        PageLinkData pageLinkData = activity.getPageLinkData();
        if (pageLinkData != null && pageLinkData.getAction() == Action.PEOPLE) {
            User user = pageLinkData.getParamAs("u", User.class);
            profile = Dumbstruck.Profile().get(user);
        }
        // Covers a missing link, a non-PEOPLE action, and a lookup that returns null for the given
        // user.
        if (profile == null) {
            profile = Dumbstruck.Me();
        }

        // An empty followers list starts a fetch with the busy state shown; a non-empty one is
        // bound at once.
        if (profile.followers.isEmpty()) {
            isBusy.set(true);
            loadUsersAsync();
        } else {
            isBusy.set(false);
            users.set(profile.followers);
        }
    }

    public Task<Void> loadUsersAsync() {
        return profile.getFollowers()
                .continueWith(result -> {
                    isBusy.set(false);
                    users.set(profile.followers);
                    return null;
                });
    }

}

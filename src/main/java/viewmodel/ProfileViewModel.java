/*
 * Backs a profile page. It picks the user from the page link or falls back to the signed-in user,
 * loads that user's Profile, and mirrors it into observable fields that the layout binds to. A
 * property callback on profile.user reruns update() whenever the profile's user changes, and
 * onPreFinish removes it. Click listeners start follow toggling, messaging, settings, a photo
 * change and people lists through the app's navigation, and a chosen photo comes back through
 * onResult. While the page is resumed, the shown user is registered as Profile's current profile
 * user.
 */
package viewmodel;

import activity.PageActivity;

import android.app.Activity;
import android.content.Intent;
import android.databinding.Observable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.view.View;
import android.widget.Toast;

import application.Dumbstruck;

import com.evdevo.dumbstruck.R;

import content.ContentResult;

import model.dumbstruck.Profile;
import model.dumbstruck.User;

import navigation.NavigationRequest;

import page.Action;
import page.PageLinkData;

public class ProfileViewModel extends PageViewModel {

    /**
     * Set once in onInitialize. If no Profile is returned it stays null, and then update() and the
     * callback wiring do nothing.
     */
    private Profile profile;

    /**
     * Set in onPreFinish so that a profile init finishing after the page closes does not re-add
     * the callback that was just removed.
     */
    private boolean finishing;

    @Override
    public void onInitialize(PageActivity<?> activity) {
        User user = null;
        PageLinkData linkData = activity.getPageLinkData();
        // Only a PROFILE link may name the user, through its "u" param. Any other link, or a
        // missing param, shows the signed-in user.
        if (linkData != null && linkData.getAction() == Action.PROFILE) {
            user = linkData.getParamAs("u", User.class);
        }
        if (user == null) {
            user = Dumbstruck.Me().user.get();
        }

        profile = Dumbstruck.Profile().get(user);
        if (profile != null) {
            // update() must run before the isMe check below, because update() is what sets isMe.
            update();

            // Another user's profile shows as busy until init completes, and its callback is
            // attached only then. The own profile attaches the callback at once.
            if (!isMe.get()) {
                isBusy.set(true);
                profile
                .init()
                .continueOnMainTread(ignore -> {
                    if (finishing) {
                        return;
                    }
                    profile.user.addOnPropertyChangedCallback(profileUserChangedCallback);
                    isBusy.set(false);
                    update();
                });
            } else {
                profile.user.addOnPropertyChangedCallback(profileUserChangedCallback);
            }
        }
    }

    public final ObservableField<String> title = new ObservableField<>();

    public final ObservableField<User> profileUser = new ObservableField<>();
    public final ObservableBoolean isMe = new ObservableBoolean();
    public final ObservableBoolean isFollowing = new ObservableBoolean();
    public final ObservableBoolean isFollower = new ObservableBoolean();

    public final ObservableInt overlayColor = new ObservableInt(Dumbstruck.color(R.color.profile_purple_overlay));

    public final View.OnClickListener onClickFollowButton = view -> ProfileViewModel.this.onFollowButtonClicked(view);
    public final View.OnClickListener onClickMessageButton = view -> ProfileViewModel.this.onMessageButtonClicked(view);
    public final View.OnClickListener onClickSettingsButton = view -> ProfileViewModel.this.onSettingsButtonClicked(view);
    public final View.OnClickListener onClickProfileImage = view -> ProfileViewModel.this.onProfileImageClicked(view);
    public final View.OnClickListener onClickFollowing = view -> ProfileViewModel.this.onFollowingClicked(view);
    public final View.OnClickListener onClickFollowers = view -> ProfileViewModel.this.onFollowersClicked(view);

    private Observable.OnPropertyChangedCallback profileUserChangedCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            update();
        }
    };

    private void update() {
        if (profile != null) {
            final User profileUser = profile.user.get();

            // ObservableField.set does not notify when given the same reference. For an equal
            // user, notifyChange is forced so that bindings reread counts and fields that may have
            // changed on it.
            if (this.profileUser.get() != null && this.profileUser.get().equals(profileUser)) {
                //Same user - force a change notification
                this.profileUser.set(profileUser);
                this.profileUser.notifyChange();
            } else {
                this.profileUser.set(profileUser);
            }
            // A null user is never me, so the follow flags below are then read for the null user.
            isMe.set(profileUser != null && profileUser.equals(Dumbstruck.Me().user.get()));

            if (!isMe.get()) {
                isFollowing.set(Dumbstruck.Me().following(profileUser));
                isFollower.set(Dumbstruck.Me().follower(profileUser));
            } else {
                isFollowing.set(false);
                isFollower.set(false);
            }

            // A username "ann" gives the title "ANN". With no user or no username, the title is
            // null.
            title.set(profileUser != null && profileUser.getUsername() != null ? profileUser.getUsername().toUpperCase() : null);
        }
    }

    /**
     * Toggles following optimistically. The async toggle is started, and before it completes
     * isFollowing is reread and the follower count moved one step, so 10 becomes 11 when now
     * following.
     */
    final void onFollowButtonClicked(View v) {
        final User followedUser = profileUser.get();
        if (followedUser != null) {
            Dumbstruck
            .toggleFollowingUser(followedUser)
            .continueOnMainTread(success -> {
                // On failure the flag is reread and the count moved one step the way it now
                // points, so 11 with isFollowing false gives 10.
                if (!success) {
                    //Reset the value
                    isFollowing.set(Dumbstruck.Me().following(followedUser));
                    final long numFollowers = followedUser.getNumFollowers();
                    followedUser.setNumFollowers((isFollowing.get() ? 1 : -1) + numFollowers);
                    profileUser.notifyChange();
                }
            });

            isFollowing.set(Dumbstruck.Me().following(followedUser));
            followedUser.setNumFollowers(followedUser.getNumFollowers() + (isFollowing.get() ? 1 : -1));
            profileUser.notifyChange();
        }
    }

    /**
     * Opens the camera modal to gather message content, passing the shown user as a link param.
     */
    final void onMessageButtonClicked(View v) {
        Dumbstruck.Navigation()
        .navigate()
        .setNavigationRequest(NavigationRequest.CAMERA_MODAL)
        .setAction(Action.ACQUIRE_MESSAGE_CONTENT)
        .addLinkParam(profileUser.get())
        .go();
    }

    final void onSettingsButtonClicked(View v) {
        Dumbstruck.Navigation().navigate().setNavigationRequest(NavigationRequest.SETTINGS_MODAL).go();
    }

    /**
     * True while a permission request from onProfileImageClicked is pending, so repeated taps
     * start only one request.
     */
    private boolean profileClickDisabled;

    final void onProfileImageClicked(View v) {
        // Only the own profile image can be changed.
        if (isMe.get() && !profileClickDisabled) {
            profileClickDisabled = true;
            Dumbstruck.Permissions()
            .getPermissionAsync(3)
            .continueOnMainTread(allGranted -> {
                if (allGranted) {
                    // Request code 1 is the one onResult checks for.
                    Dumbstruck.Navigation().navigateForResult(1, Action.ACQUIRE_PHOTO);
                } else {
                    Dumbstruck.handler.post(() -> {
                        Dumbstruck.Alert().showOkAlert(
                            R.string.permission_error_alert_title,
                            R.string.permission_error_acquire_profile_pic_alert_message
                        );
                    });
                }
                // Cleared in both outcomes so the image can be tapped again.
                profileClickDisabled = false;
            });
        }
    }

    /**
     * Differs from onFollowersClicked only in the tracked event name and the first page layout of
     * the people modal.
     */
    final void onFollowingClicked(View view) {
        Dumbstruck.EventTracking().trackEvent("ViewFollowing");
        Dumbstruck.Navigation().navigate()
        .setPresentationType(NavigationRequest.PEOPLE_MODAL.getPresentationType())
        .setAction(Action.PEOPLE)
        .addLinkParam(profileUser.get())
        .setInitialPageRes(R.layout.page_following)
        .go();
    }

    final void onFollowersClicked(View view) {
        Dumbstruck.EventTracking().trackEvent("ViewFollowers");
        Dumbstruck.Navigation().navigate()
        .setPresentationType(NavigationRequest.PEOPLE_MODAL.getPresentationType())
        .setAction(Action.PEOPLE)
        .addLinkParam(profileUser.get())
        .setInitialPageRes(R.layout.page_followers)
        .go();
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // Handles only the photo request started in onProfileImageClicked, and only when it
        // returned RESULT_OK, so a cancelled pick does nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            final ContentResult result =
                    (ContentResult)data
                    .getSerializableExtra("com.evdevo.dumbstruck.content");
            if (result != null && result.image != null) {
                Dumbstruck.Me().changeProfilePhoto(result.image, result.thumb)
                .continueOnMainTread(success -> {
                    // Notified in both outcomes so the bound photo reflects whatever the user now
                    // holds.
                    profileUser.notifyChange();
                    if (success) {
                        Dumbstruck.Alert().showToast(R.string.toast_profile_photo_changed_success, Toast.LENGTH_SHORT, R.drawable_2.profile);
                    } else {
                        Dumbstruck.Alert().showToast(R.string.toast_profile_photo_changed_failure, Toast.LENGTH_SHORT, android.R.drawable.ic_dialog_alert);
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause and onPreFinish, which unset the same user.
        Profile.setCurrentProfileUser(profileUser.get());
    }

    @Override
    public void onPause() {
        super.onPause();
        Profile.unsetCurrentProfileUser(profileUser.get());
    }

    @Override
    public void onPreFinish() {
        super.onPreFinish();
        finishing = true;
        // Removing the callback here, with finishing already set, stops later user changes from
        // driving update() on a closing page.
        Profile.unsetCurrentProfileUser(profileUser.get());

        if (profile != null) {
            profile.user.removeOnPropertyChangedCallback(profileUserChangedCallback);
        }
    }

}

/*
 * A list cell for a user row, where the toggle either follows or unfollows a registered user, or
 * opens an SMS or email invite popup for a user whose id is not positive. Setting the user runs on
 * the app handler. It hides the toggle for the current user and takes the selected state from the
 * current user's following list. While attached, changes to that list recompute selection through
 * a listener that is added in onBind and removed in onFinish. Each state change sets
 * needExecuteBindings so the bindings refresh.
 */
package viewmodel.cell;

import android.content.Intent;
import android.databinding.ObservableInt;
import android.databinding.ObservableList;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import application.Dumbstruck;

import com.evdevo.dumbstruck.R;

import event.EventTarget;

import list.ListChangedEvent;

import model.dumbstruck.User;

import service.Menu;
import service.Navigation;

public class UserCellFollowingToggleViewModel extends UserCellToggleViewModel {
    /**
     * True when the cell's user equals the current user. It is computed in onSetUser and read by
     * setFollowingUser and the toggle click.
     */
    private boolean isMe;
    public ObservableInt toggleButtonRes = new ObservableInt(R.drawable.following_selector);


    @Override
    public void onSetUser(final User user) {
        Dumbstruck.runOnHandler(() -> {
            // This is a reference comparison, so setting the same instance again changes nothing
            // and keeps the current state.
            if (UserCellFollowingToggleViewModel.this.user.get() != user) {
                UserCellFollowingToggleViewModel.this.user.set(user);
                isMe = Dumbstruck.Me().user.get().equals(user);
                toggleButtonVisible.set(!isMe);

                // A user with id 0 or less is treated as a contact not yet registered, so the cell
                // is left unselected and shows the invite icon instead of the following icon.
                if (user != null && user.getId() > 0) {
                    setFollowingUser();
                    toggleButtonRes.set(R.drawable.following_selector);
                } else {
                    selected.set(false);
                    toggleButtonRes.set(R.drawable.invite_selector);
                }
                needExecuteBindings.set(true);
            }
        });
    }

    public void setFollowingUser() {
        User user = this.user.get();
        // Selected is false for oneself and for unregistered users; otherwise it is true only when
        // the current user follows this user.
        if (isMe || user == null || user.getId() <= 0){
            selected.set(false);
        } else {
            selected.set(Dumbstruck.Me().following(this.user.get()));
        }
    }


    @Override
    protected void onUserClicked(View v) {
        // A tap on a TextView is tracked as a username press, and a tap on any other view as a
        // profile picture press.
        Dumbstruck.EventTracking().trackEvent(v instanceof TextView ? "UsernamePressed" : "ProfilePicturePressed");

        User user = this.user.get();
        if (user != null && user.getId() > 0) {
            user.navigateTo();
        }
    }

    @Override
    protected void onToggleButtonClicked(View v) {
        User user = this.user.get();
        // nothing to do without a user or for myself
        if (user == null || isMe) return;

        // A positive id flips following; any other id falls through to the invite popup.
        if (user.getId() > 0) {
            Dumbstruck.toggleFollowingUser(user);
        } else {
            // keep the cell selected while the invite popup is shown
            selected.set(true);
            int iconTict = Dumbstruck.color(R.color.light_grey);

            String inviteMessage = Dumbstruck.string(R.string.contacts_invite_message)
                    + " http://play.google.com/store/apps/details?id=com.evdevo.dumbstruck";
            Menu.Builder.get(R.menu.menu_popup_invite_friend)
                    .menuItem(R.id.menuItemViaSms)
                    .setIconResId(android.R.drawable.stat_notify_chat)
                    .setIconTint(iconTict)
                    .setEnabled(!TextUtils.isEmpty(user.getPhone()))
                    .setOnClick(() -> Dumbstruck.Navigation()
                            .sendTo(R.string.chooser_invite_friend_title, inviteMessage, Uri.parse("smsto:" + user.getPhone()), null))
                    .add()
                    .menuItem(R.id.menuItemViaEmail)
                    .setIconResId(R.drawable.email_popup_menu)
                    .setIconTint(iconTict)
                    .setEnabled(!TextUtils.isEmpty(user.getEmailAddress()))
                    .setOnClick(() -> Dumbstruck.Navigation().sendTo(
                            R.string.chooser_invite_friend_title,
                            inviteMessage, Uri.fromParts("mailto", user.getEmailAddress(), null),
                            Navigation.Extras.create().add(Intent.EXTRA_SUBJECT,
                                    Dumbstruck.string(R.string.contacts_invite_subject)).map()))
                    .add()
                    .setOnDismiss(() -> selected.set(false))
                    .showPopup(v);
        }
    }


    @Override
    public void onBind() {
        super.onBind();

        // The listener is registered and selection refreshed only while attached; onAttached in
        // the base class calls onBind.
        if (isAttached) {
            Dumbstruck.Me().following.listChangedEventHandler.addWeakInstance(this, onMyFollowingChangedTarget);
            setFollowingUser();
        }
    }

    private EventTarget<ObservableList, ListChangedEvent.Args> onMyFollowingChangedTarget
            = (list, args) -> onMyFollowingChanged(list, args);

    @SuppressWarnings("unused")
    final void onMyFollowingChanged(ObservableList list, ListChangedEvent.Args args) {
        // Events that arrive before a user is set are ignored; otherwise the refresh is posted to
        // the handler.
        if (user.get() == null)
            return;
        Dumbstruck.runOnHandler(() -> {
            setFollowingUser();
            needExecuteBindings.set(true);
        });
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Stops listening to following-list changes; detachment reaches this through onFinish.
        Dumbstruck.Me().following.listChangedEventHandler.removeWeakInstance(this);
    }

}

/*
 * A user cell whose selected state mirrors the user's own selected flag, with both clicks disabled
 * so it only displays selection. While attached it subscribes to the user's selectedStateChanged.
 * When a different user is set, it moves the subscription to that user, and it drops the
 * subscription in onFinish.
 */
package viewmodel.cell;

import application.Dumbstruck;

import model.dumbstruck.User;

public class UserCellSelectionToggleViewModel extends UserCellToggleViewModel {
    public UserCellSelectionToggleViewModel() {
        userClickable.set(false);
        toggleButtonClickable.set(false);
    }

    @Override
    public void onSetUser(final User user) {
        Dumbstruck.runOnHandler(() -> {
            User oldUser = this.user.get();
            if (oldUser != user) {
                // The old user is unsubscribed before switching so its later selection changes no
                // longer reach this cell.
                if (oldUser != null) {
                    oldUser.selectedStateChanged.removeWeakInstance(UserCellSelectionToggleViewModel.this);
                }
                this.user.set(user);
                // It subscribes only when attached; otherwise onBind subscribes once the cell
                // attaches.
                if (user != null && isAttached)
                    user.selectedStateChanged.addWeakInstance(UserCellSelectionToggleViewModel.this, selectedStateChangedTarget);

                selected.set(user != null && user.selected.get());
                needExecuteBindings.set(true);
            }
        });
    }


    @Override
    protected void onSelectedStateChanged() {
        User user = this.user.get();
        selected.set(user != null && user.selected.get());
    }

    @Override
    public void onBind() {
        super.onBind();

        User user = this.user.get();
        if (user != null && isAttached) {
            user.selectedStateChanged.addWeakInstance(this, selectedStateChangedTarget);
            // Syncs right away, since the flag may have changed while no subscription existed.
            selected.set(user != null && user.selected.get());
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        User user = this.user.get();
        if (user != null) {
            user.selectedStateChanged.removeWeakInstance(this);
        }
    }
}

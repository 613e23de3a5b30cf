/*
 * A plain user cell that copies the user's selected flag into the cell's selected state. Setting
 * an item runs on the app handler, moves the selectedStateChanged subscription from the old user
 * to the new one, and asks for a binding refresh. Attaching subscribes to a user that was set
 * while detached.
 */
package viewmodel.cell;

import android.databinding.ObservableField;

import application.Dumbstruck;

import java.util.ArrayList;

import model.dumbstruck.User;

import table.Table;

public class UserCellViewModel extends BaseCellViewModel
        implements
        DumbstruckCellViewModel<User> {
    public final ObservableField<User> user = new ObservableField<>();





    @Override
    public void setCellItem(final User user) {
        Dumbstruck.runOnHandler(() -> {
            User oldUser = UserCellViewModel.this.user.get();
            // Setting the same instance does nothing; setting null leaves selected false.
            if (oldUser != user) {
                if (oldUser != null) {
                    oldUser.selectedStateChanged.removeWeakInstance(UserCellViewModel.this);
                }
                UserCellViewModel.this.user.set(user);
                if (user != null && isAttached)
                    user.selectedStateChanged.addWeakInstance(UserCellViewModel.this, selectedStateChangedTarget);

                // For example, switching from a selected user to an unselected one turns the
                // cell's selection off at once.
                selected.set(user != null && user.selected.get());
                needExecuteBindings.set(true);
            }
        });
    }


    @Override
    public void onAttached() {
        super.onAttached();
        // A user set while detached is followed from now on.
        User user = this.user.get();
        if (user != null) {
            user.selectedStateChanged.addWeakInstance(this, selectedStateChangedTarget);
            selected.set(user.selected.get());
        }
    }

    /**
     * Runs when the subscribed user's selection changes; a null user gives false.
     */
    @Override
    protected void onSelectedStateChanged() {
        User user = this.user.get();
        selected.set(user != null && user.selected.get());
    }

    @Override
    public User getCellItem() {
        return user.get();
    }


    @Override
    public void init(Table<? extends ItemListCellViewModel<User>, User, ? extends ArrayList<User>> table) {}


}

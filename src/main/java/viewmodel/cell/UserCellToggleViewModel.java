/*
 * An abstract base for user cells with a toggle button. It holds the user plus clickability and
 * visibility flags, routes the two click listeners to overridable hooks, and passes setCellItem to
 * the subclass's onSetUser. Attaching calls onBind and detaching calls onFinish, so subclasses set
 * up and tear down their listeners in those two methods.
 */
package viewmodel.cell;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.view.View;

import java.util.ArrayList;

import model.dumbstruck.User;

import table.Table;

public abstract class UserCellToggleViewModel
        extends
        BaseCellViewModel
        implements
        DumbstruckCellViewModel<User> {


    public final ObservableField<User> user = new ObservableField<>();
    public final ObservableBoolean toggleButtonClickable = new ObservableBoolean(true);
    public final ObservableBoolean toggleButtonVisible = new ObservableBoolean(true);
    public final ObservableBoolean userClickable = new ObservableBoolean(true);

    public abstract void onSetUser(final User user);

    protected void onToggleButtonClicked(View view) {}

    protected void onUserClicked(View v) {}

    /**
     * The listeners are fields for binding; each lambda calls the overridable hook at click time,
     * so subclass overrides take effect.
     */
    public final View.OnClickListener onClickToggleButton = (v) -> onToggleButtonClicked(v);

    public final View.OnClickListener onClickUser = (v) -> onUserClicked(v);

    @Override
    public void setCellItem(User item) {
        onSetUser(item);
    }

    @Override
    public User getCellItem() {
        return user.get();
    }

    @Override
    public void init(Table<? extends ItemListCellViewModel<User>, User, ? extends ArrayList<User>> table) {}


    @Override
    public void onAttached() {
        super.onAttached();
        // Attach and detach map one to one onto onBind and onFinish.
        onBind();
    }

    @Override
    public void onDetached() {
        super.onDetached();
        onFinish();
    }

}

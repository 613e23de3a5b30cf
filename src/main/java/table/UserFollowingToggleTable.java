/*
 * A pageable table of User items whose cells use UserCellFollowingToggleViewModel. The three
 * constructors pass straight to the base view, so the table can be built in code or inflated from
 * layout XML.
 */
package table;

import android.content.Context;
import android.util.AttributeSet;

import model.dumbstruck.User;

import view.table.CellViewAdapter;
import view.table.PageableTableView;

import viewmodel.cell.UserCellFollowingToggleViewModel;

public class UserFollowingToggleTable extends PageableTableView<UserCellFollowingToggleViewModel, User> {

    public UserFollowingToggleTable(Context context) {
        super(context);
    }

    public UserFollowingToggleTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserFollowingToggleTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Gives the base table a CellViewAdapter bound to this view and to the view model class used
     * for each cell.
     */
    @Override
    public CellViewAdapter<UserCellFollowingToggleViewModel, User> createAdapter() {
        return new CellViewAdapter<>(this, UserCellFollowingToggleViewModel.class);
    }

}

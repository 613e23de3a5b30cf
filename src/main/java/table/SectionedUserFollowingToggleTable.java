/*
 * Sectioned, pageable table of users whose only specialization is createAdapter, which binds each
 * user to a cell view model with a following toggle.
 */
package table;

import android.content.Context;
import android.util.AttributeSet;

import model.dumbstruck.User;

import view.table.CellViewAdapter;
import view.table.SectionedPageableTableView;

import viewmodel.cell.UserCellFollowingToggleViewModel;

public class SectionedUserFollowingToggleTable extends SectionedPageableTableView<UserCellFollowingToggleViewModel, User> {

	public SectionedUserFollowingToggleTable(Context context) {
		super(context);
	}

	public SectionedUserFollowingToggleTable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SectionedUserFollowingToggleTable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Each call builds a new adapter tied to this table.
	 */
	@Override
	public CellViewAdapter<UserCellFollowingToggleViewModel, User> createAdapter() {
		return new CellViewAdapter<>(this, UserCellFollowingToggleViewModel.class);
	}
}

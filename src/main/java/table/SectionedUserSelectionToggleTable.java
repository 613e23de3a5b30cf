/*
 * Sectioned, pageable table of users whose only specialization is createAdapter, which binds each
 * user to a cell view model with a selection toggle.
 */
package table;

import android.content.Context;
import android.util.AttributeSet;

import model.dumbstruck.User;

import view.table.CellViewAdapter;
import view.table.SectionedPageableTableView;

import viewmodel.cell.UserCellSelectionToggleViewModel;

public class SectionedUserSelectionToggleTable extends SectionedPageableTableView<UserCellSelectionToggleViewModel, User> {

	public SectionedUserSelectionToggleTable(Context context) {
		super(context);
	}

	public SectionedUserSelectionToggleTable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SectionedUserSelectionToggleTable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Each call builds a new adapter tied to this table.
	 */
	@Override
	public CellViewAdapter<UserCellSelectionToggleViewModel, User> createAdapter() {
		return new CellViewAdapter<>(this, UserCellSelectionToggleViewModel.class);
	}
}

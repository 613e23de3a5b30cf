/*
 * Pageable grid of reactions whose static items hold at most one reaction, chosen through
 * setSingleReaction; the adapter binds each reaction to a grid cell view model.
 */
package table;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

import model.dumbstruck.Reaction;

import view.table.CellViewAdapter;
import view.table.PageableTableView;

import viewmodel.cell.ReactionGridViewModel;

public class ReactionGridTable extends PageableTableView<ReactionGridViewModel, Reaction> {
	private Reaction singleReaction;
	/**
	 * getStaticItems always returns this same instance, so setSingleReaction edits it in place.
	 */
	private ArrayList<Reaction> staticItems = new ArrayList<>();

	public ReactionGridTable(Context context) {
		super(context);
	}

	public ReactionGridTable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReactionGridTable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public CellViewAdapter<ReactionGridViewModel, Reaction> createAdapter() {
		return new CellViewAdapter<>(this, ReactionGridViewModel.class);
	}

	@Override
	public ArrayList<Reaction> getStaticItems() {
		return staticItems;
	}

	public void setSingleReaction(Reaction singleReaction) {
		// Compared by reference: passing the current reaction again changes nothing, and null
		// empties the static items.
		if (this.singleReaction != singleReaction) {
			this.singleReaction = singleReaction;

			staticItems.clear();
			if (singleReaction != null)
				staticItems.add(singleReaction);
		}
	}

	public Reaction getSingleReaction() {
		return singleReaction;
	}
}

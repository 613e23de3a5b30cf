/*
 * Pager of reaction placeholder cells whose static items hold at most one reaction, chosen through
 * setSingleReaction; the adapter binds each reaction to a placeholder view model.
 */
package table;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

import model.dumbstruck.Reaction;

import view.table.CellViewAdapter;
import view.table.PagerTableView;

import viewmodel.cell.ReactionPlaceholderViewModel;

public class ReactionVideoPlaceholderTable extends PagerTableView<ReactionPlaceholderViewModel, Reaction> {
	private Reaction singleReaction;
	/**
	 * getStaticItems always returns this same instance, so setSingleReaction edits it in place
	 * rather than replacing it.
	 */
	private ArrayList<Reaction> staticItems = new ArrayList<>();

	public ReactionVideoPlaceholderTable(Context context) {
		super(context);
	}

	public ReactionVideoPlaceholderTable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReactionVideoPlaceholderTable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public CellViewAdapter<ReactionPlaceholderViewModel, Reaction> createAdapter() {
		return new CellViewAdapter<>(this, ReactionPlaceholderViewModel.class);
	}

	@Override
	public ArrayList<Reaction> getStaticItems() {
		return staticItems;
	}

	public void setSingleReaction(Reaction singleReaction) {
		// Reference comparison: setting the current reaction again leaves the list untouched; a
		// new reaction replaces the sole entry and null leaves it empty.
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

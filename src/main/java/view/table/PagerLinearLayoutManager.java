/*
 * Sizes each child to fill the recycler's inner extent along the scrolling axis, so every item
 * spans one full page. Both measure paths overwrite the child's layout-param width (when scrolling
 * horizontally) or height (otherwise) with the manager's size minus padding. Measurement is then
 * handed to the standard `LinearLayoutManager` logic.
 */
package view.table;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class PagerLinearLayoutManager
		extends LinearLayoutManager {

	public PagerLinearLayoutManager (Context context) {
		super(context);
	}

	public PagerLinearLayoutManager (Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	public PagerLinearLayoutManager (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void measureChild (View child, int widthUsed, int heightUsed) {
		// The layout params are mutated in place and recomputed on every measure, so children
		// follow changes in the recycler's size.
		final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

		if (this.canScrollHorizontally()) {
			lp.width = getWidth() - this.getPaddingLeft() - this.getPaddingRight();
		}
		else {
			lp.height = getHeight() - this.getPaddingTop() - this.getPaddingBottom();
		}

		super.measureChild(child, widthUsed, heightUsed);
	}

	@Override
	public void measureChildWithMargins (View child, int widthUsed, int heightUsed) {
		// Same rewrite for the margin-aware path; the superclass then applies margins and the used
		// space.
		final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

		if (this.canScrollHorizontally()) {
			lp.width = getWidth() - this.getPaddingLeft() - this.getPaddingRight();
		}
		else {
			lp.height = getHeight() - this.getPaddingTop() - this.getPaddingBottom();
		}

		super.measureChildWithMargins(child, widthUsed, heightUsed);
	}
}

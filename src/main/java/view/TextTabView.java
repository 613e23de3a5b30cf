/*
 * A horizontal strip of equally weighted, upper-cased text tabs that tracks one selected tab and
 * fires a TabSelectedEvent when the selection changes. Tabs live in an inner LinearLayout, and the
 * tabs list mirrors its children in order. On each measure pass, onMeasure derives a side margin
 * from the free width left after the tab texts and adds it to the container. onLayout then puts
 * the original margins back, so the extra spacing exists only during one measure-and-layout cycle
 * and never stacks up. Selection, text color and text size setters push their values to every tab.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevo.dumbstruck.R;

import event.Event;

import java.util.ArrayList;
import java.util.Locale;

import util.TypefaceUtil;

public class TextTabView extends FrameLayout
{

	/**
	 * Pixels per dp and per sp. textSize is kept in pixels and applied with COMPLEX_UNIT_PX, so sp
	 * values are multiplied by scaledDensity first.
	 */
	private float density;
	private float scaledDensity;
	/**
	 * A tab's position in this list is its index for getSelectedTab, setSelectedTab and the event
	 * argument.
	 */
	private ArrayList<TextView> tabs;
	private LinearLayout tabContainer;
	private int containerSize;
	/**
	 * True only between adjustMargins and restoreMargins; while true, the container margins
	 * include equalSpacingMargin on each side and the preserved fields hold the values to return
	 * to.
	 */
	private boolean marginsAdjusted;
	private int preservedMarginLeft;
	private int preservedMarginRight;
	private int equalSpacingMargin;
	private TabSelectedEvent tabSelectedEventHandler = new TabSelectedEvent();

	/**
	 * -1 means no tab is selected.
	 */
	int selectedTab = -1;

	private int textColor;
	private int textSelectedColor;
	private float textSize;

	public TextTabView(Context context)
	{
		this(context, null);
	}

	public TextTabView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TextTabView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		density = context.getResources().getDisplayMetrics().density;
		scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

		tabs = new ArrayList<>();
		tabContainer = new LinearLayout(context);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);

		addView(tabContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// get standard action bar height
		TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
				new int[]{android.R.attr.actionBarSize}
		);
		// Falls back to 48 dp when the theme has no action bar size, e.g. 96 px at density 2.
		containerSize = (int) styledAttributes.getDimension(0, 48 * density); // default height 48
		styledAttributes.recycle();

		setBackgroundColor(context.getResources().getColor(R.color.medium_grey));
		textColor = context.getResources().getColor(R.color.text_grey);
		textSelectedColor = context.getResources().getColor(android.R.color.white);
		// 13 sp in pixels, e.g. 26 px at scaledDensity 2.
		textSize = 13f * scaledDensity;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int availWidth = MeasureSpec.getSize(widthMeasureSpec); // total width available to layout children

		// calculate padding between views for easy spaced out spacing
		if (!marginsAdjusted || marginCalcWidth != availWidth) {
			calcEqualSpacingPadding(availWidth);
			adjustMargins();
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// Runs after the children are placed with the widened margins, so the next onMeasure
		// starts from the original values instead of adding spacing on top of spacing.
		restoreMargins();
	}

	public TabSelectedEvent getTabSelectedEventHandler()
	{
		return tabSelectedEventHandler;
	}

	public int getTabCount()
	{
		return tabs.size();
	}

	public void addTab(String text)
	{
		TextView tv = new TextView(getContext());
		tv.setText(text.toUpperCase(Locale.getDefault()));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tv.setTextColor(textColor);
		tv.setTypeface(TypefaceUtil.getTypeface("Gotham-Medium"));
		tv.setOnClickListener(this::onTabClicked);

		Rect textBounds = new Rect();
		tv.getPaint().getTextBounds(text, 0, text.length(), textBounds);

		// Zero width with weight 1 splits the container width equally among all tabs.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1;

		tv.setGravity(Gravity.CENTER);
		tabContainer.addView(tv, layoutParams);
		tabs.add(tv);
	}

	public void removeAllTabs()
	{
		for (TextView tv : tabs)
		{
			tabContainer.removeView(tv);
		}
		tabs.clear();
		// If a tab had been selected, this fires the event with -1.
		setSelectedTab(-1);
	}

	@SuppressWarnings("unused")
	final void onTabClicked(View tv)
	{
		if (tv instanceof TextView) {
			// Clicks on views that are not in tabs are ignored.
			int idx = tabs.indexOf(tv);
			if (idx >= 0) {
				setSelectedTab(idx);
			}
		}
	}

	private int marginCalcWidth;

	private void calcEqualSpacingPadding(int availWidth) {
		// Stored so onMeasure can tell whether the width changed since this calculation.
		marginCalcWidth = availWidth;
		float availTextWidth = 0.0f;
		for (TextView tv : tabs) {
			Rect textBounds = new Rect();
			tv.getPaint().getTextBounds(tv.getText().toString(), 0, tv.getText().length(), textBounds);
			availTextWidth += textBounds.width();
		}

		float placeholdersCount = tabs.size() + 1;
		// Free width is split into tabs+1 gaps, and half a gap goes to each container side.
		// Example: width 1000, text widths 200 and 100: (1000-300)/3 ≈ 233.3, margin round(116.7)
		// = 117.
		float equalSpacing = (availWidth - availTextWidth) / placeholdersCount;
		int oldMargin = equalSpacingMargin;
		equalSpacingMargin = Math.round(equalSpacing / 2f);

		Log.d(getClass().getSimpleName(), "availWidth=" + availWidth + "   totalTextWidth=" + availTextWidth + "   equalSpacingMargin=" + equalSpacingMargin );

		// Relayouts the container only when the margin changed, and never while a layout pass is
		// already running.
		if (equalSpacingMargin != oldMargin && !isInLayout())
		{
			tabContainer.requestLayout();
		}
	}

	private void adjustMargins()
	{
		Log.d(getClass().getSimpleName(), "adjustMargins");
		if (marginsAdjusted)
		{
			restoreMargins();
		}

		// The container was added with FrameLayout LayoutParams, which makes this cast valid.
		LayoutParams layoutParams = (LayoutParams) tabContainer.getLayoutParams();
		preservedMarginLeft = layoutParams.leftMargin;
		preservedMarginRight = layoutParams.rightMargin;

		layoutParams.leftMargin += equalSpacingMargin;
		layoutParams.rightMargin += equalSpacingMargin;

		marginsAdjusted = true;
	}

	private void restoreMargins()
	{
		Log.d(getClass().getSimpleName(), "restoreMargins");
		if (marginsAdjusted)
		{
			LayoutParams layoutParams = (LayoutParams) tabContainer.getLayoutParams();
			layoutParams.leftMargin = preservedMarginLeft;
			layoutParams.rightMargin = preservedMarginRight;
			marginsAdjusted = false;
		}
	}

	private void applyTabSelection()
	{
		// An index past the last tab is reset to -1, so no tab is highlighted.
		if (selectedTab >= getTabCount()) {
			selectedTab = -1;
		}

		for (int i = 0; i < getTabCount(); i++)
		{
			TextView tv = tabs.get(i);
			tv.setTextColor(i == selectedTab ? textSelectedColor : textColor);
		}
	}

	private void applyTextSize()
	{
		for (TextView tv : tabs)
		{
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}

		requestLayout();
	}

	public void setTextSizeSp(float sizeSp)
	{
		// Converts sp to pixels, e.g. 13 sp at scaledDensity 2 gives 26 px.
		setTextSize(scaledDensity * sizeSp);
	}

	public int getSelectedTab()
	{
		return selectedTab;
	}

	public void setSelectedTab(int selectedTab)
	{
		if (this.selectedTab != selectedTab)
		{
			int previousTab = this.selectedTab;
			this.selectedTab = selectedTab;
			applyTabSelection();
			// applyTabSelection may have reset the new index to -1. Example: with 3 tabs and
			// nothing selected, setSelectedTab(5) ends at -1, so no event fires.
			if (this.selectedTab != previousTab)
			{
				tabSelectedEventHandler.trigger(this, this.selectedTab);
			}
		}
	}

	public float getTextSize()
	{
		return textSize;
	}

	public void setTextSize(float textSize)
	{
		if (this.textSize != textSize)
		{
			this.textSize = textSize;
			applyTextSize();
		}
	}

	public int getTextColor()
	{
		return textColor;
	}

	public void setTextColor(int textColor)
	{
		if (this.textColor != textColor)
		{
			this.textColor = textColor;
			applyTabSelection();
		}
	}

	public int getTextSelectedColor()
	{
		return textSelectedColor;
	}

	public void setTextSelectedColor(int textSelectedColor)
	{
		if (this.textSelectedColor != textSelectedColor)
		{
			this.textSelectedColor = textSelectedColor;
			// With no selection, no tab uses this color, so there is nothing to repaint.
			if (selectedTab >= 0)
			{
				applyTabSelection();
			}
		}
	}

	/**
	 * Redeclares Event's protected trigger inside package view so TextTabView can fire it; it only
	 * forwards to Event.
	 */
	public static class TabSelectedEvent extends Event<TextTabView, Integer>
	{
		@Override
		protected void trigger(TextTabView sender, Integer args)
		{
			super.trigger(sender, args);
		}
	}

}

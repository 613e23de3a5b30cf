/*
 * Lays out a horizontal bottom bar with one equal-width cell per enabled secondary toolbar item,
 * each cell showing an icon with a red count badge or a styled text label, plus a bottom selector
 * bar tinted when the item is current. setItems builds the cells through createItemView and caches
 * them in toolbarItemViewMap, so later calls reuse views for items that stay. Badge counts are
 * observable fields: the toolbar registers one shared callback on each while attached and removes
 * it on detach. Count changes are routed through updateBadgeCountForSender onto the main-thread
 * handler, and clicks on a cell fire itemClickEventHandler with the cell's item.
 */
package view.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.Observable;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import application.Dumbstruck;

import com.evdevo.dumbstruck.R;

import drawable.BitmapColorFilterStateDrawable;
import drawable.TextDrawable;

import event.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import span.RealTypefaceSpan;

import toolbar.ToolbarItem;
import toolbar.ToolbarItemContainer;

import util.DisplayUtil;
import util.ThreadUtil;
import util.TypefaceUtil;

public class BottomToolbar extends LinearLayout implements ToolbarItemContainer {
	/**
	 * Sizes in dp, turned into pixels in createItemView by multiplying by density; the badge text
	 * size is half the bubble size, so 9.
	 */
	private static float CONTENT_PADDING_DP = 10;
	private static float COUNT_BUBBLE_SIZE_DP = 18;
	private static float COUNT_BUBBLE_TOP_MARGIN_DP = 12;
	private static float COUNT_BUBBLE_RIGHT_MARGIN_DP = 18;
	private static float SELECTOR_SIZE_DP = 4;
	private static float COUNT_BUBBLE_TEXT_SIZE_DP = (COUNT_BUBBLE_SIZE_DP / 2);

	/**
	 * Read once from the display metrics in the constructor; scaledDensity also folds in the
	 * user's font scale and is used only for the label text size.
	 */
	private float density;
	private float scaledDensity;

	/**
	 * Bar height in pixels from the theme; 0 when the attribute is absent, in which case onMeasure
	 * falls back to the height offered by the parent.
	 */
	private int contentHeight;
	private List<ToolbarItem> toolbarItems;
	/**
	 * Caches each shown item's cell; keys always match toolbarItems after setItems, and
	 * updateBadgeCountForSender searches these keys to find the cell for a changed badge.
	 */
	private Map<ToolbarItem, View> toolbarItemViewMap;
	/**
	 * Decides whether createItemView registers badge callbacks at once or leaves that to
	 * onAttachedToWindow.
	 */
	private boolean isAttachedToWindow;
	private ItemClickEvent itemClickEventHandler = new ItemClickEvent();
	/**
	 * Bound to the main looper so badge redraws posted from any thread run on the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * One callback instance is shared by every badge, which lets the add and remove calls
	 * elsewhere match it by identity.
	 */
	private Observable.OnPropertyChangedCallback onBadgeCountChanged = new Observable.OnPropertyChangedCallback() {
		@Override
		public void onPropertyChanged(Observable sender, int propertyId) {
		ThreadUtil.postOnHandler(mainHandler, () -> updateBadgeCountForSender(sender));
		}
	};

	public BottomToolbar(Context context) {
		this(context, null);
	}

	public BottomToolbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BottomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		setOrientation(HORIZONTAL);
		toolbarItems = new ArrayList<>();
		toolbarItemViewMap = new HashMap<>();

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		density = metrics.density;
		scaledDensity = metrics.scaledDensity;

		// Reads a single attribute, so index 0 in getDimension refers to bottomToolbarHeight.
		TypedArray style = context.getTheme().obtainStyledAttributes(new int[]{
			R.attr.bottomToolbarHeight
		});
		contentHeight = (int)style.getDimension(0, 0);
		style.recycle();

		setBackgroundColor(0xFFFFFFFF);

		// In the layout editor the app object is set up for edit mode and every ToolbarItem value
		// is passed in, so a preview shows whatever setItems keeps.
		if (isInEditMode()) {
			Dumbstruck.createForEditMode(context);
			setItems(ToolbarItem.values());
		}

		// The toolbar starts detached, so badge callbacks are registered in onAttachedToWindow.
		isAttachedToWindow = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		isAttachedToWindow = true;
		// Iterates a copy so the badge registration loop does not walk toolbarItems directly while
		// callbacks run.
		ArrayList<ToolbarItem> itemCopy = new ArrayList<>(toolbarItems);
		for (ToolbarItem item : itemCopy) {
			if (item.getBadgeCount() != null) {
				// Removing before adding keeps one registration per badge, even if createItemView
				// already registered it.
				item.getBadgeCount().removeOnPropertyChangedCallback(onBadgeCountChanged);
				item.getBadgeCount().addOnPropertyChangedCallback(onBadgeCountChanged);
				updateBadgeCountForSender(item.getBadgeCount());
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isAttachedToWindow = false;
		// Unregistering here stops badge objects from keeping references to a detached toolbar.
		ArrayList<ToolbarItem> itemCopy = new ArrayList<>(toolbarItems);
		for (ToolbarItem item : itemCopy) {
			if (item.getBadgeCount() != null) {
				item.getBadgeCount().removeOnPropertyChangedCallback(onBadgeCountChanged);
			}
		}
	}

	@Override
	public void setItems(ToolbarItem... items) {
		// Views are all removed and then re-added in the new order, while the map keeps the view
		// objects for reuse.
		toolbarItems.clear();
		removeAllViews();

		// Only items that are both enabled and of Secondary order are kept, in the order given; an
		// empty argument leaves the bar with no cells.
		for (ToolbarItem item : items) {
			if (item.isEnabled() && item.getOrder() == ToolbarItem.Order.Secondary) {
				toolbarItems.add(item);
			}
		}

		// Keys are collected first and removed afterwards, because removing from the map while
		// iterating its keySet would throw.
		ArrayList<ToolbarItem> removeKeys = new ArrayList<>();
		for (ToolbarItem item : toolbarItemViewMap.keySet()) {
			if (!toolbarItems.contains(item)) {
				removeKeys.add(item);
			}
		}
		for (ToolbarItem item : removeKeys) {
			toolbarItemViewMap.remove(item);
			if (item.getBadgeCount() != null) {
				item.getBadgeCount().removeOnPropertyChangedCallback(onBadgeCountChanged);
			}
		}

		// An item already in the map keeps its old cell, so its selected state is not refreshed
		// from isCurrent on this call.
		for (ToolbarItem item : toolbarItems) {
			View itemView = toolbarItemViewMap.get(item);
			if (itemView == null) {
				itemView = createItemView(item);
				if (itemView != null) {
					toolbarItemViewMap.put(item, itemView);
				}
			}
			if (itemView != null) {
				addView(itemView);
			}
		}
	}

	private View createItemView(ToolbarItem item) {
		FrameLayout toolbarContainerView = new FrameLayout(getContext());
		toolbarContainerView.setId(item.getViewId());
		toolbarContainerView.setTag(R.id.toolbarItemTag, item);
		toolbarContainerView.setOnClickListener((final View view) -> {
			onItemClick(view);
		});
		// Zero width with weight 1 splits the bar evenly, e.g. 4 items on a 1080 px wide bar get
		// 270 px each.
		LinearLayout.LayoutParams toolbarContainerLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		toolbarContainerLayoutParams.weight = 1.0f;
		toolbarContainerView.setLayoutParams(toolbarContainerLayoutParams);

		FrameLayout toolbarView = new FrameLayout(getContext());
		FrameLayout.LayoutParams toolbarLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		toolbarLayoutParams.gravity = Gravity.CENTER;
		toolbarContainerView.addView(toolbarView, toolbarLayoutParams);

		int tintColor = item.getSelectedTintColor();

		// With density 2 this gives 20 px padding around the content and an 8 px tall selector
		// bar.
		int toolbarContentPadding = (int)(CONTENT_PADDING_DP * density);
		int bubbleSize = (int)(COUNT_BUBBLE_SIZE_DP * density);
		int bubbleTopMargin = (int)(COUNT_BUBBLE_TOP_MARGIN_DP * density);
		int bubbleRightMargin = (int)(COUNT_BUBBLE_RIGHT_MARGIN_DP * density);
		int selectorViewSize = (int)(SELECTOR_SIZE_DP * density);
		float bubbleTextSize = (COUNT_BUBBLE_TEXT_SIZE_DP * density);
		
		if (item.getIconRes() != 0) {
			ImageView toolbarImage = new ImageView(getContext());
			FrameLayout.LayoutParams toolbarImageLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			toolbarImageLayoutParams.gravity = Gravity.CENTER;
			toolbarImage.setLayoutParams(toolbarImageLayoutParams);
			toolbarImage.setPadding(
				toolbarContentPadding,
				toolbarContentPadding,
				toolbarContentPadding,
				toolbarContentPadding
			);
			BitmapColorFilterStateDrawable toolbarDrawable = new BitmapColorFilterStateDrawable(getResources(),
				BitmapFactory.decodeResource(getResources(), item.getIconRes())
			);
			// A multiply colour of 0xFF000000 zeroes the icon's red, green and blue channels, so
			// only the added tint colour remains, keeping the icon's alpha as a flat coloured
			// silhouette.
			toolbarDrawable.addState(new int[]{android.R.attr.state_selected},
				new LightingColorFilter(0xFF000000, tintColor)
			);
			toolbarDrawable.addState(new int[]{android.R.attr.state_pressed},
				new LightingColorFilter(0xFF000000, item.getPressedTintColor())
			);
			// The wildcard entry with a null filter draws the icon untinted in every other state.
			toolbarDrawable.addState(StateSet.WILD_CARD, null);
			toolbarImage.setImageDrawable(toolbarDrawable);
			toolbarView.addView(toolbarImage, toolbarImageLayoutParams);

			int bubbleCount = 0;
			String countText = "";
			// When the toolbar is not yet attached, only the current count is read here and
			// onAttachedToWindow registers the callback later.
			if (item.getBadgeCount() != null) {
				bubbleCount = item.getBadgeCount().get();
				if (isAttachedToWindow) {
					item.getBadgeCount().removeOnPropertyChangedCallback(onBadgeCountChanged);
					item.getBadgeCount().addOnPropertyChangedCallback(onBadgeCountChanged);
				}
			}
			if (bubbleCount < 100) {
				countText = "" + bubbleCount;
			}
			ImageView countBubble = new ImageView(getContext());
			countBubble.setId(R.id.toolbarItemCountBubble);
			FrameLayout.LayoutParams countBubbleLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			countBubbleLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
			countBubble.setLayoutParams(countBubbleLayoutParams);
			countBubble.setImageDrawable(createBadgeDrawable(bubbleCount));
			// A count of zero or less yields a null drawable from createBadgeDrawable, and the
			// bubble is hidden as well.
			countBubble.setVisibility((bubbleCount > 0) ? VISIBLE : INVISIBLE);
			toolbarView.addView(countBubble, countBubbleLayoutParams);
		} else {
			TextView toolbarText = new TextView(getContext());
			FrameLayout.LayoutParams toolbarTextLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			toolbarTextLayoutParams.gravity = Gravity.CENTER;
			toolbarText.setPadding(
				toolbarContentPadding,
				toolbarContentPadding,
				toolbarContentPadding,
				toolbarContentPadding
			);
			toolbarText.setTextColor(0xFFFFFFFF);
			toolbarText.setGravity(Gravity.CENTER);
			// An empty string leaves the TextView without text, though its padded, empty view is
			// still added.
			CharSequence toolbarString = getResources().getText(item.getTextRes());
			if (!TextUtils.isEmpty(toolbarString)) {
				SpannableString text = new SpannableString(toolbarString);
				// The span size is 10 sp converted to pixels, e.g. 30 px when scaledDensity is 3.
				text.setSpan(new RealTypefaceSpan(
					TypefaceUtil.getTypeface("Roboto"),
					(10 * scaledDensity)
				), 0, toolbarString.length(), 0);
				toolbarText.setText(text);
			}
			toolbarView.addView(toolbarText, toolbarTextLayoutParams);
		}

		View selectorView = new View(getContext());
		selectorView.setId(R.id.toolbarItemSelector);
		StateListDrawable selectorDrawable = new StateListDrawable();
		// The selector shows a bar in the item's tint only when selected; the null wildcard leaves
		// it blank otherwise.
		selectorDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(tintColor));
		selectorDrawable.addState(StateSet.WILD_CARD, null);
		selectorView.setBackgroundDrawable(selectorDrawable);
		FrameLayout.LayoutParams selectorViewLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, selectorViewSize);
		selectorViewLayoutParams.gravity = Gravity.BOTTOM;
		selectorView.setLayoutParams(selectorViewLayoutParams);
		toolbarContainerView.addView(selectorView);

		// A ViewGroup passes its selected state to its children, so this one call drives both the
		// icon tint and the selector bar.
		toolbarContainerView.setSelected(item.isCurrent());

		return toolbarContainerView;
	}

	/**
	 * Returns null for zero or negative counts; callers hide the bubble in that case.
	 */
	protected Drawable createBadgeDrawable(int count) {
		TextDrawable drawable = null;

		if (count > 0) {
			String text = "";
			// Counts above 99 are capped in the label, e.g. 150 is drawn as 99+, while 42 is drawn
			// as 42.
			if (count <= 99) {
				text = "" + count;
			} else {
				text = "99+";
			}

			drawable = TextDrawable.builder()
				.beginConfig()
				  .withBorder(DisplayUtil.dpToPx(2))
				  .borderColor(Color.WHITE)
				  .fontSize(DisplayUtil.spToPx(COUNT_BUBBLE_TEXT_SIZE_DP))
				  .textColor(Color.WHITE)
				  .paddingTop(DisplayUtil.dpToPx(3))
				  .paddingBottom(DisplayUtil.dpToPx(4))
				  .paddingLeft(DisplayUtil.dpToPx(4))
				  .paddingRight(DisplayUtil.dpToPx(4))
				.endConfig()
				.roundRect(Integer.MIN_VALUE)
				.build(text, getResources().getColor(R.color.red));
		}

		return drawable;
	}

	/**
	 * Finds the cell whose item owns the badge that changed, reads the badge's value and posts a
	 * redraw of that cell's bubble.
	 */
	private void updateBadgeCountForSender(Observable sender) {
		View itemView = null;
		int bubbleCount = 0;
		for (ToolbarItem checkItem : toolbarItemViewMap.keySet()) {
			// The match is by reference, so two items sharing one badge object resolve to
			// whichever key the hash map yields first.
			if (checkItem.getBadgeCount() == sender) {
				itemView = toolbarItemViewMap.get(checkItem);
				bubbleCount = checkItem.getBadgeCount().get();
				break;
			}
		}
		if (itemView != null) {
			String countText;
			ImageView countBubble = (ImageView)itemView.findViewById(R.id.toolbarItemCountBubble);
			if (countBubble != null) {
				if (bubbleCount < 100) {
					countText = "" + bubbleCount;
				}
				final int visibility = (bubbleCount > 0) ? VISIBLE : INVISIBLE;
				final int count = bubbleCount;
				// The count and visibility are copied into finals before posting, so the lambda
				// uses the value read at this point, not a later one.
				ThreadUtil.postOnHandler(mainHandler, () -> {
					countBubble.setImageDrawable(createBadgeDrawable(count));
					countBubble.setVisibility(visibility);
				});
			}
		}
	}

	final void onItemClick(View view) {
		// The tag was set in createItemView, so each click fires the event with the item that
		// built the cell and this toolbar as sender.
		Object tagObj = view.getTag(R.id.toolbarItemTag);
		if (tagObj != null && tagObj instanceof ToolbarItem) {
			ToolbarItem item = (ToolbarItem)tagObj;
			itemClickEventHandler.trigger(this, item);
		}
	}

	/**
	 * The parent must give an exact width and an at-most height; any other mode throws at measure
	 * time.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		if (widthMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(getClass().getSimpleName() + " can only be used " +
				"with android:layout_width=\"MATCH_PARENT\" (or fill_parent)");
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.AT_MOST) {
			throw new IllegalStateException(getClass().getSimpleName() + " can only be used " +
				"with android:layout_height=\"wrap_content\"");
		}

		int contentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		// The themed height wins over the parent's limit, e.g. a 56 dp theme height at density 2
		// gives 112 px even if the parent offers more.
		int contentSpecHeight = (contentHeight > 0) ? contentHeight : View.MeasureSpec.getSize(heightMeasureSpec);

		if (getVisibility() == View.GONE) {
			setMeasuredDimension(0, 0);
		}

		// Both sizes are passed on as exact so the weighted cells fill the full width and height.
		super.onMeasure(
			View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(contentSpecHeight, View.MeasureSpec.EXACTLY)
		);
	}

	@Override
	public Event<ToolbarItemContainer, ToolbarItem> getItemClickEventHandler() {
		return itemClickEventHandler;
	}

	/**
	 * Overriding the protected trigger within this package is what lets BottomToolbar call it from
	 * onItemClick.
	 */
	public static class ItemClickEvent extends Event<ToolbarItemContainer, ToolbarItem> {
		@Override
		protected void trigger(ToolbarItemContainer sender, ToolbarItem args) {
			super.trigger(sender, args);
		}
	}
}

/*
 * A horizontal action-bar-style view that shows a back button with a divider, a title and subtitle
 * block, and a right-aligned row of item buttons that can carry number badges. The constructor
 * reads the style attributes and builds the fixed children. setItems then rebuilds the item row,
 * reusing views cached per item in toolbarItemViewMap. Badge counts are observed through
 * data-binding callbacks that are held while the view is attached, and every badge redraw is
 * posted to the main looper. Clicks on the back icon or on an item view become ItemClickEvent and
 * BackClickEvent notifications for listeners.
 */
package view.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.databinding.Observable;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import navigation.NavigationRequest;

import toolbar.ActionBarAttributes;
import toolbar.NavigateBackToolbar;
import toolbar.NavigateBackToolbarHelper;
import toolbar.TitleToolbar;
import toolbar.ToolbarItem;
import toolbar.ToolbarItemContainer;

import util.DisplayUtil;
import util.ThreadUtil;

public class TopToolbar extends LinearLayout implements ToolbarItemContainer, NavigateBackToolbar,
        TitleToolbar {
    /**
     * Handed out by the two getters and fired only from onBackClicked and onItemClick.
     */
    private ItemClickEvent itemClickEventHandler = new ItemClickEvent();
    private BackClickEvent backClickEventHandler = new BackClickEvent();

    /**
     * Bound to the main looper, so badge work posted here touches views on the UI thread whatever
     * thread the count changed on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageView backIcon;
    private TextView titleView;
    private TextView subtitleView;

    /**
     * Screen density, used here only to turn the 3dp title padding into pixels.
     */
    private float density;
    private int itemPadding;
    /**
     * Bar height from the style, used to centre the badge against the icon vertically.
     */
    private int contentHeight;
    private LinearLayout itemContainer;
    /**
     * Decides whether createItemView subscribes to a badge count straight away or leaves it to
     * onAttachedToWindow.
     */
    private boolean isAttachedToWindow;

    /**
     * Shared by all items; it finds which displayed item owns the changed observable and redraws
     * that item's badge, doing nothing if no current item matches.
     */
    private android.databinding.Observable.OnPropertyChangedCallback onBadgeCountChanged =
            new android.databinding.Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(android.databinding.Observable observable, int i) {
                    ThreadUtil.postOnHandler(mainHandler, () -> {
                        ToolbarItem item = findItemForBadgeCount(observable);
                        if (item != null) {
                            updateBadgeForItem(item, toolbarItemViewMap.get(item));
                        }
                    });
                }
            };

    /**
     * Current non-back items in the order setItems received them; the GO_BACK item is kept in
     * backItem instead.
     */
    private List<ToolbarItem> toolbarItems = new ArrayList<>();
    /**
     * Caches one view per item across setItems calls; an entry is dropped, and its callback
     * removed, once the item leaves toolbarItems.
     */
    private Map<ToolbarItem,View> toolbarItemViewMap = new HashMap<>();

    /**
     * Set only when no explicit background attribute exists and the theme background is a
     * ColorDrawable; otherwise it stays null and is still passed as the badge border colour.
     */
    private ColorStateList backgroundColor;
    /**
     * The GO_BACK item chosen by the last setItems; while null the back button is hidden and back
     * clicks are ignored.
     */
    private ToolbarItem backItem;
    private int titleExtraPadding;
    private NavigateBackToolbarHelper backHelper;

    public TopToolbar(Context context) {
        this(context, null);
    }

    public TopToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        this.setOrientation(LinearLayout.HORIZONTAL);

        // The XML style attribute is passed to ActionBarAttributes; 0 when the view is built from
        // code.
        int styleRes = attrs != null ? attrs.getStyleAttribute() : 0;
        ActionBarAttributes actionBarAttributes = new ActionBarAttributes(context, styleRes);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ActionBar, defStyle, 0);

        itemPadding = (int)actionBarAttributes.getItemPadding();

        contentHeight = (int)actionBarAttributes.getHeight();
        // Extra horizontal padding for the back icon and title, e.g. density 2.0 gives 6px on each
        // side on top of itemPadding.
        titleExtraPadding = Math.round(3 * density);

        setPadding((int)actionBarAttributes.getPaddingStart(), (int)actionBarAttributes.getPaddingTop(),
                (int)actionBarAttributes.getPaddingEnd(), (int)actionBarAttributes.getPaddingBottom());

        // Index 1 of the ActionBar styleable; an explicit background there wins over the theme
        // background.
        Drawable background = typedArray.getDrawable(1);
        if(background == null) {
            background = actionBarAttributes.getBackground();
            if(background instanceof ColorDrawable) {
                backgroundColor = ColorStateList.valueOf(((ColorDrawable)background).getColor());
            }
        }
        setBackground(background);
        // The typed array is read only for the background, so it is recycled right after.
        typedArray.recycle();

        backIcon = new ImageView(context);
        backIcon.setPadding(itemPadding + titleExtraPadding, itemPadding, itemPadding + titleExtraPadding, itemPadding);
        backIcon.setOnClickListener((view) -> onBackClicked(view));
        LayoutParams backIconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backIconParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        addView(backIcon, backIconParams);

        ImageView backDivider = new ImageView(context);
        backDivider.setImageDrawable(actionBarAttributes.getDivider());
        backDivider.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(backDivider, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        // The helper shows, hides and re-icons the back icon and divider together; both start
        // hidden until setItems finds a GO_BACK item.
        backHelper = new NavigateBackToolbarHelper(backIcon, backDivider, attrs);
        setBackVisibility(GONE);

        LinearLayout titleIconContainer = new LinearLayout(context);
        titleIconContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Zero width with weight 1 makes this container take all width left after the back icon
        // and divider.
        LayoutParams titleIconParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        titleIconParams.weight = 1;
        addView(titleIconContainer, titleIconParams);


        LinearLayout titleLayout = createTitleLayout(actionBarAttributes);
        titleLayout.setPadding(itemPadding + titleExtraPadding, itemPadding, itemPadding + titleExtraPadding, itemPadding);
        // Weight 1 lets the title fill the spare space, pushing the item container to the right
        // end.
        LayoutParams titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        titleParams.weight = 1;
        titleParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        titleIconContainer.addView(titleLayout, titleParams);

        itemContainer = new LinearLayout(context);
        itemContainer.setPadding(itemPadding, 0, itemPadding, 0);

        LayoutParams itemContainerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        itemContainerParams.gravity = Gravity.RIGHT;
        titleIconContainer.addView(itemContainer, itemContainerParams);

        // Layout-editor preview: initialises the application for edit mode and shows a sample
        // title and items.
        if(isInEditMode()) {
            Dumbstruck.createForEditMode(context);

            titleView.setText(context.getResources().getText(com.tonicartos.superslim.R.string.app_name));

            setItems(ToolbarItem.BACK, ToolbarItem.CAMERA_PRIMARY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        isAttachedToWindow = true;

        // Iterates over a copy of the list. Remove-then-add keeps each callback registered once
        // even if createItemView already added it, and the refresh picks up count changes missed
        // while detached.
        ArrayList<ToolbarItem> toolbarItemsCopy = new ArrayList<>(toolbarItems);
        for (ToolbarItem item : toolbarItemsCopy) {
            if(item.getBadgeCount() != null) {
                item.getBadgeCount().removeOnPropertyChangedCallback(onBadgeCountChanged);
                item.getBadgeCount().addOnPropertyChangedCallback(onBadgeCountChanged);
                updateBadgeForItem(item, toolbarItemViewMap.get(item));
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        isAttachedToWindow = false;

        // Unsubscribes every badge count so observables stop calling this view once it is off
        // screen.
        ArrayList<ToolbarItem> toolbarItemsCopy = new ArrayList<>(toolbarItems);
        for (ToolbarItem item : toolbarItemsCopy) {
            if(item.getBadgeCount() != null) {
                item.getBadgeCount().removeOnPropertyChangedCallback(onBadgeCountChanged);
            }
        }
    }

    /**
     * Sets titleView and subtitleView, so it must run in the constructor before any title or
     * subtitle setter. A style resource of 0 keeps the layout's own text appearance, the subtitle
     * starts hidden, and the up arrow is hidden when present.
     */
    private LinearLayout createTitleLayout(ActionBarAttributes actionBarAttributes) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout layout = (LinearLayout) inflater.inflate(com.mixpanel.android.R.layout.abc_action_bar_title_item, this, false);
        titleView = (TextView)layout.findViewById(com.mixpanel.android.R.id.action_bar_title);
        subtitleView = (TextView)layout.findViewById(com.mixpanel.android.R.id.action_bar_subtitle);
        View up = layout.findViewById(com.mixpanel.android.R.id.up);
        if(actionBarAttributes.getTitleTextStyleRes() != 0) {
            titleView.setTextAppearance(getContext(), actionBarAttributes.getTitleTextStyleRes());
        }
        if(actionBarAttributes.getSubTitleTextStyleRes() != 0) {
            subtitleView.setTextAppearance(getContext(), actionBarAttributes.getSubTitleTextStyleRes());
        }
        setSubtitle(null);
        if(up != null) {
            up.setVisibility(GONE);
        }
        layout.setEnabled(false);
        return layout;
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setTitleSize(int unit, float size) {
        titleView.setTextSize(unit, size);
    }

    @Override
    public void setTitleTypeface(Typeface typeface) {
        titleView.setTypeface(typeface);
    }

    @Override
    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * Null hides the subtitle and leaves its old text; any non-null string, even an empty one,
     * makes it visible.
     */
    @Override
    public void setSubtitle(String title) {
        if(title != null) {
            subtitleView.setText(title);
            subtitleView.setVisibility(VISIBLE);
        } else {
            subtitleView.setVisibility(GONE);
        }
    }

    @Override
    public void setSubtitleSize(int unit, float size) {
        subtitleView.setTextSize(unit, size);
    }

    @Override
    public void setSubtitleTypeface(Typeface typeface) {
        subtitleView.setTypeface(typeface);
    }

    @Override
    public void setSubtitleColor(int color) {
        subtitleView.setTextColor(color);
    }

    /**
     * Keeps only items that are enabled, have Primary order and may show in the hosting activity;
     * the check is skipped in edit mode. If several GO_BACK items pass, the last one becomes
     * backItem. All other items go into the row in the given order.
     */
    @Override
    public void setItems(ToolbarItem... items) {
        toolbarItems.clear();
        itemContainer.removeAllViews();
        this.backItem = null;

        // When the context is not an Activity, null is passed to canShowInActivity.
        Activity activity = (getContext() instanceof Activity) ? (Activity) getContext() : null;
        for (ToolbarItem item : items) {
            if (item.isEnabled() && item.getOrder() == ToolbarItem.Order.Primary) {
                // In edit mode the activity check is skipped.
                if (isInEditMode() || item.canShowInActivity(activity)) {
                    if (item.getNavigationRequest() == NavigationRequest.GO_BACK) {
                        this.backItem = item;

                        this.backIcon.setId(item.getViewId());
                        setBackVisibility(VISIBLE);
                        setBackIcon(item.getIconRes(), false);
                    } else {
                        toolbarItems.add(item);
                    }
                }
            }
        }

        if (this.backItem == null) {
            setBackVisibility(GONE);
        }

        // Remove views that are no longer in the toolbar item list.
        ArrayList<ToolbarItem> keysToRemove = new ArrayList<>();
        // Finds cached items that were not kept, so their callbacks and views can be released.
        for(ToolbarItem item : toolbarItemViewMap.keySet()) {
            if(!toolbarItems.contains(item)) {
                keysToRemove.add(item);
            }
        }
        for (ToolbarItem item : keysToRemove) {
            if (item.getBadgeCount() != null) {
                item.getBadgeCount().removeOnPropertyChangedCallback(onBadgeCountChanged);
            }
            toolbarItemViewMap.remove(item);
        }

        // Lookup views for toolbar items. If any do not exist, create them.
        for(ToolbarItem item : toolbarItems) {
            // A reused view keeps its badge drawable and subscription; only new items get
            // createItemView.
            View itemView = toolbarItemViewMap.get(item);
            if (itemView == null) {
                itemView = createItemView(item);
                if(itemView != null) {
                    toolbarItemViewMap.put(item, itemView);
                }
            }
            if(itemView != null) {
                // The container was emptied at the top, so views are re-added in the order of
                // toolbarItems.
                itemContainer.addView(itemView);
            }
        }
    }

    /**
     * Builds a FrameLayout with the item's view id, holding a centred icon and a top-right badge
     * ImageView. The pressed filter 0x80000000 with DST_IN multiplies the icon's alpha by 128/255,
     * so a pressed icon draws at about half opacity. WILD_CARD matches every state and adds no
     * filter.
     */
    private View createItemView(ToolbarItem item) {
        FrameLayout layout = new FrameLayout(getContext());
        layout.setId(item.getViewId());

        ImageView icon = new ImageView(getContext());
        icon.setId(R.id.toolbarItemIcon);
        BitmapColorFilterStateDrawable button = new BitmapColorFilterStateDrawable(
                getResources(),
                BitmapFactory.decodeResource(getResources(), item.getIconRes()));

        button.addState(new int[] {
                android.R.attr.state_pressed
        }, new PorterDuffColorFilter(0x80000000, PorterDuff.Mode.DST_IN));
        button.addState(StateSet.WILD_CARD, null);

        icon.setImageDrawable(button);
        icon.setPadding(itemPadding, 0, itemPadding, 0);
        FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconLayoutParams.gravity = Gravity.CENTER;
        layout.addView(icon, iconLayoutParams);

        ImageView countBubbleView = new ImageView(getContext());
        countBubbleView.setId(R.id.toolbarItemCountBubble);
        FrameLayout.LayoutParams bubbleLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bubbleLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        layout.addView(countBubbleView, bubbleLayoutParams);

        // Subscribes only when attached; if not, onAttachedToWindow subscribes later.
        // Remove-then-add prevents a second registration.
        if (item.getBadgeCount() != null) {
            if (isAttachedToWindow) {
                item.getBadgeCount().removeOnPropertyChangedCallback(onBadgeCountChanged);
                item.getBadgeCount().addOnPropertyChangedCallback(onBadgeCountChanged);
            }
            updateBadgeForItem(item, layout);
        }

        // The tag is how onItemClick recovers the item from the clicked view.
        layout.setTag(R.id.toolbarItemTag, item);
        layout.setOnClickListener((view) -> onItemClick(view));
        // The item marked current stays in the row and the map but is hidden.
        if(item.isCurrent()) {
            layout.setVisibility(GONE);
        }
        layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        return layout;
    }

    /**
     * Compares by identity and searches only the map keys, so items dropped by setItems are never
     * matched; returns null when none match.
     */
    protected ToolbarItem findItemForBadgeCount(android.databinding.Observable countBubble) {
        for (ToolbarItem item : toolbarItemViewMap.keySet()) {
            if(item.getBadgeCount() == countBubble) {
                return item;
            }
        }
        return null;
    }

    /**
     * Callers may pass a null view from a map lookup, so every null check runs inside the posted
     * task on the main thread.
     */
    protected void updateBadgeForItem(ToolbarItem item, View itemView) {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            if (itemView != null && item != null && item.getBadgeCount() != null) {

                ImageView countBubble = (ImageView) itemView.findViewById(R.id.toolbarItemCountBubble);
                if (countBubble != null) {
                    Drawable bubbleDrawable = createBadgeDrawable(item.getBadgeCount().get());

                    if (bubbleDrawable != null) {
                        ImageView icon = (ImageView) itemView.findViewById(R.id.toolbarItemIcon);
                        if (icon != null) {
                            //center vertically
                            int top = (contentHeight - icon.getDrawable().getIntrinsicHeight()) / 2;

                            top = Math.max(top - (bubbleDrawable.getIntrinsicHeight() / 2), 0);
                            int right = Math.max(itemPadding - (bubbleDrawable.getIntrinsicWidth() / 2), 0);
                            countBubble.setPadding(0, top, right, 0);
                        }

                        bubbleDrawable.setBounds(0, 0, bubbleDrawable.getIntrinsicWidth(), bubbleDrawable.getIntrinsicHeight());
                    }
                    // A null drawable, returned for counts of 0 or below, clears any badge shown
                    // before.
                    countBubble.setImageDrawable(bubbleDrawable);
                }
            }
        });
    }

    /**
     * Counts of 0 or less return null, so no badge shows. 1 to 99 show as digits, and anything
     * larger shows "99+", e.g. 150 becomes "99+". The badge is white text on the red colour
     * resource, with a border in backgroundColor.
     */
    protected Drawable createBadgeDrawable(int count) {
        Drawable bubbleDrawable = null;
        if (count > 0) {
            String text = (count <= 99 ? "" + count : "99" + "+");

            bubbleDrawable = TextDrawable.builder()
                    .beginConfig()
                    .withBorder((int)DisplayUtil.dpToPx(2))
                    .borderColor(backgroundColor)
                    .fontSize((int)DisplayUtil.spToPx(8))
                    .textColor(0xFFFFFFFF)
                    .paddingTop((int)DisplayUtil.dpToPx(2))
                    .paddingBottom((int)DisplayUtil.dpToPx(3))
                    .paddingLeft((int)DisplayUtil.dpToPx(3))
                    .paddingRight((int)DisplayUtil.dpToPx(3))
                    .endConfig()
                    .roundRect(Integer.MIN_VALUE)
                    .build(text, getResources().getColor(R.color.red));
        }

        return bubbleDrawable;
    }

    /**
     * With a back item, ItemClickEvent fires first with that item, then BackClickEvent with the
     * back icon view; without one the click is dropped.
     */
    final void onBackClicked(View view) {
        if(backItem != null) {
            itemClickEventHandler.trigger(this, backItem);
            backClickEventHandler.trigger(this, backIcon);
        }
    }

    /**
     * Only views tagged by createItemView carry a ToolbarItem; instanceof already rejects a null
     * tag.
     */
    final void onItemClick(View view) {
        Object tag = view.getTag(R.id.toolbarItemTag);

        if(tag != null && tag instanceof ToolbarItem) {
            ToolbarItem item = (ToolbarItem)tag;
            itemClickEventHandler.trigger(this, item);
        }
    }

    @Override
    public Event<ToolbarItemContainer, ToolbarItem> getItemClickEventHandler() {
        return itemClickEventHandler;
    }

    @Override
    public Event<NavigateBackToolbar, View> getBackClickEventHandler() {
        return backClickEventHandler;
    }

    /**
     * The back setters and getter below all forward to the helper, which owns the back icon and
     * divider state.
     */
    @Override
    public void setBackEnabled(boolean backEnabled) {
        backHelper.setBackEnabled(backEnabled);
    }

    @Override
    public boolean isBackEnabled() {
        return backHelper.isBackEnabled();
    }

    @Override
    public void setBackIcon(int resId, boolean animate) {
        backHelper.setBackIcon(resId, animate);
    }

    @Override
    public void setBackIconDrawable(Drawable icon, boolean animate) {
        backHelper.setBackIconDrawable(icon, animate);
    }

    @Override
    public void setBackVisibility(int visibility) {
        backHelper.setBackVisibility(visibility);
    }

    /**
     * The override is declared in this package, so its protected trigger can be called from
     * TopToolbar, which cannot call Event's protected trigger in its own package.
     */
    public static class ItemClickEvent extends Event<ToolbarItemContainer, ToolbarItem> {
        @Override
        protected void trigger(ToolbarItemContainer sender, ToolbarItem args) {
            super.trigger(sender, args);
        }
    }

    /**
     * Same as ItemClickEvent, for back clicks, with the back icon view as the argument.
     */
    public static class BackClickEvent extends Event<NavigateBackToolbar, View> {
        @Override
        protected void trigger(NavigateBackToolbar sender, View args) {
            super.trigger(sender, args);
        }
    }
}

/*
 * A collapsible, stretchable profile header that layers a blurred background photo under a
 * vertical column (a spacer for the top bar, a square profile-image slot, follower and following
 * counts, and action buttons), with a separate top bar for the back icon, title and toolbar item
 * icons. The constructor builds the background, then the column and top bar, then reads styled
 * attributes, and only then pushes follow and button state into the views. Callers feed it through
 * setUser, the setIs… flags and setItems, and drive it while scrolling through setCollapseOffset
 * and setStretchScale, which compute transforms and post them to the view's handler. Badge counts
 * are observables that the view subscribes to while attached; clicks go out through two Event
 * objects and optional click listeners.
 */
package view.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.Observable;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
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

import model.dumbstruck.User;

import navigation.NavigationRequest;

import span.SpanReplacement;

import toolbar.ActionBarAttributes;
import toolbar.CollapsibleBar;
import toolbar.NavigateBackToolbar;
import toolbar.NavigateBackToolbarHelper;
import toolbar.StretchableBar;
import toolbar.TitleToolbar;
import toolbar.ToolbarItem;
import toolbar.ToolbarItemContainer;

import util.DisplayUtil;
import util.MathUtils;
import util.SpannableStringUtil;
import util.ThreadUtil;

import view.AspectConstrainedFrameLayout;
import view.BlurringView;
import view.FrameLayoutButton;
import view.TextViewButton;
import view.listener.InvalidateListener;

public class ProfileTopToolbar extends FrameLayout implements ToolbarItemContainer, NavigateBackToolbar, TitleToolbar, CollapsibleBar, StretchableBar {

	private static final float BUTTON_HEIGHT_DP = 33.34f;
	/**
	 * Margin on each side of a button when two share the row, so neighbours end up 5dp apart.
	 */
	private static final float BUTTON_HORIZONTAL_MARGIN_DP = 5f / 2f;
	/**
	 * Side margin used when the settings button sits alone, which narrows it to the middle of the
	 * row.
	 */
	private static final float BUTTON_SINGLE_HORIZONTAL_MARGIN_DP = 62f;
	/**
	 * Milliseconds for a full 0-to-1 fade; smaller alpha changes get a proportionally shorter
	 * budget in onAnimateForegroundAlpha.
	 */
	private static final int FOREGROUND_ALPHA_ANIMATION_DURATION = 300;
	/**
	 * Icon size relative to the button text size, passed to every createIconReplacement call.
	 */
	private static final float BUTTON_ICON_SIZE_EM = 1.15f;

	/**
	 * Adds no behavior; the override declares trigger in this package so the enclosing class can
	 * fire it from onBackClicked and onItemClick.
	 */
	public static class ItemClickEvent extends Event<ToolbarItemContainer, ToolbarItem> {
		@Override
		protected void trigger(ToolbarItemContainer sender, ToolbarItem args) {
			super.trigger(sender, args);
		}
	}

	/**
	 * Same pattern as ItemClickEvent, fired with the back icon as argument only after a back item
	 * has been set.
	 */
	public static class BackClickEvent extends Event<NavigateBackToolbar, View> {
		@Override
		protected void trigger(NavigateBackToolbar sender, View args) {
			super.trigger(sender, args);
		}
	}

	private ItemClickEvent itemClickEventHandler = new ItemClickEvent();
	private BackClickEvent backClickEventHandler = new BackClickEvent();

	/**
	 * Display density, used to turn 3dp into titleExtraPadding.
	 */
	private float density;
	/**
	 * Tint handed to the blur view and used as the badge border color, so changing it redraws
	 * every badge.
	 */
	private int overlayColor;

	private FrameLayout backgroundContainer;
	private view.ImageView backgroundImage;
	private BlurringView backgroundBlur;

	private LinearLayout foregroundContainer;
	private View topContainerFiller;
	/**
	 * Action bar height from ActionBarAttributes; sizes the spacer and the top bar, sets the
	 * minimum height and positions badges.
	 */
	private int topContainerHeight;
	private TextView  titleView;
	private TextView subtitleView;
	private LinearLayout titleLayout;
	private LinearLayout titleIconContainer;
	private LinearLayout itemContainer;
	private view.ImageView profileImage;

	private AspectConstrainedFrameLayout profileImageFiller;

	private TextViewButton settingsButton;
	private FrameLayoutButton toggleFollowingButton;
	private TextView followButton;
	private TextView followingButton;
	private TextViewButton messageButton;
	private LinearLayout buttonsContainer;
	private LinearLayout countsContainer;
	private LinearLayout followersCountContainer;
	private TextView followersCountText;
	private TextView followersCountLabelText;
	private LinearLayout followingCountContainer;
	private TextView followingCountText;
	private TextView followingCountLabelText;

	private int itemPadding;

	private User user;

	/**
	 * Chooses between the settings button and the follow/message pair in updateButtons.
	 */
	private boolean isMe;
	private boolean isFollowing;
	private boolean isFollower;

	private View.OnClickListener onClickToggleFollowing;
	private View.OnClickListener onClickMessage;
	private View.OnClickListener onClickSettings;
	private View.OnClickListener onClickProfileImage;
	private View.OnClickListener onClickFollowers;
	private View.OnClickListener onClickFollowing;

	public ProfileTopToolbar(Context context) {
		this(context, null);
	}

	public ProfileTopToolbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProfileTopToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		density = context.getResources().getDisplayMetrics().density;

		// The background goes in first so it draws beneath the column, and so backgroundBlur
		// already exists when setOverlayColor reads its default color below.
		createBackgroundContainer(context);
		createForegroundContainer(context, attrs);

		// From API 19 on, the content is pushed down by the status bar height through column
		// padding and a top bar margin, and the minimum height grows to match; for example a 56px
		// bar with a 24px status bar gives a minimum of 80px.
		int statusBarHeight = 0;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			statusBarHeight = DisplayUtil.getStatusBarHeight();

			foregroundContainer.setPadding(0, statusBarHeight, 0, 0);

			LayoutParams topParams = (LayoutParams)topContainer.getLayoutParams();
			topParams.topMargin = statusBarHeight;
			setMinimumHeight(topContainerHeight + statusBarHeight);
		} else {
			setMinimumHeight(topContainerHeight);
		}

        // Attributes are read by index: 0 follower, 1 following, 2 me, 3 overlay color, with the
        // blur's current overlay color as the fallback.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProfileTopToolbar);
        isMe = a.getBoolean(2, false);
        isFollowing = a.getBoolean(1, false);
        isFollower = a.getBoolean(0, false);
        setOverlayColor(a.getColor(3, backgroundBlur.getOverlayColor()));

        a.recycle();

		// Until this flag is set, updateFollowingState and setButtonsEnabled skip all view work,
		// since the buttons may not exist yet.
		childrenCreated = true;

		updateFollowingState();

		updateButtons();

		// Forced because buttonsEnabled already starts true, so an unforced call would return
		// early and never apply the state to the views.
		setButtonsEnabled(buttonsEnabled, true);

		// Layout preview only: fills in a sample title and items so the design tool shows a
		// populated bar.
		if (isInEditMode()) {
			Dumbstruck.createForEditMode(context);
			titleView.setText(context.getResources().getText(R.string.app_name));
			setItems(ToolbarItem.BACK, ToolbarItem.MESSAGES, ToolbarItem.CAMERA_PRIMARY);
		}
	}

	private boolean childrenCreated;

	private void createBackgroundContainer(Context context) {
		backgroundContainer = new FrameLayout(context);

		createBackgroundImage(context);

		createBackgroundBlur(context);

		addView(backgroundContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	private void createForegroundContainer(Context context, AttributeSet attrs) {
		foregroundContainer = new LinearLayout(context);
		foregroundContainer.setOrientation(LinearLayout.VERTICAL);
		foregroundContainer.setGravity(Gravity.CENTER);

		addView(foregroundContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		createTopContainer(context, attrs);

		createProfileImage(context);

		createCounts(context);

		createButtons(context);
	}

	/**
	 * Latest value from setCollapseOffset; its absolute value drives shrinking, only its positive
	 * part drives translation, and half of it offsets the blur canvas.
	 */
	private int collapseOffset;

	private void createBackgroundImage(Context context) {
		backgroundImage = new view.ImageView(context);
		backgroundImage.mutateBackground(true);
		backgroundImage.setBackground(context.getResources().getDrawable(R.drawable.large_default_square));
		backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		backgroundImage.setCacheStoreName("profile_images");

		if (isInEditMode()) {
			backgroundImage.setImageResource(R.drawable.p_4915);
		}

		backgroundContainer.addView(backgroundImage, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		// BlurringView paints from backgroundImage, so the blur must redraw whenever the image
		// does; the null check covers calls made before the blur is created.
		backgroundImage.setInvalidateListener(new InvalidateListener() {
			@Override
			public void onInvalidate() {
				if (null != backgroundBlur) {
					backgroundBlur.invalidate();
				}
			}
		});
	}

	private void createBackgroundBlur(Context context) {
		backgroundBlur = new BlurringView(context);
		backgroundBlur.setBlurredView(backgroundImage);
		backgroundBlur.setBlurRadius(10);

		backgroundContainer.addView(backgroundBlur, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	}

	private LinearLayout topContainer;
	private ImageView backIcon;
	private NavigateBackToolbarHelper backHelper;
	private ToolbarItem backItem;
	private int titleExtraPadding;

	/**
	 * Builds the top bar (back icon, divider, title and item icons) and a same-height spacer at
	 * the head of the column. The bar itself is added to the root rather than to the column so
	 * that it can be translated and faded separately from it.
	 */
	private void createTopContainer(Context context, AttributeSet attrs) {
		topContainerFiller = new View(context);
		topContainer = new LinearLayout(context);
		topContainer.setOrientation(LinearLayout.HORIZONTAL);
		// The style attribute of the XML tag, or 0 without attributes, so ActionBarAttributes can
		// pick up a per-instance style.
		int styleId = attrs != null ? attrs.getStyleAttribute() : 0;
		ActionBarAttributes actionBarAttributes = new ActionBarAttributes(context, styleId);
		itemPadding = (int)actionBarAttributes.getItemPadding();
		topContainerHeight = (int)actionBarAttributes.getHeight();
		titleExtraPadding = Math.round(3f * density);

		backIcon = new ImageView(context);
		// 3dp more horizontal padding than itemPadding, matching the title's padding below.
		backIcon.setPadding(itemPadding + titleExtraPadding, itemPadding, itemPadding + titleExtraPadding, itemPadding);
		backIcon.setOnClickListener(view -> onBackClicked(view));
		LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		topContainer.addView(backIcon, backParams);
		ImageView divider = new ImageView(context);
		divider.setImageDrawable(actionBarAttributes.getDivider());
		divider.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		topContainer.addView(divider, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		backHelper = new NavigateBackToolbarHelper(backIcon, divider, attrs);

		// Starts hidden; setItems shows it only when it receives a GO_BACK item.
		setBackVisibility(View.GONE);

		titleIconContainer = new LinearLayout(context);
		titleIconContainer.setOrientation(LinearLayout.HORIZONTAL);
		// Zero width with weight 1 lets this container take all the width left after the back icon
		// and divider.
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		containerParams.weight = 1f;
		topContainer.addView(titleIconContainer, containerParams);

		titleLayout = createTitleLayout(actionBarAttributes);
		titleLayout.setPadding(itemPadding + titleExtraPadding, itemPadding, itemPadding + titleExtraPadding, itemPadding);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1f;
		layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		titleIconContainer.addView(titleLayout, layoutParams);

		// Sits right of the weighted title and receives the item views that setItems builds.
		itemContainer = new LinearLayout(context);
		itemContainer.setPadding(itemPadding, 0, itemPadding, 0);
		LinearLayout.LayoutParams itemContainerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		itemContainerParams.gravity = Gravity.RIGHT;
		titleIconContainer.addView(itemContainer, itemContainerParams);

		// The spacer reserves the top bar's height inside the column, because the real bar
		// overlays the column from the root.
		foregroundContainer.addView(topContainerFiller, FrameLayout.LayoutParams.MATCH_PARENT, topContainerHeight);
		addView(topContainer, LayoutParams.MATCH_PARENT, topContainerHeight);
	}

	private LinearLayout createTitleLayout(ActionBarAttributes actionBarAttributes) {
		// Inflated against this view without attaching, so FrameLayout params are generated and
		// then replaced when the layout is added to titleIconContainer.
		LinearLayout titleLayout = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.abc_action_bar_title_item, this, false);
		titleView = (TextView)titleLayout.findViewById(R.id.action_bar_title);
		subtitleView = (TextView)titleLayout.findViewById(R.id.action_bar_subtitle);
		View titleUpView = titleLayout.findViewById(R.id.up);

		if(actionBarAttributes.getTitleTextStyleRes() != 0) {
			titleView.setTextAppearance(getContext(), actionBarAttributes.getTitleTextStyleRes());
		}

		if(actionBarAttributes.getSubTitleTextStyleRes() != 0) {
			subtitleView.setTextAppearance(getContext(), actionBarAttributes.getSubTitleTextStyleRes());
		}

		// The subtitle stays hidden until setSubtitle is given a non-null string.
		setSubtitle(null);

		if(titleUpView != null) {
			titleUpView.setVisibility(View.GONE);
		}

		titleLayout.setEnabled(false);
		return titleLayout;
	}

	/**
	 * The square filler has weight 1 and takes the column's leftover height. Outside edit mode the
	 * image is not placed inside it; after the first layout it is added to the root at the
	 * filler's position and size, so adjustContent can move and scale it toward the top bar
	 * independently of the column's own scaling.
	 */
	private void createProfileImage(Context context) {
		profileImageFiller = new AspectConstrainedFrameLayout(context);
		profileImageFiller.setAspectRatio(1f);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0);
		layoutParams.weight = 1f;
		profileImageFiller.setLayoutParams(layoutParams);

		profileImage = new view.ImageView(context, null, R.attr.profileTopBarImageStyle);
		profileImage.mutateBackground(true);
		profileImage.setBackground(context.getResources().getDrawable(R.drawable.small_default));

		profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		profileImage.setCacheStoreName("profile_thumbs");

		profileImage.setOnClickListener(view -> {
			if (null != onClickProfileImage) {
				onClickProfileImage.onClick(view);
			}
		});

		if (isInEditMode()) {
			profileImage.setImageResource(R.drawable.p_4915);
			profileImageFiller.addView(profileImage, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		} else {
			ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Removed on the first callback so the image is added only once; a second
					// addView of the same child would fail.
					profileImageFiller.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					// The filler's coordinates are relative to the column, which fills the root
					// from its origin, so they serve as root coordinates.
					profileImage.setX(profileImageFiller.getX());
					profileImage.setY(profileImageFiller.getY());
					addView(profileImage, profileImageFiller.getWidth(), profileImageFiller.getHeight());
				}
			};
			profileImageFiller.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
		}

		foregroundContainer.addView(profileImageFiller);
	}

	/**
	 * Each count pair is a clickable row that forwards to an optional listener; real numbers and
	 * plural labels come from updateUserInfo.
	 */
	private void createCounts(Context context) {
		countsContainer = new LinearLayout(context, null, R.attr.profileTopBarCountsContainerStyle);
		countsContainer.setOrientation(LinearLayout.HORIZONTAL);

		followersCountContainer = new LinearLayout(context, null, R.attr.profileTopBarCountContainerStyle);
		followersCountContainer.setOrientation(LinearLayout.HORIZONTAL);
		followersCountContainer.setClickable(true);
		followersCountContainer.setOnClickListener(view -> {
			if (null != onClickFollowers) {
				onClickFollowers.onClick(view);
			}
		});
		followersCountText = new TextView(context, null, R.attr.profileTopBarCountTextStyle);
		if (isInEditMode()) {
			followersCountText.setText(String.format(getResources().getString(R.string.number_format), 1289));
		}
		followersCountContainer.addView(followersCountText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		followersCountLabelText = new TextView(context, null, R.attr.profileTopBarCountLabelTextStyle);
		if (isInEditMode()) {
			followersCountLabelText.setText("Followers");
		}
		followersCountContainer.addView(followersCountLabelText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		countsContainer.addView(followersCountContainer, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		followingCountContainer = new LinearLayout(context, null, R.attr.profileTopBarCountContainerStyle);
		followingCountContainer.setOrientation(LinearLayout.HORIZONTAL);
		followingCountContainer.setClickable(true);
		followingCountContainer.setOnClickListener(view -> {
			if (null != onClickFollowing) {
				onClickFollowing.onClick(view);
			}
		});
		followingCountText = new TextView(context, null, R.attr.profileTopBarCountTextStyle);
		if (isInEditMode()) {
			followingCountText.setText(String.format(getResources().getString(R.string.number_format), 445));
		}
		followingCountContainer.addView(followingCountText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		followingCountLabelText = new TextView(context, null, R.attr.profileTopBarCountLabelTextStyle);
		if (isInEditMode()) {
			followingCountLabelText.setText("Following");
		}
		followingCountContainer.addView(followingCountLabelText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		countsContainer.addView(followingCountContainer, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		foregroundContainer.addView(countsContainer, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Creates all four buttons but adds none of them to buttonsContainer; updateButtons picks
	 * which ones to show.
	 */
	private void createButtons(Context context) {
		buttonsContainer = new LinearLayout(context, null, R.attr.profileTopBarButtonsContainerStyle);
		buttonsContainer.setOrientation(LinearLayout.HORIZONTAL);

		float buttonHeight = BUTTON_HEIGHT_DP;

		int height = DisplayUtil.dpToPx(buttonHeight);

		float buttonSingleMargin = BUTTON_SINGLE_HORIZONTAL_MARGIN_DP;

		int marginPx = DisplayUtil.dpToPx(buttonSingleMargin);
		// Weight 1 with 62dp margins on each side, used by the settings button when it stands
		// alone.
		LinearLayout.LayoutParams paramsSingle = new LinearLayout.LayoutParams(0, height);
		paramsSingle.weight = 1f;
		paramsSingle.leftMargin = marginPx;
		paramsSingle.rightMargin = marginPx;

		float buttonMargin = BUTTON_HORIZONTAL_MARGIN_DP;

		marginPx = DisplayUtil.dpToPx(buttonMargin);
		// shared by the follow toggle and message buttons
		LinearLayout.LayoutParams paramsMulti = new LinearLayout.LayoutParams(0, height);
		paramsMulti.weight = 1f;
		paramsMulti.leftMargin = marginPx;
		paramsMulti.rightMargin = marginPx;

		settingsButton = new TextViewButton(context, null, R.attr.profileTopBarSettingsButtonStyle);
		SpanReplacement iconReplacement = SpannableStringUtil.createIconReplacement(context, R.drawable.settings_icon, BUTTON_ICON_SIZE_EM);
		SpannableString text = SpannableStringUtil.format(getResources().getString(R.string.profile_settings_button), iconReplacement);
		settingsButton.setText(text);

		settingsButton.setLayoutParams(paramsSingle);

		settingsButton.setOnClickListener(view -> {
			if (null != onClickSettings) {
				onClickSettings.onClick(view);
			}
		});

		// A FrameLayout that stacks the follow and following labels; updateFollowingState keeps
		// exactly one of them visible.
		toggleFollowingButton = new FrameLayoutButton(context, null, R.attr.profileTopBarToggleFollowingButtonStyle);
		toggleFollowingButton.setLayoutParams(paramsMulti);

		toggleFollowingButton.setOnClickListener(view -> {
			if (null != onClickToggleFollowing) {
				onClickToggleFollowing.onClick(view);
			}
		});

		followButton = new TextView(context, null, R.attr.profileTopBarFollowButtonStyle);
		iconReplacement = SpannableStringUtil.createIconReplacement(context, R.drawable.follow_plus, BUTTON_ICON_SIZE_EM);
		text = SpannableStringUtil.format(getResources().getString(R.string.profile_follow_button), iconReplacement);
		followButton.setText(text);
		toggleFollowingButton.addView(followButton, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		followingButton = new TextView(context, null, R.attr.profileTopBarFollowingButtonStyle);
		iconReplacement = SpannableStringUtil.createIconReplacement(context, R.drawable.following_check, BUTTON_ICON_SIZE_EM);
		text = SpannableStringUtil.format(getResources().getString(R.string.profile_following_button), iconReplacement);
		followingButton.setText(text);
		toggleFollowingButton.addView(followingButton, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		messageButton = new TextViewButton(context, null, R.attr.profileTopBarMessageButtonStyle);
		iconReplacement = SpannableStringUtil.createIconReplacement(context, R.drawable.message_icon, true, BUTTON_ICON_SIZE_EM);
		text = SpannableStringUtil.format(getResources().getString(R.string.profile_message_button), iconReplacement);
		messageButton.setText(text);
		messageButton.setLayoutParams(paramsMulti);

		messageButton.setOnClickListener(view -> {
			if (null != onClickMessage) {
				onClickMessage.onClick(view);
			}
		});

		foregroundContainer.addView(buttonsContainer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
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
	 * Null hides the subtitle view; any other string, including an empty one, shows it.
	 */
	@Override
	public void setSubtitle(String subTitle) {
		if(subTitle != null) {
			subtitleView.setText(subTitle);
			subtitleView.setVisibility(View.VISIBLE);
		} else {
			subtitleView.setVisibility(View.GONE);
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

	private List<ToolbarItem> toolbarItems = new ArrayList<>();
	private Map<ToolbarItem, View> toolbarItemViewMap = new HashMap<>();

	/**
	 * Rebuilds the item row and the back icon from scratch. Only enabled Primary-order items that
	 * can show in the current Activity (or any such item in edit mode) are kept; a GO_BACK item
	 * becomes the back icon rather than a row view, and if there are several the last one wins.
	 * Views for items already in toolbarItemViewMap are reused, while entries no longer listed are
	 * dropped and unsubscribed from their badge count.
	 */
	@Override
	public void setItems(ToolbarItem... items) {
		toolbarItems.clear();
		itemContainer.removeAllViews();
		backItem = null;
		setBackVisibility(View.GONE);

		// Stays null when the context is not an Activity, and is passed to canShowInActivity as it
		// is.
		Activity currentActivity = null;
		if (getContext() instanceof Activity) {
			currentActivity = (Activity)getContext();
		}

		for (ToolbarItem item: items) {
			if (item.isEnabled() &&
					item.getOrder() == ToolbarItem.Order.Primary) {
				if (isInEditMode() || item.canShowInActivity(currentActivity)) {
					if (item.getNavigationRequest() == NavigationRequest.GO_BACK) {
						backItem = item;
						backIcon.setId(item.getViewId());
						setBackVisibility(View.VISIBLE);
						setBackIcon(item.getIconRes(), false);
					} else {
						toolbarItems.add(item);
					}
				}
			}
		}

		// Keys are gathered first and removed afterwards, because removing from the map while
		// iterating its key set would throw ConcurrentModificationException.
		ArrayList<ToolbarItem> removeKeys = new ArrayList<>();
		for (ToolbarItem item : toolbarItemViewMap.keySet()) {
			if (!toolbarItems.contains(item)) {
				removeKeys.add(item);
			}
		}
		for (ToolbarItem item : removeKeys) {
			if (item.getBadgeCount() != null) {
				item.getBadgeCount().removeOnPropertyChangedCallback(onBadgeCountChanged);
			}
			toolbarItemViewMap.remove(item);
		}

		// Views are added in the order the items were passed, so that argument order is the order
		// on screen.
		for (ToolbarItem item : toolbarItems) {
			View v = toolbarItemViewMap.get(item);
			if (null == v) {
				v = createItemView(item);
				if (null != v) {
					toolbarItemViewMap.put(item, v);
				}
			}

			if (null != v) {
				itemContainer.addView(v);
			}
		}
	}

	/**
	 * A FrameLayout with the icon centered and a badge slot at its top right, tagged with its item
	 * so onItemClick can find it.
	 */
	private View createItemView(ToolbarItem item) {
		FrameLayout itemContainer = new FrameLayout(getContext());
		itemContainer.setId(item.getViewId());
		ImageView itemIcon = new ImageView(getContext());
		itemIcon.setId(R.id.toolbarItemIcon);
		BitmapColorFilterStateDrawable toolbarDrawable =
				new BitmapColorFilterStateDrawable(getResources(),
						BitmapFactory.decodeResource(getResources(), item.getIconRes()));
		// While pressed, a DST_IN filter with a half-alpha color multiplies the icon's alpha by
		// about 0.5; in every other state no filter applies.
		toolbarDrawable.addState(new int[]{android.R.attr.state_pressed},
				new PorterDuffColorFilter(0x80000000, PorterDuff.Mode.DST_IN)
		);
		toolbarDrawable.addState(StateSet.WILD_CARD, null);
		itemIcon.setImageDrawable(toolbarDrawable);
		itemIcon.setPadding(itemPadding, 0, itemPadding, 0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		itemContainer.addView(itemIcon, params);
		ImageView badge = new ImageView(getContext());
		badge.setId(R.id.toolbarItemCountBubble);
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		itemContainer.addView(badge, params);
		if (item.getBadgeCount() != null) {
			// Subscribes only while attached; otherwise onAttachedToWindow subscribes later.
			// Removing first keeps the callback from being registered twice.
			if (isAttachedToWindow) {
				item.getBadgeCount().removeOnPropertyChangedCallback(onBadgeCountChanged);
				item.getBadgeCount().addOnPropertyChangedCallback(onBadgeCountChanged);
			}
			updateBadgeForItem(item, itemContainer);
		}
		itemContainer.setTag(R.id.toolbarItemTag, item);
		itemContainer.setOnClickListener(view -> onItemClick(view));
		// The item for the current screen keeps its view but is hidden.
		if (item.isCurrent()) {
			itemContainer.setVisibility(View.GONE);
		}
		itemContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		return itemContainer;
	}

	private boolean isAttachedToWindow;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		isAttachedToWindow = true;

		// Iterates a copy of the item list; on attach every shown badge is resubscribed and
		// redrawn to catch changes missed while detached.
		ArrayList<ToolbarItem> itemCopy = new ArrayList<>(toolbarItems);
		for (ToolbarItem item: itemCopy) {
			if (item.getBadgeCount() != null) {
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

		ArrayList<ToolbarItem> itemCopy = new ArrayList<>(toolbarItems);
		for (ToolbarItem item: itemCopy) {
			if (item.getBadgeCount() != null) {
				item.getBadgeCount().removeOnPropertyChangedCallback(onBadgeCountChanged);
			}
		}
	}

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * May be called off the main thread, so the lookup and redraw are posted to the main handler;
	 * changes from an observable that no cached item owns are ignored.
	 */
	private Observable.OnPropertyChangedCallback onBadgeCountChanged = new Observable.OnPropertyChangedCallback() {
		@Override
		public void onPropertyChanged(Observable sender, int propertyId) {
			ThreadUtil.postOnHandler(mainHandler, () -> {
				ToolbarItem item = findItemForBadgeCount(sender);
				if (null != item) {
					updateBadgeForItem(item, toolbarItemViewMap.get(item));
				}
			});
		}
	};

	/**
	 * Matches by reference identity and returns the first cached item holding this observable, or
	 * null.
	 */
	protected ToolbarItem findItemForBadgeCount(Observable badgeCount) {
		ToolbarItem theItem = null;
		for (ToolbarItem item : toolbarItemViewMap.keySet()) {
			if (item.getBadgeCount() == badgeCount) {
				theItem = item;
				break;
			}
		}
		return theItem;
	}

	/**
	 * Posted to the main thread. The badge's top and right padding put its center on the icon's
	 * top-right corner: with a 112px bar, a 48px icon and a 30px badge, top padding is (112-48)/2
	 * - 15 = 17. Both paddings are clamped at 0. A count of 0 or less yields a null drawable,
	 * which clears the badge.
	 */
	protected void updateBadgeForItem(final ToolbarItem item, final View itemView) {
		ThreadUtil.postOnHandler(mainHandler, () -> {
			if (null != itemView && null != item && null != item.getBadgeCount()) {
				ImageView badgeView = (ImageView)itemView.findViewById(R.id.toolbarItemCountBubble);
				if (null != badgeView) {
					Drawable drawable = createBadgeDrawable(item.getBadgeCount().get());
					if (null != drawable) {
						ImageView itemIconView = (ImageView)itemView.findViewById(R.id.toolbarItemIcon);
						if (null != itemIconView) {
							int paddingTop = (topContainerHeight - itemIconView.getDrawable().getIntrinsicHeight()) / 2;
							paddingTop = Math.max(paddingTop - drawable.getIntrinsicHeight() / 2, 0);
							int paddingRight = itemPadding;
							paddingRight = Math.max(paddingRight - drawable.getIntrinsicWidth() / 2, 0);
							badgeView.setPadding(0, paddingTop, paddingRight, 0);
						}
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					}
					badgeView.setImageDrawable(drawable);
				}
			}
		});
	}

	/**
	 * Returns null for counts of 0 or less, the digits for 1 to 99, and "99+" above that (150
	 * shows as "99+"). The border takes overlayColor, which is why setOverlayColor redraws the
	 * badges.
	 */
	protected Drawable createBadgeDrawable(int count) {
		Drawable d = null;
		if (count > 0) {
			String text = "";
			if (count <= 99) {
				text += count;
			} else {
				text = "99+";
			}
			TextDrawable.IBuilder builder = TextDrawable.builder()
					.beginConfig()
					.withBorder(DisplayUtil.dpToPx(2f))
					.borderColor(overlayColor)
					.fontSize(DisplayUtil.spToPx(8f))
					.textColor(Color.WHITE)
					.paddingTop(DisplayUtil.dpToPx(2f))
					.paddingBottom(DisplayUtil.dpToPx(3f))
					.paddingLeft(DisplayUtil.dpToPx(3f))
					.paddingRight(DisplayUtil.dpToPx(3f))
					.endConfig()
					.roundRect(Integer.MIN_VALUE);

			d = builder.build(text, getResources()
					.getColor(R.color.red));
		}

		return d;
	}

	/**
	 * Does nothing unless setItems assigned a back item; otherwise it fires the item click with
	 * that item first, then the back click with the back icon.
	 */
	final void onBackClicked(View view) {
		if (null != backItem) {
			itemClickEventHandler.trigger(this, backItem);

			backClickEventHandler.trigger(this, backIcon);
		}
	}

	/**
	 * The item comes from the tag set in createItemView; untagged views are ignored.
	 */
	final void onItemClick(View view) {
		Object obj = view.getTag(R.id.toolbarItemTag);
		if (null != obj && obj instanceof ToolbarItem) {
			ToolbarItem item = (ToolbarItem)obj;
			itemClickEventHandler.trigger(this, item);
		}
	}

	/**
	 * Maps collapseOffset onto the column and the profile image. delta is the collapsed fraction
	 * of the range between height and minimum height. The column scale is (height - 2*offset) /
	 * height, so an 800px view at offset 200 scales to 0.5 and fades to 0.5, and reaches 0 at
	 * offset 400. The image slides and shrinks along delta from its slot toward the top bar.
	 */
	private void adjustContent() {
		int offsetVal = Math.abs(collapseOffset);

		float foregroundScaleY;
		float foregroundTranslationY;
		float foregroundAlpha;
		float profileYDelta;
		float profileXDelta;
		float profileScale;

		foregroundTranslationY = Math.max(0, collapseOffset);
		// The top bar carries the previous translation in getY, so adding this difference gives
		// its Y after this update.
		float transY = foregroundTranslationY - foregroundContainer.getTranslationY();

		float heightDelta = (float)getHeight() - (float)getMinimumHeight();
		float delta = MathUtils.constrain((float)offsetVal / heightDelta, 0f, 1f);

		foregroundScaleY = MathUtils.constrain((float)(getHeight() - (offsetVal * 2)) / (float)getHeight(), 0f, 1f);
		foregroundAlpha = foregroundScaleY;

		float profileOffset = (profileImageFiller.getHeight() / 2f);
		float imageRadius = (float)profileImage.getMinimumHeight() / 2f;
		float profileHeightDelta = profileImage.getHeight() - profileImage.getMinimumHeight();
		// Shrinks linearly toward the image's minimum height; for example 300px down to 100px at
		// delta 0.5 gives 200px, a scale of 0.667.
		float profileScaledHeight = profileImage.getHeight() - (delta * profileHeightDelta);
		profileScale = MathUtils.constrain(profileScaledHeight / profileImage.getHeight(), 0f, 1f);
		float profileStartY = profileImageFiller.getY() + foregroundTranslationY;
		float profileY = profileStartY + profileOffset;
		// At delta 1 the image's center lands on the top bar's vertical center, since
		// profileOffset is half the filler and so half the image.
		float newY = topContainer.getY() + transY + (topContainer.getHeight() / 2f);
		profileYDelta = profileY - newY;
		profileY = profileStartY - (delta * profileYDelta);
		float profileXPos = profileImageFiller.getX() + profileOffset;
		// At delta 1 the image's center lands one minimum radius plus itemPadding right of the
		// title text, so the shrunken image sits just past the title.
		float newX = topContainer.getX() + titleIconContainer.getX() + titleLayout.getX() + titleView.getRight() + titleView.getTranslationX() + imageRadius + itemPadding;
		profileXDelta = profileXPos - newX;
		float profileX = profileImageFiller.getX() - (delta * profileXDelta);
		setButtonsEnabled(foregroundScaleY > 0f);

		final float scaleY = foregroundScaleY;
		final float translationY = foregroundTranslationY;
		final float finalAlpha = foregroundAlpha;
		final float topAlpha = 1f;
		final float finalProfileScale = profileScale;
		final float newProfileY = profileY;
		final float newProfileX = profileX;
		// desiredForegroundAlpha is reset so a pending stretch fade stops and cannot overwrite the
		// collapse alpha; the top bar and image alphas go back to 1, undoing any fade.
		ThreadUtil.postOnHandler(getHandler(), () -> {
			foregroundContainer.setScaleX(scaleY);
			foregroundContainer.setScaleY(scaleY);
			foregroundContainer.setTranslationY(translationY);
			desiredForegroundAlpha = -1;
			foregroundContainer.setAlpha(finalAlpha);
			topContainer.setAlpha(topAlpha);
			topContainer.setTranslationY(translationY);
			profileImage.setAlpha(topAlpha);
			profileImage.setScaleX(finalProfileScale);
			profileImage.setScaleY(finalProfileScale);
			profileImage.setY(newProfileY);
			profileImage.setX(newProfileX);
			backgroundBlur.setCanvasOffsetY(collapseOffset / 2f);
		});
	}

	/**
	 * A null user shows empty images and zero counts. The message button needs enabled buttons, a
	 * user that is not me, following in both directions, and a messages setting above 0. Skipped
	 * in edit mode, where the views keep their sample content.
	 */
	private void updateUserInfo() {
		if (!isInEditMode()) {
			String picturePath = user != null ? user.getProfilePicture() : null;
			String picturePathThumb = user != null ? user.getProfilePictureThumb() : null;
			int numFollowers = user != null ? (int)user.getNumFollowers() : 0;
			int numFollowing = user != null ? (int)user.getNumFollowing() : 0;

			backgroundImage.setCachePathSmooth(picturePath, true);
			profileImage.setCachePathSmooth(picturePathThumb, true);

			followersCountText.setText(String.format(getResources().getString(R.string.number_format), numFollowers));
			followersCountLabelText.setText(getResources().getQuantityText(R.plurals.followersProper, numFollowers));

			followingCountText.setText(String.format(getResources().getString(R.string.number_format), numFollowing));
			followingCountLabelText.setText(getResources().getQuantityText(R.plurals.followingProper, numFollowing));

			messageButton.setEnabled(buttonsEnabled && user != null && !isMe && isFollowing && isFollower && user.getMessagesSetting() != null && user.getMessagesSetting() > 0);
		}
	}

	/**
	 * Clears the row and re-adds buttons for the current isMe value; the two buttons for other
	 * users share one layout params object.
	 */
	private void updateButtons() {
		buttonsContainer.removeAllViews();
		if (isMe) {
			buttonsContainer.addView(settingsButton);
		} else {
			buttonsContainer.addView(toggleFollowingButton);
			buttonsContainer.addView(messageButton);
		}
	}

	/**
	 * Does nothing before children exist. For your own profile the follow labels are left
	 * untouched since the toggle is not shown; the message button rule repeats updateUserInfo's so
	 * that follow changes refresh it.
	 */
	private void updateFollowingState() {
		if (childrenCreated) {
			if (!isMe) {
				if (isFollowing) {
					followButton.setVisibility(GONE);
					followingButton.setVisibility(VISIBLE);
				} else {
					followButton.setVisibility(VISIBLE);
					followingButton.setVisibility(GONE);
				}
			}

			messageButton.setEnabled(buttonsEnabled && user != null && !isMe && isFollowing && isFollower && user.getMessagesSetting() != null && user.getMessagesSetting() > 0);
		}
	}

	private boolean buttonsEnabled = true;

	private void setButtonsEnabled(boolean enabled) {
		setButtonsEnabled(enabled, false);
	}

	/**
	 * Skips unchanged values unless forced; the message button is covered through
	 * updateFollowingState.
	 */
	private void setButtonsEnabled(boolean enabled, boolean force) {
		if (force || buttonsEnabled != enabled) {
			buttonsEnabled = enabled;

			if (childrenCreated) {
				toggleFollowingButton.setEnabled(enabled);
				updateFollowingState();

				settingsButton.setEnabled(enabled);

				followersCountContainer.setEnabled(enabled);
				followingCountContainer.setEnabled(enabled);

				profileImage.setEnabled(enabled);
			}
		}
	}

	@Override
	public void setCollapseOffset(int offset) {
		// Equal offsets are ignored, so repeated scroll callbacks do not re-post transforms.
		if (collapseOffset != offset) {
			collapseOffset = offset;
			adjustContent();
		}
	}

	@Override
	public int getCollapseOffset() {
		return collapseOffset;
	}

	/**
	 * Expects scale of 1 or more. The column fades out over the first 10% of stretch (1.05 gives
	 * 0.5, 1.1 gives 0) and the blur over 20% (1.1 gives 0.5). The top bar is scaled by the
	 * inverse, so 1.25 gives 0.8, but only while the blur is still visible; after that the last
	 * inverse scale stays.
	 */
	@Override
	public void setStretchScale(float scale) {
		final float foregroundAlpha = MathUtils.constrain(1f - ((scale - 1f) / .1f), 0f, 1f);
		final float blurAlpha = MathUtils.constrain(1f - ((scale - 1f) / .2f), 0f, 1f);
		ThreadUtil.postOnHandler(getHandler(), () -> {
			setForegroundAlphaAnimated(foregroundAlpha);
			backgroundBlur.setAlpha(blurAlpha);
			if (blurAlpha > 0f) {
				topContainer.setScaleX(1f / scale);
				topContainer.setScaleY(1f / scale);
			}
		});
	}

	private float desiredForegroundAlpha = -1;
	private long foregroundAlphaSetTime;
	private boolean foregroundAlphaAnimationScheduled;

	/**
	 * Records the start time and target on the handler, then takes the first step right away.
	 */
	private void setForegroundAlphaAnimated(float alpha) {
		ThreadUtil.postOnHandler(getHandler(), () -> {
			foregroundAlphaSetTime = System.currentTimeMillis();
			desiredForegroundAlpha = alpha;

			onAnimateForegroundAlpha();
		});
	}

	/**
	 * Each frame moves the alpha toward the target. The budget is 300ms times the remaining gap,
	 * and the start time is taken 20ms early so the first step already moves. From 1 to 0, the
	 * first step gives 20/300, about 0.067, so the alpha becomes 0.933. The gap is measured again
	 * each frame, the result is clamped so it never passes the target, and frames continue until
	 * it is reached; a target below 0 stops it.
	 */
	private void onAnimateForegroundAlpha() {
		foregroundAlphaAnimationScheduled = false;

		float currentAlpha = foregroundContainer.getAlpha();
		if (currentAlpha != desiredForegroundAlpha &&
			desiredForegroundAlpha >= 0) {
			long timeDelta = System.currentTimeMillis() - (foregroundAlphaSetTime - 20);
			float valDelta = currentAlpha - desiredForegroundAlpha;
			float toFrac = (float)timeDelta / ((float)FOREGROUND_ALPHA_ANIMATION_DURATION * Math.abs(valDelta));
			float alpha = MathUtils.constrain(toFrac, 0f, 1f);
			float val;
			if (valDelta < 0f) {
				val = currentAlpha - (valDelta * alpha);
				val = Math.min(val, desiredForegroundAlpha);
			} else {
				val = currentAlpha - (valDelta * alpha);
				val = Math.max(val, desiredForegroundAlpha);
			}
			foregroundContainer.setAlpha(val);

			topContainer.setAlpha(val);
			profileImage.setAlpha(val);

			if (val != desiredForegroundAlpha) {
				scheduleForegroundAlphaAnimation();
			}
		}
	}

	/**
	 * The flag allows at most one pending frame callback; onAnimateForegroundAlpha clears it when
	 * it runs.
	 */
	private void scheduleForegroundAlphaAnimation() {
		if (!foregroundAlphaAnimationScheduled) {
			foregroundAlphaAnimationScheduled = true;
			postOnAnimation(() -> {
				onAnimateForegroundAlpha();
			});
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

	@Override
	public void setBackEnabled(boolean isEnabled) {
		backHelper.setBackEnabled(isEnabled);
	}

	@Override
	public boolean isBackEnabled() {
		return backHelper.isBackEnabled();
	}

	@Override
	public void setBackIcon(int iconRes, boolean transition) {
		backHelper.setBackIcon(iconRes, transition);
	}

	@Override
	public void setBackIconDrawable(Drawable iconDrawable, boolean transition) {
		backHelper.setBackIconDrawable(iconDrawable, transition);
	}

	@Override
	public void setBackVisibility(int visibility) {
		backHelper.setBackVisibility(visibility);
	}

	public boolean isFollowing() {
		return isFollowing;
	}

	/**
	 * Only a real change refreshes the labels and the message button.
	 */
	public void setIsFollowing(boolean isFollowing) {
		if (this.isFollowing != isFollowing) {
			this.isFollowing = isFollowing;
			updateFollowingState();
		}
	}

	public boolean isFollower() {
		return isFollower;
	}

	public void setIsFollower(boolean isFollower) {
		if (this.isFollower != isFollower) {
			this.isFollower = isFollower;
			updateFollowingState();
		}
	}

	public boolean isMe() {
		return isMe;
	}

	/**
	 * A change also rebuilds the button row, since isMe picks which buttons appear.
	 */
	public void setIsMe(boolean isMe) {
		if (this.isMe != isMe) {
			this.isMe = isMe;
			updateFollowingState();
			updateButtons();
		}
	}

	public int getOverlayColor() {
		return overlayColor;
	}

	/**
	 * Redraws every cached badge because the border uses this color; while the map is still empty,
	 * as during construction, only the blur changes.
	 */
	public void setOverlayColor(int color) {
		if (overlayColor != color) {
			overlayColor = color;
			backgroundBlur.setOverlayColor(color);

			for (Map.Entry<ToolbarItem, View> entry : toolbarItemViewMap.entrySet()) {
				updateBadgeForItem(entry.getKey(), entry.getValue());
			}
		}
	}

	public User getUser() {
		return user;
	}

	/**
	 * Refreshes on every call with no equality check; null is allowed and shows empty content.
	 */
	public void setUser(User user) {
		this.user = user;
		updateUserInfo();
	}

	public View.OnClickListener getOnClickToggleFollowing() {
		return onClickToggleFollowing;
	}

	/**
	 * Null is allowed; clicks on the button are then ignored. The other listener setters below
	 * behave the same way.
	 */
	public void setOnClickToggleFollowing(View.OnClickListener onClickToggleFollowing) {
		this.onClickToggleFollowing = onClickToggleFollowing;
	}

	public View.OnClickListener getOnClickMessage() {
		return onClickMessage;
	}

	public void setOnClickMessage(View.OnClickListener onClickMessage) {
		this.onClickMessage = onClickMessage;
	}

	public View.OnClickListener getOnClickSettings() {
		return onClickSettings;
	}

	public void setOnClickSettings(View.OnClickListener onClickSettings) {
		this.onClickSettings = onClickSettings;
	}

	public View.OnClickListener getOnClickProfileImage() {
		return onClickProfileImage;
	}

	public void setOnClickProfileImage(View.OnClickListener onClickProfileImage) {
		this.onClickProfileImage = onClickProfileImage;
	}

	public View.OnClickListener getOnClickFollowers() {
		return onClickFollowers;
	}

	public void setOnClickFollowers(View.OnClickListener onClickFollowers) {
		this.onClickFollowers = onClickFollowers;
	}

	public View.OnClickListener getOnClickFollowing() {
		return onClickFollowing;
	}

	public void setOnClickFollowing(View.OnClickListener onClickFollowing) {
		this.onClickFollowing = onClickFollowing;
	}
}

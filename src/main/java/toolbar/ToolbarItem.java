/*
 * Defines the fixed set of toolbar buttons, each bundling a layout view id, text and icon
 * resources, two tint colours and the navigation request it triggers. Each button can also carry a
 * badge counter, an event name, a presentation whitelist and an activity exclusion list. Every
 * shorter constructor fills the omitted optional parts with null and delegates to the
 * eleven-argument one, which alone assigns the fields. A static array shared by all constants
 * records which items are current and is kept in step with each item's current flag by
 * setCurrentItems; the activity-class overloads build that array by matching each item's
 * navigation request, and canShowInActivity applies the whitelist first, then the exclusion list.
 */
package toolbar;

import android.app.Activity;
import android.databinding.ObservableInt;

import application.Dumbstruck;

import com.evdevo.dumbstruck.AnonymousTagActivity;
import com.evdevo.dumbstruck.PeopleActivity;
import com.evdevo.dumbstruck.R;
import com.evdevo.dumbstruck.SearchActivity;
import com.evdevo.dumbstruck.SettingsActivity;
import com.evdevo.dumbstruck.TagActivity;
import com.evdevo.dumbstruck.TestDriveActivity;

import java.util.ArrayList;
import java.util.List;

import navigation.NavigationRequest;

/**
 * Constants are built when the enum class initialises, so Dumbstruck.color and Dumbstruck.Me() run
 * at that moment and must already work; the badge counters captured here are the objects held at
 * that time.
 */
public enum ToolbarItem {
    /**
     * Text resource 0 is passed for the label, and with only seven arguments every optional part
     * is null, so canShowInActivity returns true for any activity, null included.
     */
    BACK(Order.Primary,
            R.id.toolbarItemPrimaryBack,
            0,
            R.drawable_2.back_white,
            -1,
            Dumbstruck.color(R.color.light_grey),
            NavigationRequest.GO_BACK),
    /**
     * Shown only when the activity's presentation type is CORE, and never in the two listed
     * activity classes; canShowInActivity checks in that order.
     */
    MESSAGES(Order.Primary,
            R.id.toolbarItemPrimaryMessages,
            R.string.messages,
            R.drawable_2.messages_icon,
            -1,
            Dumbstruck.color(R.color.light_grey),
            NavigationRequest.CONVERSATIONS_MODAL,
            Dumbstruck.Me().messageBadgeCount,
            "MessageNavigation",
            new NavigationRequest.PresentationType[]{NavigationRequest.PresentationType.CORE},
            new Class[]{TestDriveActivity.class, AnonymousTagActivity.class}),
    /**
     * The presentation array is empty rather than null, so the whitelist loop never matches and
     * canShowInActivity returns false for every activity before the exclusion list is reached.
     */
    CAMERA_PRIMARY(Order.Primary,
            R.id.toolbarItemPrimaryCamera,
            0,
            R.drawable_2.create_icon,
            -1,
            Dumbstruck.color(R.color.light_grey),
            NavigationRequest.CAMERA_MODAL,
            "CreatePlusNavigationBar",
            new NavigationRequest.PresentationType[0],
            new Class[]{
                    TestDriveActivity.class,
                    AnonymousTagActivity.class,
                    TagActivity.class,
                    PeopleActivity.class,
                    SettingsActivity.class,
                    SearchActivity.class
            }),
    /**
     * Secondary items pass resolved colour ints for both tints plus an event name, which selects
     * the eight-argument constructor taking a String.
     */
    HOME(Order.Secondary,
            R.id.toolbarItemSecondaryHome,
            R.string.home,
            R.drawable_2.home_icon,
            Dumbstruck.color(R.color.medium_grey),
            Dumbstruck.color(R.color.grey),
            NavigationRequest.HOME_ROOT,
            "HomeNavigationBar"),
    FIND_FRIENDS(Order.Secondary,
            R.id.toolbarItemSecondarySearch,
            R.string.find_friends,
            R.drawable_2.search_icon,
            Dumbstruck.color(R.color.medium_grey),
            Dumbstruck.color(R.color.grey),
            NavigationRequest.EXPLORE_CORE,
            "SearchNavigationBar"),
    /**
     * Shares its view id and its CAMERA_MODAL request with CAMERA_PRIMARY, so the activity-based
     * setCurrentItems flags both camera items together.
     */
    CAMERA_SECONDARY(Order.Secondary,
            R.id.toolbarItemPrimaryCamera,
            R.string.create_content,
            R.drawable_2.create_icon_secondary,
            Dumbstruck.color(R.color.purple),
            Dumbstruck.color(R.color.purple_pressed),
            NavigationRequest.CAMERA_MODAL,
            "CreatePlusNavigationBar"),
    /**
     * Badge bound to the notification counter; with no whitelist or exclusions, canShowInActivity
     * returns true for every activity.
     */
    NOTIFICATIONS(Order.Secondary,
            R.id.toolbarItemSecondaryNotifications,
            R.string.notifications,
            R.drawable_2.activity_icon,
            Dumbstruck.color(R.color.medium_grey),
            Dumbstruck.color(R.color.grey),
            NavigationRequest.NOTIFICATIONS_CORE,
            Dumbstruck.Me().notificationBadgeCount,
            "NotificationNavigationBar"),
    PROFILE(Order.Secondary,
            R.id.toolbarItemSecondaryProfile,
            R.string.profile,
            R.drawable_2.profile_icon,
            Dumbstruck.color(R.color.medium_grey),
            Dumbstruck.color(R.color.grey),
            NavigationRequest.PROFILE_CORE,
            "ProfileNavigationBar");

    /**
     * Its activity class is what the activity-based setCurrentItems overloads compare against; an
     * item with a null request is never made current that way.
     */
    private final NavigationRequest navigationRequest;
    /**
     * Null for items without a badge; otherwise the observable held by Dumbstruck.Me(), so every
     * binding of this item sees the same count.
     */
    private final ObservableInt badgeCount;
    private final int viewId;
    private final int textRes;
    private final int iconRes;
    /**
     * Both tints hold colour values resolved through Dumbstruck.color, except the -1 passed
     * literally as the selected tint by the primary items.
     */
    private final int selectedTintColor;
    private final int pressedTintColor;
    /**
     * Null when no event name is given; getAppEvent returns it unchanged.
     */
    private final String appEvent;
    /**
     * Null means no presentation restriction, while an empty array means no presentation passes.
     */
    private final NavigationRequest.PresentationType[] showInPresentations;
    private final Order order;
    /**
     * Null means no activity is excluded; matching uses exact class equality, so a subclass of a
     * listed activity is not excluded.
     */
    private final Class[] excludeFromActivities;
    /**
     * Each constant is a single process-wide instance, so a change made through setEnabled is seen
     * by every toolbar reading it; starts true.
     */
    private boolean enabled;
    /**
     * Written only by setCurrentItems(ToolbarItem...), which keeps it true exactly for the members
     * of currentItems.
     */
    private boolean current;

    ToolbarItem(Order order,
                int viewId,
                int textRes,
                int iconRes,
                int selectedTintColor,
                int pressedTintColor,
                NavigationRequest navigationRequest) {
        this(order,
                viewId,
                textRes,
                iconRes,
                selectedTintColor,
                pressedTintColor,
                navigationRequest,
                null,
                null,
                null,
                null);
    }

    public int getTextRes() {
        return textRes;
    }

    public int getIconRes() {
        return iconRes;
    }


    public Order getOrder() {
        return order;
    }

    public int getViewId() {
        return viewId;
    }

    public int getSelectedTintColor() {
        return selectedTintColor;
    }

    public int getPressedTintColor() {
        return pressedTintColor;
    }


    public NavigationRequest getNavigationRequest() {
        return navigationRequest;
    }

    /**
     * Null for items built without a badge, so callers binding to it must check first.
     */
    public ObservableInt getBadgeCount() {
        return badgeCount;
    }


    public String getAppEvent() {
        return appEvent;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isCurrent() {
        return current;
    }


    /**
     * Null until the first setCurrentItems call; it holds the caller's array itself, so later
     * writes to that array bypass the current flags.
     */
    private static ToolbarItem[] currentItems;

    /**
     * Static, but it changes only the given constant; a null item throws NullPointerException.
     */
    public static void setEnabled(ToolbarItem item, boolean set) {
        item.enabled = set;
    }

    /**
     * Returns null before any setCurrentItems call, or an empty array after an activity-based call
     * matched nothing.
     */
    public static ToolbarItem[] getCurrentItems() {
        return currentItems;
    }

    public NavigationRequest.PresentationType[] getShowInPresentations() {
        return showInPresentations;
    }

    public Class[] getExcludeFromActivities() {
        return excludeFromActivities;
    }

    /**
     * Clearing the previous items before flagging the new ones lets an item in both sets end as
     * current: old {HOME, PROFILE} and new {PROFILE} clears both, then sets PROFILE back to true.
     * A null argument clears every flag and stores null.
     */
    public static void setCurrentItems(ToolbarItem... currentItems) {
        if (ToolbarItem.currentItems != null) {
            for (ToolbarItem item : ToolbarItem.currentItems) {
                item.current = false;
            }
        }

        // A null element here throws only after the old flags have already been cleared.
        if (currentItems != null) {
            for (ToolbarItem current : currentItems) {
                current.current = true;
            }
        }

        ToolbarItem.currentItems = currentItems;
    }


    /**
     * Returns true unless a whitelist is present and rejects the activity's presentation type, or
     * the activity's exact class is in the exclusion list. With a null activity, an item with a
     * whitelist is hidden, while one without is shown because the exclusion check is skipped.
     */
    public boolean canShowInActivity(Activity activity) {
        if (showInPresentations != null) {
            NavigationRequest.PresentationType presentationType = null;
            if (activity != null) {
                presentationType = Dumbstruck.Navigation().findPresentationType(activity);
            }

            // An unknown presentation type fails the whitelist rather than being let through.
            if (presentationType == null) {
                return false;
            }

            boolean canShowInPresentation = false;
            for (NavigationRequest.PresentationType check : showInPresentations) {
                if (check == presentationType) {
                    canShowInPresentation = true;
                    break;
                }
            }

            if (!canShowInPresentation) {
                return false;
            }
        }

        // Example: MESSAGES in a TestDriveActivity whose presentation is CORE passes the whitelist
        // above, then is rejected here.
        if (excludeFromActivities != null) {
            Class activityClass = null;
            if (activity != null) {
                activityClass = activity.getClass();
            }

            if (activityClass != null) {
                for (Class excludeClass : excludeFromActivities) {
                    if (activityClass.equals(excludeClass)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }


    /**
     * The overloads differ only in which optional parts they accept; Java picks one by argument
     * types, so each combination of badge, event name, whitelist and exclusions needs its own
     * signature, and all forward nulls for the rest.
     */
    ToolbarItem(Order order,
                int viewId,
                int textRes,
                int iconRes,
                int selectedTintColor,
                int pressedTintColor,
                NavigationRequest navigationRequest,
                ObservableInt badgeCount) {
        this(order,
                viewId,
                textRes,
                iconRes,
                selectedTintColor,
                pressedTintColor,
                navigationRequest,
                badgeCount,
                null,
                null,
                null);
    }

    /**
     * Used by NOTIFICATIONS: badge and event name set, no whitelist or exclusions.
     */
    ToolbarItem(Order order,
                int viewId,
                int textRes,
                int iconRes,
                int selectedTintColor,
                int pressedTintColor,
                NavigationRequest navigationRequest,
                ObservableInt badgeCount,
                String appEvent) {
        this(order,
                viewId,
                textRes,
                iconRes,
                selectedTintColor,
                pressedTintColor,
                navigationRequest,
                badgeCount,
                appEvent,
                null,
                null);
    }

    /**
     * Used by HOME, FIND_FRIENDS, CAMERA_SECONDARY and PROFILE: event name only.
     */
    ToolbarItem(Order order,
                int viewId,
                int textRes,
                int iconRes,
                int selectedTintColor,
                int pressedTintColor,
                NavigationRequest navigationRequest,
                String appEvent) {
        this(order,
                viewId,
                textRes,
                iconRes,
                selectedTintColor,
                pressedTintColor,
                navigationRequest,
                null,
                appEvent,
                null,
                null);
    }

    ToolbarItem(Order order,
                int viewId,
                int textRes,
                int iconRes,
                int selectedTintColor,
                int pressedTintColor,
                NavigationRequest navigationRequest,
                NavigationRequest.PresentationType[] showInPresentations) {
        this(order,
                viewId,
                textRes,
                iconRes,
                selectedTintColor,
                pressedTintColor,
                navigationRequest,
                null,
                null,
                showInPresentations,
                null);
    }

    ToolbarItem(Order order,
                int viewId,
                int textRes,
                int iconRes,
                int selectedTintColor,
                int pressedTintColor,
                NavigationRequest navigationRequest,
                String appEvent,
                NavigationRequest.PresentationType[] showInPresentations) {
        this(order,
                viewId,
                textRes,
                iconRes,
                selectedTintColor,
                pressedTintColor,
                navigationRequest,
                null,
                appEvent,
                showInPresentations,
                null);
    }

    ToolbarItem(Order order,
                int viewId,
                int textRes,
                int iconRes,
                int selectedTintColor,
                int pressedTintColor,
                NavigationRequest navigationRequest,
                Class<? extends Activity>[] excludeFromActivities) {
        this(order,
                viewId,
                textRes,
                iconRes,
                selectedTintColor,
                pressedTintColor,
                navigationRequest,
                null,
                null,
                null,
                excludeFromActivities);
    }

    ToolbarItem(Order order,
                int viewId,
                int textRes,
                int iconRes,
                int selectedTintColor,
                int pressedTintColor,
                NavigationRequest navigationRequest,
                String appEvent,
                Class<? extends Activity>[] excludeFromActivities) {
        this(order,
                viewId,
                textRes,
                iconRes,
                selectedTintColor,
                pressedTintColor,
                navigationRequest,
                null,
                appEvent,
                null,
                excludeFromActivities);
    }

    ToolbarItem(Order order,
                int viewId,
                int textRes,
                int iconRes,
                int selectedTintColor,
                int pressedTintColor,
                NavigationRequest navigationRequest,
                ObservableInt badgeCount,
                NavigationRequest.PresentationType[] showInPresentations) {
        this(order,
                viewId,
                textRes,
                iconRes,
                selectedTintColor,
                pressedTintColor,
                navigationRequest,
                badgeCount,
                null,
                showInPresentations,
                null);
    }

    ToolbarItem(Order order,
                int viewId,
                int textRes,
                int iconRes,
                int selectedTintColor,
                int pressedTintColor,
                NavigationRequest navigationRequest,
                ObservableInt badgeCount,
                String appEvent,
                NavigationRequest.PresentationType[] showInPresentations) {
        this(order,
                viewId,
                textRes,
                iconRes,
                selectedTintColor,
                pressedTintColor,
                navigationRequest,
                badgeCount,
                appEvent,
                showInPresentations,
                null);
    }

    ToolbarItem(Order order,
                int viewId,
                int textRes,
                int iconRes,
                int selectedTintColor,
                int pressedTintColor,
                NavigationRequest navigationRequest,
                ObservableInt badgeCount,
                Class[] excludeFromActivities) {
        this(order,
                viewId,
                textRes,
                iconRes,
                selectedTintColor,
                pressedTintColor,
                navigationRequest,
                badgeCount,
                null,
                null,
                excludeFromActivities);
    }

    ToolbarItem(Order order,
                int viewId,
                int textRes,
                int iconRes,
                int selectedTintColor,
                int pressedTintColor,
                NavigationRequest navigationRequest,
                ObservableInt badgeCount,
                String appEvent,
                Class[] excludeFromActivities) {
        this(order,
                viewId,
                textRes,
                iconRes,
                selectedTintColor,
                pressedTintColor,
                navigationRequest,
                badgeCount,
                appEvent,
                null,
                excludeFromActivities);
    }

    ToolbarItem(Order order,
                int viewId,
                int textRes,
                int iconRes,
                int selectedTintColor,
                int pressedTintColor,
                NavigationRequest navigationRequest,
                NavigationRequest.PresentationType[] showInPresentations,
                Class[] excludeFromActivities) {
        this(order,
                viewId,
                textRes,
                iconRes,
                selectedTintColor,
                pressedTintColor,
                navigationRequest,
                null,
                null,
                showInPresentations,
                excludeFromActivities);
    }

    ToolbarItem(Order order,
                int viewId,
                int textRes,
                int iconRes,
                int selectedTintColor,
                int pressedTintColor,
                NavigationRequest navigationRequest,
                ObservableInt badgeCount,
                NavigationRequest.PresentationType[] showInPresentations,
                Class[] excludeFromActivities) {
        this(order,
                viewId,
                textRes,
                iconRes,
                selectedTintColor,
                pressedTintColor,
                navigationRequest,
                badgeCount,
                null,
                showInPresentations,
                excludeFromActivities);
    }

    /**
     * Used by CAMERA_PRIMARY, whose empty whitelist is stored as given, not replaced by null.
     */
    ToolbarItem(Order order,
                int viewId,
                int textRes,
                int iconRes,
                int selectedTintColor,
                int pressedTintColor,
                NavigationRequest navigationRequest,
                String appEvent,
                NavigationRequest.PresentationType[] showInPresentations,
                Class[] excludeFromActivities) {
        this(order,
                viewId,
                textRes,
                iconRes,
                selectedTintColor,
                pressedTintColor,
                navigationRequest,
                null,
                appEvent,
                showInPresentations,
                excludeFromActivities);
    }

    /**
     * The only constructor that assigns fields; arrays are kept by reference, enabled starts true,
     * and current keeps its default false until setCurrentItems runs.
     */
    ToolbarItem(Order order,
                int viewId,
                int textRes,
                int iconRes,
                int selectedTintColor,
                int pressedTintColor,
                NavigationRequest navigationRequest,
                ObservableInt badgeCount,
                String appEvent,
                NavigationRequest.PresentationType[] showInPresentations,
                Class[] excludeFromActivities) {
        this.order = order;
        this.viewId = viewId;
        this.textRes = textRes;
        this.iconRes = iconRes;
        this.selectedTintColor = selectedTintColor;
        this.pressedTintColor = pressedTintColor;
        this.navigationRequest = navigationRequest;
        this.badgeCount = badgeCount;
        this.appEvent = appEvent;
        this.showInPresentations = showInPresentations;
        this.excludeFromActivities = excludeFromActivities;
        this.enabled = true;
    }

    /**
     * Collects every item whose navigation request opens one of the given classes, in enum
     * declaration order because the outer loop walks values(), then hands them to the item-based
     * overload. A class listed twice adds the same item twice, which only sets its flag twice. A
     * null argument yields an empty array, clearing all flags and storing an empty array rather
     * than null.
     */
    public static void setCurrentItems(Class<? extends Activity>... activityClasses) {
        List<ToolbarItem> currentItemList = new ArrayList<>();
        if (activityClasses != null) {
            for (ToolbarItem item : ToolbarItem.values()) {
                for (Class activityClass : activityClasses) {
                    if (item.navigationRequest != null &&
                            item.navigationRequest.getActivityClass() == activityClass) {
                        currentItemList.add(item);
                    }
                }
            }
        }

        ToolbarItem.setCurrentItems(currentItemList.toArray(new ToolbarItem[0]));
    }

    /**
     * Same matching as the varargs form, but the iterable is walked once per constant, eight
     * times, so it must support repeated iteration.
     */
    public static void setCurrentItems(Iterable<Class<? extends Activity>> activityClasses) {
        List<ToolbarItem> currentItemList = new ArrayList<>();
        if (activityClasses != null) {
            for (ToolbarItem item : ToolbarItem.values()) {
                for (Class activityClass : activityClasses) {
                    if (item.navigationRequest != null &&
                            item.navigationRequest.getActivityClass() == activityClass) {
                        currentItemList.add(item);
                    }
                }
            }
        }

        ToolbarItem.setCurrentItems(currentItemList.toArray(new ToolbarItem[0]));
    }

    /**
     * Groups items into two sets; CAMERA_PRIMARY and CAMERA_SECONDARY place the same camera
     * request in each set.
     */
    public enum Order {
        Primary,
        Secondary
    }
}

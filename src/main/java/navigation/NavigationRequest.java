/*
 * Lists every navigation target, pairing an activity class with how it is presented and, for some
 * entries, a parent activity, an elicitation hint string, and a permission code with an error
 * string resource. The overloaded constructors all funnel into the six-argument one, filling
 * absent parts with null or 0. The two static find methods map an activity class back to its
 * constant by scanning values() in declaration order, one of them also requiring a matching
 * presentation type.
 */
package navigation;

import android.app.Activity;
import android.support.annotation.StringRes;

import com.evdevo.dumbstruck.AnonymousTagActivity;
import com.evdevo.dumbstruck.ConversationsActivity;
import com.evdevo.dumbstruck.CreateContentActivity;
import com.evdevo.dumbstruck.CreateElicitationActivity;
import com.evdevo.dumbstruck.ExploreActivity;
import com.evdevo.dumbstruck.HomeActivity;
import com.evdevo.dumbstruck.MeProfileActivity;
import com.evdevo.dumbstruck.MessagesActivity;
import com.evdevo.dumbstruck.NotificationsActivity;
import com.evdevo.dumbstruck.PeopleActivity;
import com.evdevo.dumbstruck.ProfileActivity;
import com.evdevo.dumbstruck.R;
import com.evdevo.dumbstruck.SearchActivity;
import com.evdevo.dumbstruck.SettingsActivity;
import com.evdevo.dumbstruck.StartActivity;
import com.evdevo.dumbstruck.StitchElicitationActivity;
import com.evdevo.dumbstruck.TagActivity;
import com.evdevo.dumbstruck.TestDriveActivity;

public enum NavigationRequest {

    /**
     * Has no activity class, so neither find method can return it; the two-argument constructor
     * gives it null parent and hint and 0 for both permission values.
     */
    GO_BACK(
            null,
            PresentationType.BACK
    ),
    START_ROOT(
            StartActivity.class,
            PresentationType.ROOT,
            "post"
    ),
    HOME_ROOT(
            HomeActivity.class,
            PresentationType.CORE,
            "post"
    ),
    TEST_DRIVE_MODAL(
            TestDriveActivity.class,
            PresentationType.MODAL,
            "post"
    ),
    FIND_FRIENDS_MODAL(
            SearchActivity.class,
            PresentationType.MODAL
    ),
    EXPLORE_CORE(
            ExploreActivity.class,
            PresentationType.CORE
    ),
    NOTIFICATIONS_CORE(
            NotificationsActivity.class,
            PresentationType.CORE
    ),
    PROFILE_CORE(
            MeProfileActivity.class,
            PresentationType.CORE
    ),
    PROFILE_STACKED(
            ProfileActivity.class,
            PresentationType.STANDARD
    ),
    /**
     * Goes through the (class, type, int, int) overload: 3 becomes requiredPermissionCode and the
     * string resource permissionErrorRes, with no parent or hint.
     */
    CAMERA_MODAL(
            CreateContentActivity.class,
            PresentationType.MODAL,
            3,
            R.string.permission_error_open_camera_alert_message
    ),
    /**
     * The parent is stored only; find never compares it, so searching for CreateContentActivity
     * still yields CAMERA_MODAL.
     */
    CREATE_ELICITATION_MODAL_CHILD(
            CreateElicitationActivity.class,
            PresentationType.MODAL_CHILD,
            CreateContentActivity.class
    ),
    SETTINGS_MODAL(
            SettingsActivity.class,
            PresentationType.MODAL
    ),
    PEOPLE_MODAL(
            PeopleActivity.class,
            PresentationType.MODAL
    ),
    CONVERSATIONS_MODAL(
            ConversationsActivity.class,
            PresentationType.MODAL,
            "message"
    ),
    /**
     * Resolves to the (class, type, parent, hint) overload, so both the parent class and "message"
     * are set while the permission values stay 0.
     */
    MESSAGES_MODAL_CHILD(
            MessagesActivity.class,
            PresentationType.MODAL_CHILD,
            ConversationsActivity.class,
            "message"
    ),
    TAG_STACKED(
            TagActivity.class,
            PresentationType.STANDARD
    ),
    TAG_STACKED_ANONYMOUS(
            AnonymousTagActivity.class,
            PresentationType.STANDARD
    ),
    STITCH_ELICITATION_MODAL(
            StitchElicitationActivity.class,
            PresentationType.MODAL,
            6,
            R.string.permission_error_stitch_elicitation_alert_message
    );


    public enum PresentationType {
        STANDARD,
        ROOT,
        CORE,
        MODAL,
        MODAL_CHILD,
        MODAL_RESULT,
        BACK
    }

// Fields

    private final Class<? extends Activity> activityClass;
    private final PresentationType presentationType;
    private final Class<? extends Activity> parentActivityClass;
    /**
     * Null for entries declared without a hint; the constants use "post" or "message".
     */
    private final String elicitationTypeHint;
    /**
     * 0 for every entry built without permission arguments; only CAMERA_MODAL (3) and
     * STITCH_ELICITATION_MODAL (6) set it.
     */
    private final int requiredPermissionCode;
    private final int permissionErrorRes;

    /**
     * The literal nulls resolve to the (class, type, parent class, hint) overload, because null
     * cannot bind to the int pair of the other four-argument constructor.
     */
    NavigationRequest(Class<? extends Activity> targetActivityClass, PresentationType presentationType) {
        this(targetActivityClass, presentationType, null, null);
    }

    NavigationRequest(Class<? extends Activity> targetActivityClass, PresentationType presentationType,
                      int requiredPermissionCode, @StringRes int permissionErrorRes) {
        this(targetActivityClass, presentationType, null, null, requiredPermissionCode, permissionErrorRes);
    }

    NavigationRequest(Class<? extends Activity> targetActivityClass, PresentationType presentationType,
                      Class<? extends Activity> parentActivityClass) {
        this(targetActivityClass, presentationType, parentActivityClass, null);
    }

    NavigationRequest(Class<? extends Activity> targetActivityClass, PresentationType presentationType,
                      Class<? extends Activity> parentActivityClass,
                      int  requiredPermissionCode, @StringRes int permissionErrorRes) {
        this(targetActivityClass, presentationType, parentActivityClass,
                null, requiredPermissionCode, permissionErrorRes);
    }

    /**
     * Used by START_ROOT, HOME_ROOT, TEST_DRIVE_MODAL and CONVERSATIONS_MODAL; the hint is passed
     * on with a null parent.
     */
    NavigationRequest(Class<? extends Activity> targetActivityClass, PresentationType presentationType,
                      String elicitationTypeHint) {
        this(targetActivityClass, presentationType, null, elicitationTypeHint);
    }

    NavigationRequest(Class<? extends Activity> targetActivityClass, PresentationType presentationType,
                      String elicitationTypeHint, int requiredPermissionCode, @StringRes int permissionErrorRes) {
        this(targetActivityClass, presentationType, null, elicitationTypeHint,
                requiredPermissionCode, permissionErrorRes);
    }

    /**
     * Supplies 0 for both permission values, which every entry without permission arguments ends
     * up with.
     */
    NavigationRequest(Class<? extends Activity> targetActivityClass, PresentationType presentationType,
                      Class<? extends Activity> parentActivityClass, String elicitationTypeHint) {
        this(targetActivityClass, presentationType, parentActivityClass,
                elicitationTypeHint, 0, 0);
    }

    /**
     * The only constructor that assigns fields; every other overload reaches it through this(...)
     * chains.
     */
    NavigationRequest(Class<? extends Activity> targetActivityClass, PresentationType presentationType,
                      Class<? extends Activity> parentActivityClass, String elicitationTypeHint,
                      int requiredPermissionCode, @StringRes int permissionErrorRes) {
        this.activityClass = targetActivityClass;
        this.presentationType = presentationType;
        this.parentActivityClass = parentActivityClass;
        this.elicitationTypeHint = elicitationTypeHint;
        this.requiredPermissionCode = requiredPermissionCode;
        this.permissionErrorRes = permissionErrorRes;
    }

// Methods

    public Class<? extends Activity> getActivityClass() {
        return this.activityClass;
    }

    public PresentationType getPresentationType() {
        return this.presentationType;
    }

    public Class<? extends Activity> getParentActivityClass() {
        return this.parentActivityClass;
    }

    public String getElicitationTypeHint() {
        return this.elicitationTypeHint;
    }

    public int getRequiredPermissionCode() {
        return this.requiredPermissionCode;
    }

    public int getPermissionErrorRes() {
        return this.permissionErrorRes;
    }

    /**
     * Returns the first constant in declaration order whose activity class equals the argument, or
     * null when the argument is null or nothing matches. Each activity class appears in at most
     * one constant, so order matters only if a duplicate is added. Calling equals on the argument
     * keeps GO_BACK's null class from throwing.
     */
    public static NavigationRequest find(Class<? extends Activity> targetActivity) {
        NavigationRequest result = null;
        if (targetActivity != null) {
            for (NavigationRequest navigationRequest : NavigationRequest.values()) {
                Class<? extends Activity> activityClass = navigationRequest.getActivityClass();
                if (targetActivity.equals(activityClass)) {
                    result = navigationRequest;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Same scan, but the entry must also have the given presentation type:
     * find(CreateContentActivity.class, PresentationType.STANDARD) returns null because
     * CAMERA_MODAL is MODAL. A null presentationType matches no constant, since each one is
     * declared with a type.
     */
    public static NavigationRequest find(Class<? extends Activity> targetActivity,
                                         PresentationType presentationType) {
        NavigationRequest result = null;
        if (targetActivity != null) {
            for (NavigationRequest navigationRequest : NavigationRequest.values()) {
                Class<? extends Activity> activityClass = navigationRequest.getActivityClass();
                if (targetActivity.equals(activityClass) &&
                    (presentationType == navigationRequest.presentationType)) {
                    result = navigationRequest;
                    break;
                }
            }
        }
        return result;
    }
}

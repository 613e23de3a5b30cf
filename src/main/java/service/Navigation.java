package service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.AnimRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.util.Log;

import application.Dumbstruck;

import com.evdevo.dumbstruck.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import navigation.NavigationRequest;
import navigation.NavigationRequest.PresentationType;

import page.Action;
import page.RequestCode;

import util.IntentUtil;

/**
 * The app's router. navigate() starts a request whose target activity comes from a
 * NavigationRequest or from a page link action (through PageLink). Its presentation type decides
 * how the activity is started:
 * <ul>
 * <li>STANDARD, MODAL and MODAL_CHILD stack it on the current activity. They are started for a
 * result, so a group finish travels back to the activity that opened them. A MODAL_CHILD opened
 * away from its parent gets the parent started beneath it.</li>
 * <li>MODAL_RESULT stacks it for the caller's own request code.</li>
 * <li>CORE brings the flow's core page to the front, clearing what was stacked above it. With no
 * core flow yet (from the start screen), it becomes the only page of a new task.</li>
 * <li>ROOT starts a new task with the page alone and ends the current core flow.</li>
 * <li>BACK finishes the current activity.</li>
 * </ul>
 * The presentation type travels in the intent, so the started activity reads it back through
 * findPresentationType. A request that needs a permission is started only once it is granted.
 */
public class Navigation {
    private static final String TAG = "Navigation";

    public static final String EXTRA_PRESENTATION_TYPE = "com.evdevo.dumbstruck.presentationType";

    /**
     * The elicitation type hint and the core activity of the current flow. PageActivity records
     * them on resume and reads them when the next page is created.
     */
    private String elicitationTypeHint;
    private Class<? extends Activity> currentCoreActivityClass;

    /**
     * The modal parent each MODAL_CHILD class was last opened under.
     */
    private final HashMap<Class<? extends Activity>, Class<? extends Activity>> parentActivityClasses = new HashMap<>();

    public Navigation() {
        super();
    }

    public Builder navigate() {
        return new Builder();
    }

    /**
     * Opens the url outside the app, in the browser or whatever handles it.
     */
    public void navigate(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startOutside(intent);
    }

    /**
     * Opens the page of the action for a result, which comes back to the current page's onResult
     * with the given request code.
     */
    public void navigateForResult(int requestCode, Action action) {
        Builder builder = navigate()
                .setAction(action)
                .setPresentationType(PresentationType.MODAL_RESULT);
        builder.requestCode = requestCode;
        builder.go();
    }

    /**
     * Lets the user pick an app to send the text to the uri's recipient (an "smsto:" or "mailto:"
     * uri). The extras, such as Intent.EXTRA_SUBJECT, are added to the intent.
     */
    public void sendTo(@StringRes int chooserTitleRes, String text, Uri uri, Map<String, ?> extras) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // SMS apps read the body from "sms_body", mail apps from EXTRA_TEXT.
        intent.putExtra("sms_body", text);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (extras != null) {
            for (Map.Entry<String, ?> extra : extras.entrySet()) {
                IntentUtil.putExtra(intent, extra.getKey(), extra.getValue());
            }
        }
        startOutside(Intent.createChooser(intent, Dumbstruck.string(chooserTitleRes)));
    }

    protected void startOutside(Intent intent) {
        Context context = Dumbstruck.Context();
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No activity found for intent: " + intent, e);
        }
    }

    /**
     * The type the activity was presented with, as recorded in its intent, else the type of its
     * navigation request.
     */
    public PresentationType findPresentationType(Activity activity) {
        if (activity == null) {
            return null;
        }
        Intent intent = activity.getIntent();
        Serializable presentationType = intent != null ? intent.getSerializableExtra(EXTRA_PRESENTATION_TYPE) : null;
        if (presentationType instanceof PresentationType) {
            return (PresentationType) presentationType;
        }
        return findPresentationType(activity.getClass());
    }

    /**
     * The presentation type of the class's navigation request, or null for a class that has none.
     */
    public PresentationType findPresentationType(Class<? extends Activity> activityClass) {
        NavigationRequest navigationRequest = NavigationRequest.find(activityClass);
        return navigationRequest != null ? navigationRequest.getPresentationType() : null;
    }

    /**
     * The modal parent the class was last opened under, else the parent its navigation request
     * names.
     */
    public Class<? extends Activity> findParentActivityClass(Class<? extends Activity> activityClass) {
        if (activityClass == null) {
            return null;
        }
        Class<? extends Activity> parentClass = parentActivityClasses.get(activityClass);
        if (parentClass == null) {
            NavigationRequest navigationRequest = NavigationRequest.find(activityClass, PresentationType.MODAL_CHILD);
            if (navigationRequest == null) {
                navigationRequest = NavigationRequest.find(activityClass);
            }
            if (navigationRequest != null) {
                parentClass = navigationRequest.getParentActivityClass();
            }
        }
        return parentClass;
    }

    public String getElicitationTypeHint() {
        return elicitationTypeHint;
    }

    public void setElicitationTypeHint(String elicitationTypeHint) {
        this.elicitationTypeHint = elicitationTypeHint;
    }

    public Class<? extends Activity> getCurrentCoreActivityClass() {
        return currentCoreActivityClass;
    }

    public void setCurrentCoreActivityClass(Class<? extends Activity> currentCoreActivityClass) {
        this.currentCoreActivityClass = currentCoreActivityClass;
    }

    /**
     * Builds one navigation. Values not set are taken from the navigation request: the action
     * defaults to the target class's first page link action, and the presentation type to the
     * request's (or to the type of the request found for the action's class).
     */
    public class Builder {
        private NavigationRequest navigationRequest;
        private PresentationType presentationType;
        private Action action;
        private Class<? extends Activity> parentClass;
        private final ArrayList<Object> linkParams = new ArrayList<>();
        private int initialPageRes;
        private int enterAnim = -1;
        private int exitAnim = -1;
        private final HashMap<String, Serializable> extras = new HashMap<>();
        private int requestCode = RequestCode.NAVIGATION;

        protected Builder() {
        }

        public Builder setNavigationRequest(NavigationRequest navigationRequest) {
            this.navigationRequest = navigationRequest;
            return this;
        }

        public Builder setPresentationType(PresentationType presentationType) {
            this.presentationType = presentationType;
            return this;
        }

        public Builder setAction(Action action) {
            this.action = action;
            return this;
        }

        public Builder setParentClass(Class<? extends Activity> parentClass) {
            this.parentClass = parentClass;
            return this;
        }

        public Builder addLinkParam(Object linkParam) {
            if (linkParam != null) {
                linkParams.add(linkParam);
            }
            return this;
        }

        public Builder addLinkParams(Object[] linkParams) {
            if (linkParams != null) {
                for (Object linkParam : linkParams) {
                    addLinkParam(linkParam);
                }
            }
            return this;
        }

        public Builder setInitialPageRes(@LayoutRes int initialPageRes) {
            this.initialPageRes = initialPageRes;
            return this;
        }

        public Builder setEnterAnim(@AnimRes int enterAnim) {
            this.enterAnim = enterAnim;
            return this;
        }

        public Builder setExitAnim(@AnimRes int exitAnim) {
            this.exitAnim = exitAnim;
            return this;
        }

        public Builder addExtra(String key, Serializable value) {
            extras.put(key, value);
            return this;
        }

        /**
         * Asks for the request's permission first; without it only an alert is shown. Runs on the
         * main thread.
         */
        public void go() {
            final int permissionCode = navigationRequest != null ? navigationRequest.getRequiredPermissionCode() : 0;
            if (permissionCode == 0) {
                Dumbstruck.runOnHandler(this::start);
                return;
            }

            final int permissionErrorRes = navigationRequest.getPermissionErrorRes();
            Dumbstruck.Permissions().getPermissionAsync(permissionCode).continueOnMainTread(granted -> {
                if (granted != null && granted) {
                    start();
                } else if (permissionErrorRes != 0) {
                    Dumbstruck.Alert().showOkAlert(R.string.permission_error_alert_title, permissionErrorRes);
                }
            });
        }

        protected void start() {
            Activity current = Dumbstruck.CurrentActivity();

            PresentationType type = presentationType;
            if (type == null && navigationRequest != null) {
                type = navigationRequest.getPresentationType();
            }

            if (type == PresentationType.BACK) {
                if (current != null) {
                    current.finish();
                    overrideTransition(current, enterAnim, exitAnim);
                }
                return;
            }

            // Resolve the target activity and the page link action that opens it
            Class<? extends Activity> activityClass = navigationRequest != null ? navigationRequest.getActivityClass() : null;
            Action linkAction = action;
            if (linkAction == null && activityClass != null) {
                linkAction = Dumbstruck.PageLink().getDefaultActionForClass(activityClass);
            }
            if (activityClass == null && linkAction != null) {
                activityClass = Dumbstruck.PageLink().getClassForAction(linkAction);
            }
            if (activityClass == null) {
                Log.e(TAG, "No activity to navigate to   request=" + navigationRequest + "   action=" + action);
                return;
            }

            if (type == null) {
                type = findPresentationType(activityClass);
            }
            if (type == null) {
                type = PresentationType.STANDARD;
            }

            Context context = current != null ? current : Dumbstruck.Current();
            Intent intent = createIntent(context, activityClass, linkAction, type);
            for (Map.Entry<String, Serializable> extra : extras.entrySet()) {
                intent.putExtra(extra.getKey(), extra.getValue());
            }

            switch (type) {
                case ROOT:
                    currentCoreActivityClass = null;
                    startNewTask(context, intent);
                    overrideTransition(current, enterAnim != -1 ? enterAnim : android.R.anim.fade_in, exitAnim != -1 ? exitAnim : android.R.anim.fade_out);
                    break;

                case CORE:
                    if (currentCoreActivityClass == null) {
                        // No core flow yet (the start screen): the core page becomes the task's
                        // only page.
                        startNewTask(context, intent);
                    } else {
                        // Reuse the core page if it is in the stack, delivering the link to it
                        // through onNewIntent.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        if (current == null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                    // Switching between core pages is not animated.
                    overrideTransition(current, enterAnim != -1 ? enterAnim : 0, exitAnim != -1 ? exitAnim : 0);
                    break;

                case MODAL_CHILD:
                    Class<? extends Activity> parent = parentClass;
                    if (parent == null && navigationRequest != null) {
                        parent = navigationRequest.getParentActivityClass();
                    }
                    if (parent == null) {
                        parent = findParentActivityClass(activityClass);
                    }
                    if (parent != null) {
                        parentActivityClasses.put(activityClass, parent);
                    }

                    if (parent != null && current != null && !parent.isInstance(current)) {
                        // Opened away from its parent: the parent goes beneath it, so going back
                        // leads there.
                        Intent parentIntent = createIntent(context, parent, Dumbstruck.PageLink().getDefaultActionForClass(parent), findPresentationType(parent));
                        current.startActivities(new Intent[]{parentIntent, intent});
                    } else {
                        startStacked(current, context, intent, RequestCode.NAVIGATION);
                    }
                    overrideTransition(current, enterAnim, exitAnim);
                    break;

                case MODAL_RESULT:
                    startStacked(current, context, intent, requestCode);
                    overrideTransition(current, enterAnim, exitAnim);
                    break;

                default:
                    startStacked(current, context, intent, RequestCode.NAVIGATION);
                    overrideTransition(current, enterAnim, exitAnim);
                    break;
            }
        }

        /**
         * The page link intent of the action when there is one for the class, else a plain intent
         * for the class. The presentation type is recorded in it.
         */
        protected Intent createIntent(Context context, Class<? extends Activity> activityClass, Action linkAction, PresentationType type) {
            Intent intent = null;
            if (linkAction != null) {
                intent = Dumbstruck.PageLink().createIntent(context, linkAction, initialPageRes, (Iterable<Object>) linkParams);
            }
            if (intent == null) {
                intent = new Intent(context, activityClass);
            } else {
                // The request decides the activity when its class and the action's differ.
                intent.setClass(context, activityClass);
            }
            if (type != null) {
                intent.putExtra(EXTRA_PRESENTATION_TYPE, type);
            }
            return intent;
        }

        /**
         * Started for a result when there is a current activity, so results and group finishes
         * come back to it.
         */
        protected void startStacked(Activity current, Context context, Intent intent, int requestCode) {
            if (current != null) {
                current.startActivityForResult(intent, requestCode);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }

        protected void startNewTask(Context context, Intent intent) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }

        /**
         * -1 keeps the default window animations.
         */
        protected void overrideTransition(Activity current, int enter, int exit) {
            if (current != null && (enter != -1 || exit != -1)) {
                current.overridePendingTransition(enter != -1 ? enter : 0, exit != -1 ? exit : 0);
            }
        }
    }

    /**
     * Extras for sendTo, in the order they are added.
     */
    public static class Extras {
        private final LinkedHashMap<String, String> extras = new LinkedHashMap<>();

        public static Extras create() {
            return new Extras();
        }

        public Extras add(String key, String value) {
            extras.put(key, value);
            return this;
        }

        public Map<String, String> map() {
            return extras;
        }
    }
}

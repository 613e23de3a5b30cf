/*
 * Links app screens to actions, notifications and URL strings. A static initializer scans classes
 * in the app package and the model package once, when the class loads. It records which Activity
 * handles each Action and each Interaction type, and which model classes are named link parameters
 * with a value field. Instance methods build explicit or launcher Intents from an action or
 * interaction plus parameter objects, and turn parameter maps into path and query strings.
 * parseIntent reverses this for an incoming Intent, reading either a "dumbstruck" scheme URI or
 * the extras, and returns PageLinkData. The shown methods only read the shared static maps after
 * the initializer has filled them.
 */
package service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import annotation.PageLinkParameter;
import annotation.PageLinkable;

import application.Dumbstruck;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import model.dumbstruck.Elicitation;
import model.dumbstruck.Interaction;
import model.dumbstruck.Message;
import model.dumbstruck.ObjectInteraction;
import model.dumbstruck.ParameterObjectProvider;
import model.dumbstruck.Reaction;
import model.dumbstruck.ReactionInteraction;
import model.dumbstruck.User;

import org.apache.commons.lang3.StringUtils;

import page.Action;
import page.PageLinkData;

import util.ClassUtil;
import util.ReflectionUtil;

public class PageLink {

    /**
     * Extra keys shared by the createIntent variants, which write them, and parseIntent, which
     * reads them back, so renaming one breaks links already in flight.
     */
    public static final String INTENT_EXTRA_ACTION = "com.evdevo.dumbstruck.action";
    public static final String INTENT_EXTRA_INITIAL_PAGE = "com.evdevo.dumbstruck.initialPage";
    public static final String INTENT_EXTRA_INTERACTION = "com.evdevo.dumbstruck.interaction";
    public static final String INTENT_EXTRA_PARAMETERS = "com.evdevo.dumbstruck.parameters";
    /**
     * No method here writes this key; parseIntent reads it only when the parameter map extra is
     * absent.
     */
    public static final String INTENT_EXTRA_SERIALIZED_PARAMETERS = "com.evdevo.dumbstruck.serializedParameters";
    public static final String INTENT_EXTRA_REFERRER = "com.evdevo.dumbstruck.referrer";

    /**
     * Two string literals are compared here, so the condition is always false and the second host
     * is always used.
     */
    public static final String WEB_LINK_HOST = "release".equals("debug") ? "https://test.weblink.example/" : "http://short.weblink.example/";

    /**
     * Packages checked by isParameterScanPackage; an entry ending in "*" also matches names that
     * start with its prefix, while this entry has no wildcard and so matches only itself.
     */
    protected static final String[] PARAMETER_SCAN_PACKAGES = {"model.dumbstruck"};
    /**
     * When two activities declare the same action, the one scanned later replaces the earlier
     * entry, so the scan order returned by ClassUtil decides the winner.
     */
    protected static final HashMap<Action, Class<? extends Activity>> actionClassMap = new HashMap<>();
    /**
     * Holds the first action listed in each activity's PageLinkable annotation, guarded by
     * containsKey below.
     */
    protected static final HashMap<Class<? extends Activity>, Action> defaultClassActionMap = new HashMap<>();
    /**
     * Several interaction types may point at one activity; getActionForInteraction then uses that
     * activity's first declared action.
     */
    protected static final HashMap<Interaction.Type, Class<? extends Activity>> interactionClassMap = new HashMap<>();
    /**
     * The three parameter maps are written together in the scan loop. Name to value-field name
     * lets a parameter object be read or rebuilt by reflection. Name to class and class to name
     * allow lookup in both directions.
     */
    protected static final HashMap<String, String> parameterValueFieldMap = new HashMap<>();
    protected static final HashMap<String, Class<?>> parameterClassMap = new HashMap<>();
    protected static final HashMap<Class<?>, String> classParameterMap = new HashMap<>();

    static {
        // The app package is added so its activities are scanned; the HashSet drops it again if it
        // already equals a scan package.
        final String appPackageName = Dumbstruck.Context().getPackageName();
        HashSet<String> packageFilters = new HashSet<>(Arrays.asList(PARAMETER_SCAN_PACKAGES));
        packageFilters.add(appPackageName);

        // Classes that ClassUtil cannot load come back as null and are skipped without being
        // mapped.
        for (String className : ClassUtil.getClassNames(packageFilters.toArray(new String[packageFilters.size()]))) {
            Class<?> cls = ClassUtil.load(className);

            if (cls != null) {

                String packageName = cls.getPackage().getName();

                // app activity mapping
                if (appPackageName.equals(packageName)
                        && Activity.class.isAssignableFrom(cls)) {

                    PageLinkable pageLinkable = cls.getAnnotation(PageLinkable.class);
                    if (pageLinkable != null) {

                        // link action --> class mapping (1 to 1)
                        for (Action action : pageLinkable.actions()) {
                            actionClassMap.put(action, (Class<? extends Activity>) cls);
                            // The first action of each annotation becomes the class default, so
                            // reordering an annotation's actions changes getDefaultActionForClass.
                            if (!defaultClassActionMap.containsKey(cls)) {
                                defaultClassActionMap.put((Class<? extends Activity>) cls, action);
                            }
                        }

                        // link interaction --> class mapping (N to 1)
                        for (Interaction.Type interaction : pageLinkable.interactions()) {
                            interactionClassMap.put(interaction, (Class<? extends Activity>) cls);
                        }
                    }
                }

                // model mapping
                if (isParameterScanPackage(packageName)) {
                    PageLinkParameter pageLinkParameter = cls.getAnnotation(PageLinkParameter.class);
                    if (pageLinkParameter != null) {
                        // If two classes use the same parameter name, the later one replaces the
                        // name entries, while classParameterMap keeps an entry for both classes.
                        parameterValueFieldMap.put(pageLinkParameter.name(), pageLinkParameter.valueField());
                        parameterClassMap.put(pageLinkParameter.name(), cls);
                        classParameterMap.put(cls, pageLinkParameter.name());
                    }
                }
            }
        }
    }

    /**
     * Trace for a wildcard entry "model.*": removing the star gives "model.", removing the dot
     * gives "model", and the entry then matches "model" exactly or any package name starting with
     * "model". A null package name never matches.
     */
    protected static boolean isParameterScanPackage(String packageName) {

        if (packageName != null) {
            for (String scanPackage : PARAMETER_SCAN_PACKAGES) {
                boolean isWildCard = scanPackage.endsWith("*");

                String packagePrefix = scanPackage;

                if (isWildCard) {
                    packagePrefix = packagePrefix.substring(0, packagePrefix.length() - 1);
                }

                if (isWildCard && packagePrefix.endsWith(".")) {
                    packagePrefix = packagePrefix.substring(0, packagePrefix.length() - 1);
                }

                if (packageName.equals(packagePrefix) || (isWildCard && packageName.startsWith(packagePrefix))) {
                    return true;
                }
            }
        }

        return false;
    }

    public PageLink() {
        super();
    }

    /**
     * Generate a map of link parameters.
     *
     * @param paramStr a string containing URL encoded link parameters
     */
    public Map<String, List<Object>> deserializeParameters(String paramStr) {
        // Trace for "user=12,34&flag": "user" yields values ["12","34"] and two objects, while
        // "flag" has no "=" and yields one object built with a null value. Names with no
        // registered class are ignored entirely. The -1 limit keeps trailing empty values, so
        // "a=1," gives two values.
        final HashMap<String, List<Object>> paramMap = new HashMap<>();

        if (paramStr != null) {
            for (String param : paramStr.split("&")) {
                String[] nameAndValue = param.split("=", 2);
                String name = nameAndValue[0];
                String[] values = nameAndValue.length > 1 ? nameAndValue[1].split(",", -1) : null;

                Class<?> cls = parameterClassMap.get(name);
                if (cls != null) {
                    // A known name always gets a list, even if every object creation fails, so
                    // such a name maps to an empty list.
                    List<Object> valuesList = paramMap.get(name);
                    if (valuesList == null) {
                        valuesList = new ArrayList<>();
                        paramMap.put(name, valuesList);
                    }

                    String valueField = parameterValueFieldMap.get(name);
                    if (values != null) {
                        for (String value : values) {
                            Object obj = createParameterObject(cls, valueField, value);
                            if (obj != null) {
                                valuesList.add(obj);
                            }
                        }
                    } else {
                        Object obj = createParameterObject(cls, valueField, null);
                        if (obj != null) {
                            valuesList.add(obj);
                        }
                    }
                }
            }
        }

        return paramMap;
    }

    public String serializeParameters(Map<String, List<Object>> parameters) {
        return serializeParameters((String) null, parameters);
    }

    public String serializeParameters(Class<?> pathParamClass, Map<String, List<Object>> parameters) {
        return serializeParameters(getParameter(pathParamClass), parameters);
    }

    /**
     * Generate a serialized URL parameter string from a map of link parameters.
     */
    public String serializeParameters(String pathParam, Map<String, List<Object>> parameters) {
        // Values of the path parameter are joined with '/' and come first; every other parameter
        // goes into a query that starts with '?'. Example: pathParam "e" and {e:[e1,e2], u:[u1]}
        // give "id1/id2?u=uid1". Query order follows the map's own iteration order.
        StringBuilder queryBuilder = new StringBuilder();
        StringBuilder pathBuilder = new StringBuilder();

        // generate links
        if (parameters != null) {
            boolean hasPathParam = !TextUtils.isEmpty(pathParam);

            for (Map.Entry<String, List<Object>> entry : parameters.entrySet()) {
                String parameter = entry.getKey();

                if (!TextUtils.isEmpty(parameter)) {
                    boolean isPathParam = hasPathParam && pathParam.equals(parameter);

                    if (!isPathParam) {
                        // The name and '=' are written before any value is read, so a parameter
                        // whose values are all null or fail still appears as "name=".
                        queryBuilder.append((queryBuilder.length() > 0 ? "&" : "?") + parameter + "=");
                    }

                    String valueField = parameterValueFieldMap.get(parameter);

                    final ArrayList<String> valueStrings = new ArrayList<>();
                    if (entry.getValue() != null) {
                        for (Object obj : entry.getValue()) {
                            if (obj != null) {
                                try {
                                    // With no value field, each non-null object adds an empty
                                    // string. Two objects therefore produce "flag=," and
                                    // deserializeParameters turns that back into two objects,
                                    // because it splits with a -1 limit.
                                    if (!TextUtils.isEmpty(valueField)) {
                                        Object propertyVal = ReflectionUtil.getProperty(obj, valueField);
                                        if (propertyVal != null) {
                                            valueStrings.add(propertyVal.toString());
                                        }
                                    } else {
                                        // generate query string with blank value for type
                                        valueStrings.add("");
                                    }
                                } catch (Exception e) {
                                    // A failed property read logs and skips only that value; the
                                    // other values of the parameter are still written.
                                    Log.e(getClass().getSimpleName(), "Could not get value field: " + valueField);
                                }
                            }
                        }
                    }

                    if (isPathParam) {
                        pathBuilder.append(StringUtils.join(valueStrings, '/'));
                    } else {
                        queryBuilder.append(StringUtils.join(valueStrings, ','));
                    }
                }
            }
        }

        return pathBuilder.toString() + queryBuilder.toString();
    }

    public String serializeParameters(Object... params) {
        return serializeParameters(null, params);
    }

    /**
     * Only objects whose exact runtime class is registered are kept, since getParameter looks up
     * obj.getClass(); a subclass of a registered class is dropped. The builder's parameter map is
     * then serialized with the given path parameter class.
     */
    public String serializeParameters(Class<?> pathParamCls, Object... params) {
        String s = "";
        if (params != null) {
            // add parameters to the builder
            PageLinkData.Builder builder = PageLinkData.Builder.create();
            if (params != null) {
                for (Object obj : params) {
                    if (obj != null) {
                        String parameter = getParameter(obj.getClass());
                        if (parameter != null) {
                            builder.addParameterValue(parameter, obj);
                        }
                    }
                }
            }

            PageLinkData pageLinkData = builder.build();

            s = serializeParameters(pathParamCls, pageLinkData.getParameters());
        }
        return s;
    }

    /**
     * Rebuilds one parameter object: the class needs an accessible no-argument constructor for
     * newInstance. If setting the value field fails, the object is still returned with that field
     * left as constructed. Only a failure to instantiate returns null, which callers drop.
     */
    protected Object createParameterObject(Class<?> cls, String valueField, String value) {
        Object o = null;

        if (cls != null) {

            // Logs every call at error level, including the raw value.
            Log.e(getClass().getSimpleName(), "createParameterObject valueField=" + valueField + "   value=" + value);

            try {
                o = cls.newInstance();

                if (!TextUtils.isEmpty(valueField)) {
                    try {
                        ReflectionUtil.setProperty(o, valueField, value);
                    } catch (Exception e) {
                        Log.e(getClass().getSimpleName(), "Could not set value field: " + valueField);
                    }
                }
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Could not create parameter object for class: " + cls);
                o = null;
            }
        }

        return o;
    }

    /**
     * Exact-class lookup against the scan results; an unregistered class gives null.
     */
    protected String getParameter(Class<?> cls) {
        return classParameterMap.get(cls);
    }

    public Intent createIntent(Context context, Action action, Object... params) {
        return createIntent(context, action, 0, params);
    }

    /**
     * Returns null when context or action is null or no activity is registered for the action. The
     * action type 0 matches the value parseIntent assigns to actions found in actionClassMap, and
     * an initialPageRes of 0 matches its default when the extra is missing.
     */
    public Intent createIntent(Context context, Action action, int initialPageRes, Object... params) {
        Intent intent = null;

        if (context != null && action != null) {
            Class<? extends Activity> activityClass;

            if ((activityClass = actionClassMap.get(action)) != null) {

                // create intent
                intent = new Intent(context, activityClass);

                // add data
                PageLinkData.Builder builder = PageLinkData.Builder.create()
                        .setAction(action)
                        .setActionType(0)
                        .setInitialPageRes(initialPageRes);

                // add parameters to the builder
                if (params != null) {
                    // Null objects and objects whose class has no registered parameter name are
                    // skipped.
                    for (Object obj : params) {
                        if (obj != null) {
                            String parameter = getParameter(obj.getClass());
                            if (parameter != null) {
                                builder.addParameterValue(parameter, obj);
                            }
                        }
                    }
                }

                PageLinkData pageLinkData = builder.build();

                intent.putExtra(INTENT_EXTRA_ACTION, pageLinkData.getAction().linkValue);
                intent.putExtra(INTENT_EXTRA_INITIAL_PAGE, pageLinkData.getInitialPageRes());
                // parseIntent casts this extra back to a Map of parameter name to object list.
                intent.putExtra(INTENT_EXTRA_PARAMETERS, pageLinkData.getParameters());
            }
        }

        return intent;
    }

    public String createTimelineWebLink(User user, Object... params) {
        // The user only decides whether a link is made; its username does not go into the string.
        // Elicitation values become the path after "u/", and the other parameters become the
        // query.
        return user != null && !TextUtils.isEmpty(user.getUsername()) ? WEB_LINK_HOST + "u/" + serializeParameters(Elicitation.class, params) : null;
    }

    public Intent createIntent(Context context, Action action, Iterable<Object> params) {
        return createIntent(context, action, 0, params);
    }

    /**
     * Same steps as the varargs overload, but it takes any Iterable of parameter objects.
     */
    public Intent createIntent(Context context, Action action, int initialPageRes, Iterable<Object> params) {
        Intent intent = null;

        if (context != null && action != null) {
            Class<? extends Activity> activityClass;

            if ((activityClass = actionClassMap.get(action)) != null) {

                // create intent
                intent = new Intent(context, activityClass);

                // add data
                PageLinkData.Builder builder = PageLinkData.Builder.create()
                        .setAction(action)
                        .setActionType(0)
                        .setInitialPageRes(initialPageRes);

                // add parameters to the builder
                if (params != null) {
                    for (Object obj : params) {
                        if (obj != null) {
                            String parameter = getParameter(obj.getClass());
                            if (parameter != null) {
                                builder.addParameterValue(parameter, obj);
                            }
                        }
                    }
                }

                PageLinkData pageLinkData = builder.build();

                intent.putExtra(INTENT_EXTRA_ACTION, pageLinkData.getAction().linkValue);
                intent.putExtra(INTENT_EXTRA_INITIAL_PAGE, pageLinkData.getInitialPageRes());
                intent.putExtra(INTENT_EXTRA_PARAMETERS, pageLinkData.getParameters());
            }
        }

        return intent;
    }

    public Intent createIntent(Context context, Action action, Map<String, List<Object>> params) {
        return createIntent(context, action, null, params);
    }

    /**
     * Unlike the other overloads, this one sets no initial page or action type and adds a referrer
     * extra. The map is attached only if its runtime class is Serializable, as HashMap is;
     * otherwise parseIntent finds no map and falls back to the serialized string extra.
     */
    public Intent createIntent(Context context, Action action, String referrer, Map<String, List<Object>> params) {
        Intent intent = null;

        if (context != null && action != null) {
            Class<? extends Activity> activityClass;

            if ((activityClass = actionClassMap.get(action)) != null) {

                // create intent
                intent = new Intent(context, activityClass);
                intent.putExtra(INTENT_EXTRA_ACTION, action.linkValue);
                intent.putExtra(INTENT_EXTRA_REFERRER, referrer);

                if(params instanceof Serializable) {
                    intent.putExtra(INTENT_EXTRA_PARAMETERS, (Serializable) params);
                }
            }
        }

        return intent;
    }


    /**
     * Create an intent from an interaction.
     *
     * @return an intent that may be parsed by <code>parseIntent()</code>
     * @see #parseIntent(Intent)
     */
    public Intent createNotificationIntent(Context context, Interaction interaction) {
        // The intent targets the app's launch activity, not the mapped activity, so the receiver
        // must route it with parseIntent. Action type 1 marks it as coming from an interaction.
        // The target supplies the parameters: a ParameterObjectProvider gives its own objects, and
        // any other target is used as the single parameter.
        Intent intent = null;

        if (context != null) {
            Action action = getActionForInteraction(interaction);
            if (action != null) {
                PackageManager pm = context.getPackageManager();
                intent = pm.getLaunchIntentForPackage(context.getPackageName());

                // add data
                PageLinkData.Builder builder = PageLinkData.Builder.create()
                        .setAction(action)
                        .setActionType(1)
                        .setInteraction(interaction);

                Object target = getTargetForInteraction(interaction);

                if (target != null) {

                    // get parameter objects (if target is parameter object provider)
                    Object[] parameterObjects = target instanceof ParameterObjectProvider ? ((ParameterObjectProvider) target).getParameterObjects() : new Object[]{target};

                    // add parameters to the builder
                    if (parameterObjects != null) {
                        for (Object obj : parameterObjects) {
                            if (obj != null) {
                                String parameter = getParameter(obj.getClass());
                                if (parameter != null) {
                                    builder.addParameterValue(parameter, obj);
                                }
                            }
                        }
                    }
                }

                PageLinkData pageLinkData = builder.build();

                intent.putExtra(INTENT_EXTRA_ACTION, pageLinkData.getAction().linkValue);
                intent.putExtra(INTENT_EXTRA_PARAMETERS, pageLinkData.getParameters());
                // The interaction goes in whole, so parseIntent can return it through
                // PageLinkData.
                intent.putExtra(INTENT_EXTRA_INTERACTION, pageLinkData.getInteraction());
            }
        }

        return intent;
    }

    /**
     * For a given interaction, get the page link action
     */
    public Action getActionForInteraction(Interaction interaction) {
        // The interaction's type string must equal an Interaction.Type constant name exactly. An
        // unknown type, an unmapped type, or an activity whose annotation lists no actions all
        // give null.
        Action action = null;
        Interaction.Type type;

        if (interaction != null && interaction.getType() != null && (type = parseInteractionType(interaction.getType())) != null) {
            Class<? extends Activity> actionClass = interactionClassMap.get(type);

            if (actionClass != null) {
                PageLinkable pageLinkable = actionClass.getAnnotation(PageLinkable.class);
                if (pageLinkable != null && pageLinkable.actions().length > 0) {
                    action = pageLinkable.actions()[0];
                }
            }
        }

        return action;
    }

    /**
     * For a given interaction, get the page link target object
     */
    public Object getTargetForInteraction(Interaction interaction) {
        // The checks run in order: a type that targets the sender returns the sender; a reaction
        // whose elicitation is a Message returns that message; any other ObjectInteraction returns
        // its target. Anything else gives null.
        Object obj = null;
        Interaction.Type type;

        if (interaction != null && interaction.getType() != null && (type = parseInteractionType(interaction.getType())) != null) {

            if (type.isTargetSender()) {
                obj = interaction.getSender();
            } else if (interaction instanceof ReactionInteraction && ((Reaction) ((ReactionInteraction) interaction).getTarget()).elicitation.get() instanceof Message) {
                obj = ((Reaction) ((ReactionInteraction) interaction).getTarget()).elicitation.get();
            } else if (interaction instanceof ObjectInteraction) {
                obj = ((ObjectInteraction) interaction).getTarget();
            }
        }

        return obj;
    }

    /**
     * valueOf throws for names with no matching constant, and that case becomes null so callers
     * treat it as no match. Callers check for a null string first, because valueOf does not accept
     * null.
     */
    private static Interaction.Type parseInteractionType(String type) {
        try {
            return Interaction.Type.valueOf(type);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Same map the createIntent variants use to choose the target activity.
     */
    public Class<? extends Activity> getClassForAction(Action action) {
        return actionClassMap.get(action);
    }

    public Action getDefaultActionForClass(Class<? extends Activity> cls) {
        return defaultClassActionMap.get(cls);
    }

    /**
     * Generate a <code>PageLinkData</code> object from an intent.
     */
    public PageLinkData parseIntent(Intent intent) {
        // Two sources are read. A URI with the "dumbstruck" scheme gives the referrer from its
        // authority, the action link from its last path segment and parameters from its query.
        // Anything else is read from the extras. Without a recognised action link, the result is
        // null.
        String link;
        String referrer = null;
        int initialPageRes = 0;
        Interaction interaction = null;
        Map<String, List<Object>> parameters = null;

        if (intent != null) {

            Uri uri;
            // On the URI route the initial page stays 0 and the interaction stays null. Only the
            // query is deserialized, so path segments before the last one are not read as
            // parameters.
            if ((uri = intent.getData()) != null && uri.getScheme().equals("dumbstruck")) {
                // get info from URL
                referrer = uri.getAuthority();
                link = uri.getLastPathSegment();
                parameters = deserializeParameters(uri.getQuery());

            } else {
                // get info from intent parameters
                link = intent.getStringExtra(INTENT_EXTRA_ACTION);
                referrer = intent.getStringExtra(INTENT_EXTRA_REFERRER);
                initialPageRes = intent.getIntExtra(INTENT_EXTRA_INITIAL_PAGE, 0);
                interaction = (Interaction) intent.getSerializableExtra(INTENT_EXTRA_INTERACTION);
                parameters = (Map<String, List<Object>>) intent.getSerializableExtra(INTENT_EXTRA_PARAMETERS);

                // The serialized string extra is a fallback, used only when no parameter map was
                // attached.
                if (parameters == null) {
                    parameters = deserializeParameters(intent.getStringExtra(INTENT_EXTRA_SERIALIZED_PARAMETERS));
                }
            }

            Action action = Action.valueFromLink(link);

            if (action != null) {
                // A link whose action does not allow anonymous use gets a separate anonymous
                // action, looked up from the same link string.
                Action anonymousAction = action.isAnonymousAllowed ? action : Action.anonymousValueFromLink(link);

                return PageLinkData.Builder.create()
                        .setAction(action)
                        .setAnonymousAction(anonymousAction)
                        .setReferrer(referrer)
                        .setActionType(actionClassMap.keySet().contains(action) ? 0 : interactionClassMap.keySet().contains(action) ? 1 : -1)
                        .setInitialPageRes(initialPageRes)
                        .setInteraction(interaction)
                        .addParameterValues(parameters)
                        .build();
            }
        }

        return null;
    }
}

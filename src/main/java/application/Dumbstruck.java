/*
 * Acts as the process-wide application object. onCreate builds every service singleton, the cache
 * stores and the persisted push-token state into static fields, and static accessors hand them to
 * the rest of the app. Session flow runs through init, which awaits login and then initializes the
 * Me model once, while logout and clearSessionData tear that state down. Static helpers wrap
 * AppServer list and range calls in Task continuations that merge server results with local
 * priority or pending items and fill the models' lists. setCurrentActivity and
 * unsetCurrentActivity track the foreground activity and derive app-opened and app-closed events
 * with a one-second grace delay; Context() and runOnHandler rely on that shared state.
 */
package application;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Toast;

import cache.CacheStoreManager;
import cache.DefaultCacheStoreManager;
import cache.FileDownloadCacheStore;
import cache.ImageDownloadCacheStore;
import cache.MiniImageCache;

import com.crashlytics.android.Crashlytics;
import com.evdevo.dumbstruck.InputActivity;
import com.evdevo.dumbstruck.R;
import com.evdevo.dumbstruck.SplashActivity;
import com.evdevo.dumbstruck.StartActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.models.Tweet;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import list.DumbstruckList;

import model.appserver.AuthOption;
import model.appserver.Authentication;
import model.appserver.Credentials;
import model.appserver.IdListPayloadResponse;
import model.appserver.IdentifiedObject;
import model.appserver.ListPayloadResponse;
import model.appevent.AppEventUser;
import model.dumbstruck.Elicitation;
import model.dumbstruck.IdCategoryList;
import model.dumbstruck.Interaction;
import model.dumbstruck.Me;
import model.dumbstruck.Message;
import model.dumbstruck.Reaction;
import model.dumbstruck.User;

import navigation.NavigationRequest;

import service.Alert;
import service.AppEventTracking;
import service.AppServer;
import service.Contacts;
import service.CustomInputManager;
import service.Facebook;
import service.GoogleUploader;
import service.Menu;
import service.MixpanelEventTracking;
import service.Navigation;
import service.PageLink;
import service.Permissions;
import service.ProfileManager;
import service.ToolTipManager;
import service.TwitterService;
import service.Uploader;

import threading.Async;
import threading.Task;
import threading.TaskFunctionContinuation;

import util.DisplayUtil;
import util.Size;

public class Dumbstruck extends MultiDexApplication {
    private static final String TAG = "Dumbstruck";

    public static final String EXTRA_CRASH_FLAG = "com.evdevo.dumbstruck.CrashFlag";

    /**
     * Sender id passed to InstanceID.getToken in updateGcmId.
     */
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Set in onCreate or createForEditMode and read by the resource helpers and Context(); null
     * before either runs.
     */
    public static Dumbstruck current;
    /**
     * Mirrors the persisted "gcmIdSent" preference. updateGcmId and clearSessionData set it to
     * false, and updateGcmId re-stores the token whenever it is false.
     */
    public static boolean gcmIdSent;

    /**
     * The foreground activity as reported by setCurrentActivity and unsetCurrentActivity; null
     * between activities, which is the state the delayed app-closed checks look for.
     */
    public static Activity currentActivity;
    /**
     * Bound to the main looper in onCreate; runOnHandler runs work inline while it is still null.
     */
    public static Handler handler;

    /**
     * Core and maximum sizes are both 8 and the queue is an unbounded deque, so at most 8 threads
     * run and further tasks wait in the queue; the 500 ms keep-alive applies only to threads above
     * the core size, which this setup never creates.
     */
    public static final ThreadPoolExecutor workerExecutor = new ThreadPoolExecutor(8, 8, 500, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>());

    private static AppServer appServer;
    private static Credentials credentials;
    private static CacheStoreManager fileCache;
    private static Uploader uploader;
    private static Contacts contacts;
    public static String deviceId;
    public static String gcmId;
    private static SharedPreferences preferences;
    private static Permissions permissions;
    private static Facebook facebook;
    private static TwitterService twitter;
    private static PageLink pageLink;
    private static ProfileManager profile;
    private static CustomInputManager input;
    private static Alert alert;
    private static Menu menu;
    private static AppEventTracking eventTracking;
    private static ToolTipManager toolTip;
    private static Navigation navigation;
    /**
     * True between an onAppOpened and the matching onAppClosed, so neither event fires twice in a
     * row.
     */
    private static boolean isOpened;
    /**
     * Set by login on a valid auth and cleared by logout; isLoggedIn() also consults the server's
     * current auth, so this flag alone is not the whole answer.
     */
    private static boolean isLoggedIn;

    private static Me me;

    /**
     * Absolute path of the "pending_reactions" folder under the cache dir, created in onCreate.
     */
    public static String pendingReactionPath;


    @Override
    public void onCreate() {
        super.onCreate();

        // The new handler is given the previous default handler, and it is installed for plain
        // threads and for Task before any SDK or service below is built, so exceptions during
        // setup already reach it.
        DumbstruckExceptionHandler exceptionHandler = new DumbstruckExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
        Task.setDefaultUncaughtExceptionHandler(exceptionHandler);

        TwitterAuthConfig authConfig =  new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        // Starts the Twitter kit and Crashlytics; login and clearSessionData later set and clear
        // the Crashlytics user identity.
        Fabric.with(this, new Twitter(authConfig), new Crashlytics());

        ViewConfiguration.get(this);

        // current must be assigned before the pending-reactions folder is built, since that line
        // reads current.getCacheDir().
        current = this;
        handler = new Handler(Looper.getMainLooper());

        // The platform's Settings.Secure ANDROID_ID for this device.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        preferences = getSharedPreferences("DumbstruckSharedPreferences", Context.MODE_PRIVATE);
        File pendingReactionsPath = new File(current.getCacheDir(), "pending_reactions");
        // mkdirs has no effect when the folder already exists, so repeated launches keep its
        // contents.
        pendingReactionsPath.mkdirs();
        pendingReactionPath = pendingReactionsPath.getAbsolutePath();
        permissions = new Permissions();
        appServer = new AppServer();
        credentials = Credentials.load();
        uploader = new GoogleUploader();
        contacts= new Contacts(this);
        facebook = new Facebook();
        twitter = new TwitterService();
        pageLink = new PageLink();
        profile = new ProfileManager();
        input = new CustomInputManager();
        alert = new Alert();
        menu = new Menu();
        eventTracking = new MixpanelEventTracking();
        toolTip = new ToolTipManager();
        navigation = new Navigation();
        me = new Me();

        // The stored token and sent flag are restored first so updateGcmId can compare a freshly
        // fetched token against them; the refresh only runs when Play services report SUCCESS.
        gcmId = preferences.getString("gcmId", null);
        gcmIdSent = preferences.getBoolean("gcmIdSent", false);
        if(checkPlayServices())
            updateGcmId();

        configureCacheStores();
    }

    /**
     * Registers eight named stores with a new DefaultCacheStoreManager that FileCache() later
     * returns. Image stores cover content images, annotations and thumbs, reaction thumbs, and
     * profile images and thumbs; plain file stores cover content and reaction videos. Each
     * thumbnail store also gets a MiniImageCache.Config whose size is converted from dp to pixels,
     * so it varies with screen density.
     */
    private void configureCacheStores() {
        fileCache = new DefaultCacheStoreManager();

        // Candidate sizes shared by the content and reaction image stores; profile thumbs use
        // their own list of three sizes.
        Size[] possibleDumbstruckSizes = new Size[]{new Size(360, 320), new Size(432, 384), new Size(640, 568), new Size(540, 480), new Size(400, 355)};
        Size[] possibleProfileThumbSizes = new Size[]{new Size(240, 240), new Size(225, 200), new Size(200, 200)};
        Size reactionMiniThumbSize = new Size(DisplayUtil.dpToPx(96), DisplayUtil.dpToPx(86));
        Size cellMiniThumbSize = new Size(DisplayUtil.dpToPx(33), DisplayUtil.dpToPx(33));

        fileCache.registerCacheStore(new ImageDownloadCacheStore(this, "content_images", 200, possibleDumbstruckSizes));
        fileCache.registerCacheStore(new ImageDownloadCacheStore(this, "content_annotations", 200, possibleDumbstruckSizes));
        fileCache.registerCacheStore(new ImageDownloadCacheStore(this, "content_thumbs", 200, new MiniImageCache.Config(cellMiniThumbSize, 10, 20), possibleDumbstruckSizes));
        fileCache.registerCacheStore(new FileDownloadCacheStore("content_videos", 200));

        fileCache.registerCacheStore(new ImageDownloadCacheStore(this, "reaction_thumbs", 1000, new MiniImageCache.Config(reactionMiniThumbSize, 10, 20), possibleDumbstruckSizes));
        fileCache.registerCacheStore(new FileDownloadCacheStore("reaction_videos", 200));

        // profile_images passes a number, 400 * 1024 = 409600, in place of a size list.
        fileCache.registerCacheStore(new ImageDownloadCacheStore(this, "profile_images", 200, 400 * 1024));
        fileCache.registerCacheStore(new ImageDownloadCacheStore(this, "profile_thumbs", 1000, new MiniImageCache.Config(cellMiniThumbSize, 10, 20), possibleProfileThumbSizes));
    }

    /**
     * Returns true only when GoogleApiAvailability reports ConnectionResult.SUCCESS; any other
     * result code gives false, and onCreate then skips the token refresh.
     */
    public boolean checkPlayServices() {
        int resCode = 0;
        GoogleApiAvailability gms = GoogleApiAvailability.getInstance();
        resCode = gms.isGooglePlayServicesAvailable(this);
        return resCode == ConnectionResult.SUCCESS;
    }

    /**
     * Posts to the main thread when called from another thread. Runs inline when already on the
     * main thread or when handler is null, as before onCreate, so the runnable is never dropped.
     */
    public static void runOnHandler(Runnable runnable){
        if (handler != null && Thread.currentThread() != handler.getLooper().getThread())
            handler.post(runnable);
        else
            runnable.run();
    }

    /**
     * Adds FLAG_KEEP_SCREEN_ON on the main thread to whichever activity is current when the
     * runnable runs; does nothing when none is set, and the flag stays with that activity's
     * window.
     */
    public static void stayAwake(){
        runOnHandler(() -> {
            Activity current = Dumbstruck.CurrentActivity();
            if(current != null) current.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        });
    }

    /**
     * Counterpart of stayAwake; clears the flag only on the activity that is current when the
     * runnable runs.
     */
    public static void allowSleep(){
        runOnHandler(() -> {
            Activity current = Dumbstruck.CurrentActivity();
            if(current != null) current.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        });
    }

    /**
     * Set by init when contacts should be matched but the current activity is null or a splash,
     * start or input screen; setCurrentActivity consumes it once when any other activity appears.
     */
    private static boolean matchContactsOnActivitySet;
    /**
     * Chains after login. Only with a valid Authentication and a Me that is not yet initialized
     * does it await me.init(), run or defer contact matching, and track the login with the current
     * gcmId. Later calls therefore only repeat the login request. The continuation always returns
     * null, and an invalid auth leaves Me untouched.
     */
    public static Task<Void> init(){
        return login().continueWith(auth -> {
            if (Authentication.isValid(auth)) {
                if (me != null && !me.isInitialized()) { //Ensure that it's not already initialized
                    // Awaited inside the continuation so contact matching and login tracking see a
                    // fully initialized Me.
                    Async.await(me.init());

                    if(currentActivity == null || currentActivity instanceof SplashActivity || currentActivity instanceof StartActivity || currentActivity instanceof InputActivity) //delay contact matching until an activity other than SplashActivity, StartActivity or InputActivity is set
                        matchContactsOnActivitySet = true;
                    else
                       contacts.matchContacts();

                    EventTracking().trackLogin(AppEventUser.fromDumbstruckProfile(me, auth.getType()), gcmId);
                }
            }
            return null;
        });
    }

    /**
     * Initializes Me for an anonymous session without any server request.
     */
    public static void initAnonymous(){
        me.initAnonymous();
    }

    /**
     * Requests auth with AuthOption.REQUIRED. On a valid result it marks the session logged in,
     * stores the user in Me, and tags crash reports with the user's id and username. The auth is
     * passed through unchanged so init can inspect it.
     */
    public static Task<Authentication> login(){
        return AppServer().getAuth(AuthOption.REQUIRED).continueWith(auth -> {
            if (Authentication.isValid(auth)) {
                isLoggedIn = true;
                me.user.set(auth.getUser());

                Crashlytics.setUserIdentifier("" + auth.getUser().getId());
                Crashlytics.setUserName(auth.getUser().getUsername());
            }
            // Runs whether or not auth was valid, so an existing Me user is flagged as loaded even
            // when login fails.
            if (me.user.get() != null) me.user.get().setLoaded(true);
            return auth;
        });
    }

    /**
     * Local session state is cleared and navigation goes to START_ROOT even when the server logout
     * returns a negative code; that failure is only logged. The continuation runs on the main
     * thread, so the navigation is issued from there.
     */
    public static void logout(){
        AppServer().logout().continueOnMainTread(resp -> {
            if(resp.getCode() < 0) Log.w(TAG, "Failed to logout from the app server   resp code=" + resp.getCode() + "   message=" + resp.getMessage());

            isLoggedIn = false;

            clearSessionData();
            Navigation().navigate()
                .setNavigationRequest(NavigationRequest.START_ROOT)
                .go();
        });
    }

    /**
     * Resets Me, drops the server auth and stored credentials, disconnects the Twitter and
     * Facebook services and clears the crash-report identity. gcmIdSent is reset in preferences
     * and in memory, so the next updateGcmId re-stores the token and reports it again.
     */
    public static void clearSessionData(){
        me.reset();
        AppServer().invalidateAuth();
        Credentials().clear();

        Preferences().edit()
            .putBoolean("gcmIdSent", false)
            .apply();
        gcmIdSent = false;

        Twitter().disconnect();
        Facebook().disconnect();

        Crashlytics.setUserIdentifier(null);
        Crashlytics.setUserName(null);

        User.resetTempProfilePic();

        EventTracking().trackLogout(null);
    }

    /**
     * A valid auth held by AppServer counts as logged in even when login has not set the flag in
     * this process.
     */
    public static boolean isLoggedIn() {
        return isLoggedIn || Authentication.isValid(AppServer().getCurrentAuth());
    }

    /**
     * Wrapped in a Task by Async.wrap. It fetches the token for GCM_SENDER_ID, and only when the
     * token differs from the stored one or has not been sent does it persist the token and reset
     * gcmIdSent to false. If Me is already initialized, the change is pushed through
     * me.updateIdChanges and tracked; otherwise init reports gcmId at login. Exceptions are logged
     * and the task still completes with null.
     */
    public static Task<Void> updateGcmId(){
        return Async.wrap( () -> {
            InstanceID instanceID = InstanceID.getInstance(current);
            try{
                String newGcmId = instanceID.getToken(GCM_SENDER_ID, "GCM", null);
                if(!newGcmId.equals(gcmId) || !gcmIdSent){
                    Log.d(TAG, "onNewGcmId: " + newGcmId);
                    Dumbstruck.Preferences().edit()
                        .putString("gcmId", newGcmId)
                        .putBoolean("gcmIdSent", false)
                        .apply();
                    gcmId = newGcmId;
                    gcmIdSent = false;

                    if(me.isInitialized()) {
                        me.updateIdChanges();
                        Dumbstruck.EventTracking().trackGcmId(newGcmId);
                    }
                }
            }catch(Exception e){
                Log.e(TAG, "Exception getting new gcm ID.", e);
            }
            return null;
        });
    }

    /**
     * Signed-in users get the "feed" list for their user; a null or ANONYMOUS user gets the
     * "featured" list with auth not required. The shared continuation moves priority elicitations
     * to the front after removing equal server items, and it replaces the contents of
     * outCategories, if given, with the categorized objects. It resolves to null when the payload
     * is null or processing throws.
     */
    public static Task<ArrayList<Elicitation>> getFeed(List<Elicitation> priorityElicitations, ArrayList<IdCategoryList<Elicitation>> outCategories) {
        TaskFunctionContinuation<ArrayList<Elicitation>, IdListPayloadResponse<Elicitation>> feedContinuation = resp -> {
            try {
                if (resp.getPayload() != null) {
                    ArrayList<Elicitation> elicitations = resp.getPayload().getObjects();

                    if (priorityElicitations != null && priorityElicitations.size() > 0) {
                        synchronized (priorityElicitations) {
                            // Example: the server returns [A, B, C] and the priority list is [C,
                            // D]. removeAll leaves [A, B], then addAll(0, ...) gives [C, D, A, B],
                            // so C appears once.
                            elicitations.removeAll(priorityElicitations); //remove the dupes
                            elicitations.addAll(0, priorityElicitations); //add them to the top
                        }
                    }

                    if(outCategories != null) {
                        // Locks the caller's list so code synchronizing on the same list never
                        // sees it half-cleared.
                        synchronized (outCategories) {
                            outCategories.clear();
                            // Clearing before this null check means a response without categories
                            // leaves outCategories empty.
                            if(resp.getPayload().getCategorizedObjects() != null)
                                outCategories.addAll(resp.getPayload().getCategorizedObjects());
                        }
                    }

                    return elicitations;
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception while processing feed response.", e);
            }
            return null;
        };

        User meUser = me.user.get();
        return meUser != null && !meUser.equals(User.ANONYMOUS)
                ? AppServer().list(Elicitation.class, me.user.get(), "feed").continueWith(feedContinuation)
                : AppServer().list(Elicitation.class, AuthOption.NOT_REQUIRED, "featured").continueWith(feedContinuation);
    }

    /**
     * Asks AppServer.getRange for count of the given elicitations. For each returned elicitation
     * it fetches the reactions and loads the first firstPageSize of them, and it awaits all those
     * loads before completing. A negative code or a null or empty payload skips the reaction step
     * and resolves to null.
     */
    public static Task<Void> loadElicitationPage(ArrayList<Elicitation> elicitations, int count, int firstPageSize){
        return AppServer().getRange(elicitations, Elicitation.class, count).continueWith((resp) -> {
            if (resp.getCode() >= 0 && resp.getPayload() != null && resp.getPayload().size() > 0) {
                ArrayList<Task<?>> reactionLoads = new ArrayList<>();
                for (Elicitation e : resp.getPayload())
                    reactionLoads.add(getElicitationReactions(e).continueWith((reactions) -> {
                        // Elicitations without reactions contribute a null result to whenAll
                        // instead of a range request.
                        return reactions != null && reactions.size() > 0 ? loadReactionPage(reactions, firstPageSize) : null;
                    }));
                return Async.await(Async.whenAll(reactionLoads));
            }
            return null;
        });
    }

    public static Task<ArrayList<Reaction>> getElicitationReactions(Elicitation elicitation){
        return getElicitationReactions(elicitation, null, false);
    }

    /**
     * Rebuilds the elicitation's own reaction list in this order: priority reactions the server
     * also returned, then Me's pending local reactions, then the remaining server reactions; it
     * then calls requestLoadPage. With removePriorityOnSetMatches, the matched items are also
     * removed from the caller's priority list. It returns that list, or null when the payload is
     * null, in which case the old contents remain because clear runs only after the check.
     */
    public static Task<ArrayList<Reaction>> getElicitationReactions(Elicitation elicitation, List<Reaction> priorityReactions, boolean removePriorityOnSetMatches) {
        return AppServer().list(Reaction.class, AuthOption.PREFERRED, elicitation, Elicitation.class)
                .continueWith((resp) -> {
                    if (resp.getPayload() != null) {
                        ArrayList<Reaction> reactions = resp.getPayload().getObjects();

                        elicitation.getReactions().clear();

                        if(priorityReactions != null) {
                            synchronized (priorityReactions) {
                                ArrayList<Reaction> priorityReactionMatches = new ArrayList<>();
                                for(Reaction r : priorityReactions)
                                    if(reactions.contains(r))
                                        priorityReactionMatches.add(r);

                                // Example: the server returns [R1, R2, R3] and the priority list
                                // is [R3, R9]. The matches are [R3], the server list becomes [R1,
                                // R2], and the final list starts with R3; R9 is left out because
                                // the server did not return it.
                                reactions.removeAll(priorityReactionMatches); //remove the dupes
                                elicitation.getReactions().addAll(0, priorityReactionMatches); //add them to the top

                                if(removePriorityOnSetMatches)
                                    priorityReactions.removeAll(priorityReactionMatches);
                            }
                        }

                        //add in pending reactions
                        if(me.hasPendingReactions(elicitation))
                            elicitation.getReactions().addAll(me.getPendingReactions(elicitation));

                        elicitation.getReactions().addAll(reactions);
                        elicitation.getReactions().requestLoadPage();
                        return elicitation.getReactions();
                    }
                    return null;
                });
    }

    /**
     * Resolves to the payload's objects for the "conversation" qualifier, or null on a negative
     * code or null payload.
     */
    public static Task<ArrayList<User>> getUserConversations(User user){
        return AppServer().list(User.class, user, "conversation").continueWith(resp -> {
            if(resp.getCode() >= 0 && resp.getPayload() != null)
                return resp.getPayload().getObjects();
            return null;
        });
    }

    /**
     * Replaces the conversation user's message list with the server result, requests its next page
     * and returns that same list; a negative code or null payload leaves it unchanged and yields
     * null.
     */
    public static Task<ArrayList<Message>> getConversationMessages(User conversationUser){
        return AppServer().list(Message.class, conversationUser).continueWith(resp -> {
            if(resp.getCode() >= 0 && resp.getPayload() != null){
                ArrayList<Message> messages = resp.getPayload().getObjects();
                conversationUser.getMessages().clear();
                conversationUser.getMessages().addAll(messages);
                conversationUser.getMessages().requestLoadPage();
                return conversationUser.getMessages();
            }
            return null;
        });
    }

    /**
     * Shared by the getUser* helpers below, which each pass a model class and qualifiers; for
     * example, getUserLikedReactionElicitations lists Elicitation with "reaction" then "liked".
     * When listToPopulate is given, its contents are replaced and that instance is returned;
     * otherwise the payload's own list is returned. A null payload yields null and leaves
     * listToPopulate untouched.
     */
    public static <T extends IdentifiedObject> Task<ArrayList<T>> getUserList(Class<T> listObjectType, User user, DumbstruckList listToPopulate, String... additionalQualifiers){
        return AppServer().list(listObjectType, user, additionalQualifiers).continueWith((resp) -> {
            if(resp.getPayload() != null) {
                if(listToPopulate != null) {
                    listToPopulate.clear();
                    //noinspection unchecked
                    listToPopulate.addAll(resp.getPayload().getObjects());
                    return listToPopulate;
                }else{
                    return resp.getPayload().getObjects();
                }
            }
            return null;
        });
    }
    /**
     * The one-argument overloads in this group pass null, so they resolve to the payload's list
     * rather than filling a DumbstruckList.
     */
    public static Task<ArrayList<Elicitation>> getUserTimeline(User user){
        return getUserTimeline(user, null);
    }
    public static Task<ArrayList<Elicitation>> getUserTimeline(User user, DumbstruckList listToPopulate){
        return getUserList(Elicitation.class, user, listToPopulate, "timeline");
    }

    public static Task<ArrayList<Reaction>> getUserReactions(User user){
        return getUserReactions(user, null);
    }
    public static Task<ArrayList<Reaction>> getUserReactions(User user, DumbstruckList listToPopulate){
        // No qualifier is passed, so the request lists the user's reactions themselves.
        return getUserList(Reaction.class, user, listToPopulate);
    }

    public static Task<ArrayList<Reaction>> getUserLikedReactions(User user){
        return getUserLikedReactions(user, null);
    }
    public static Task<ArrayList<Reaction>> getUserLikedReactions(User user, DumbstruckList listToPopulate){
        return getUserList(Reaction.class, user, listToPopulate, "liked");
    }

    public static Task<ArrayList<Elicitation>> getUserReactionElicitations(User user){
        return getUserReactionElicitations(user, null);
    }
    public static Task<ArrayList<Elicitation>> getUserReactionElicitations(User user, DumbstruckList listToPopulate){
        return getUserList(Elicitation.class, user, listToPopulate, "reaction");
    }

    public static Task<ArrayList<Elicitation>> getUserLikedReactionElicitations(User user){
        return getUserLikedReactionElicitations(user, null);
    }
    public static Task<ArrayList<Elicitation>> getUserLikedReactionElicitations(User user, DumbstruckList listToPopulate){
        return getUserList(Elicitation.class, user, listToPopulate, "reaction", "liked");
    }

    public static Task<ArrayList<User>> getUserFollowing(User user){
        return getUserFollowing(user, null);
    }
    public static Task<ArrayList<User>> getUserFollowing(User user, DumbstruckList listToPopulate){
        return getUserList(User.class, user, listToPopulate, "following");
    }

    public static Task<ArrayList<User>> getUserFollowers(User user){
        return getUserFollowers(user, null);
    }
    public static Task<ArrayList<User>> getUserFollowers(User user, DumbstruckList listToPopulate){
        return getUserList(User.class, user, listToPopulate, "followers");
    }

    public static Task<ArrayList<User>> getUserMutualFollowers(User user, DumbstruckList listToPopulate){
        return getUserList(User.class, user, listToPopulate, "mutual");
    }

    public static Task<ArrayList<Interaction>> getUserNotifications(User user){
        return getUserNotifications(user, null);
    }
    public static Task<ArrayList<Interaction>> getUserNotifications(User user, DumbstruckList listToPopulate){
        return getUserList(Interaction.class, user, listToPopulate, "notification");
    }

    public static Task<ArrayList<Interaction>> getUserUnreadNotifications(User user){
        return getUserUnreadNotifications(user, null);
    }
    public static Task<ArrayList<Interaction>> getUserUnreadNotifications(User user, DumbstruckList listToPopulate){
        return getUserList(Interaction.class, user, listToPopulate, "notification", "unread");
    }

    public static Task<ArrayList<Message>> getUserUnreadMessages(User user, DumbstruckList listToPopulate){
        return getUserList(Message.class, user, listToPopulate, "unread");
    }

    /**
     * Updates are optimistic: like counts on every cached copy of the elicitation and reaction
     * move by one, clamped at zero, and Me records the new state before the server answers. A
     * reaction with a negative id exists only locally, so no request is sent. On a negative server
     * code the same updates run with the old state. Example: not liked with total 5, liking gives
     * 6; on failure wasLiked=false applies -1, giving 5 again.
     */
    public static Task<Void> toggleLikeReaction(Reaction reaction, Elicitation elicitation){
        boolean wasLiked = me.likes(reaction);
        boolean like = !wasLiked;

        //update
        Me().updateElicitationEverywhere(elicitation, (cacheName, elic) -> elic.setTotalLikes(Math.max(((like ? 1 : -1) + elic.getTotalLikes()), 0)));
        Me().updateReactionEverywhere(reaction, rxn -> rxn.setNumPublicLikes(Math.max(((like ? 1 : -1) + rxn.getNumPublicLikes()), 0)));
        me.setLikes(reaction, elicitation, like);
        return reaction.getId() < 0
            ? Task.run(() -> null) //a reaction without a server id is only liked locally
            : AppServer().like(reaction, like).continueWith(resp -> {
                if(resp.getCode() < 0) {
                    Log.w(TAG, "Problem liking reaction:   code=" + resp.getCode() + "   message=" + resp.getMessage());

                    //revert
                    Me().updateElicitationEverywhere(elicitation, (cacheName, elic) -> elic.setTotalLikes(Math.max(((wasLiked ? 1 : -1) + elic.getTotalLikes()), 0)));
                    Me().updateReactionEverywhere(reaction, rxn -> rxn.setNumPublicLikes(Math.max(((wasLiked ? 1 : -1) + rxn.getNumPublicLikes()), 0)));
                    me.setLikes(reaction, elicitation, wasLiked);
                }
                return null;
            });
    }

    /**
     * A null user resolves at once to null. Otherwise the follow state in Me flips and is tracked
     * before the server call; on a negative code it is set back and the task yields false, else
     * true.
     */
    public static Task<Boolean> toggleFollowingUser(User user){
        if(user == null) return Task.run(() -> null);
        boolean wasFollowing = me.following(user);
        boolean follow = !wasFollowing;
        Dumbstruck.EventTracking().trackEvent(follow ? "FollowUser" : "UnfollowUser");
        me.setFollowing(user, follow);
        return AppServer().follow(user, follow).continueWith(resp -> {
            if(resp.getCode() < 0) {
                Log.w(TAG, "Problem following user:   code=" + resp.getCode() + "   message=" + resp.getMessage());
                me.setFollowing(user, wasFollowing); //revert
                return false;
            }
            return true;
        });
    }

    public static void copyElicitationLinkToClipboard(Elicitation elicitation){
        copyElicitationLinkToClipboard(elicitation, null);
    }
    /**
     * Builds a timeline web link for the elicitation's elicitor, optionally pointing at a
     * reaction; a null link is only logged and no toast is shown.
     */
    public static void copyElicitationLinkToClipboard(Elicitation elicitation, Reaction reaction){
        String url = PageLink().createTimelineWebLink(elicitation.getElicitor(), elicitation, reaction);

        if(url != null)
            copyLinkToClipboard(url);
        else
            Log.e(TAG, "Could not generate timeline link from    elicitation=" + elicitation + "   reaction=" + reaction);
    }
    /**
     * The clipboard write and toast run on the main thread through runOnHandler; success and
     * failure show different strings and icons.
     */
    public static void copyLinkToClipboard(String url){
        Dumbstruck.runOnHandler(() -> {
            if (copyTextToClipboard(Dumbstruck.string(R.string.link_clipboard_label), url))
                Dumbstruck.Alert().showToast(R.string.toast_url_copied_success, Toast.LENGTH_SHORT, R.drawable.share_url_green);
            else
                Dumbstruck.Alert().showToast(R.string.toast_url_copied_failure, Toast.LENGTH_SHORT, android.R.drawable.ic_dialog_alert);
        });
    }
    /**
     * Uses Context(), so the current activity if any, else the application. Any Throwable is
     * logged and reported as false.
     */
    public static boolean copyTextToClipboard(String label, String copyText){
        try {
            ClipboardManager clipboard = (ClipboardManager)Context().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(label, copyText);
            clipboard.setPrimaryClip(clip);
            return true;
        }catch(Throwable e){
            Log.e(TAG, "Could not copy text to clipboard.", e);
        }
        return false;
    }

    public static void tweetElicitationLink(Elicitation elicitation){
        tweetElicitationLink(null, elicitation, null);
    }
    public static void tweetElicitationLink(String message, Elicitation elicitation){
        tweetElicitationLink(message, elicitation, null);
    }
    /**
     * Same link building as copyElicitationLinkToClipboard, then tweetLink; the resulting task is
     * not returned to the caller.
     */
    public static void tweetElicitationLink(String message, Elicitation elicitation, Reaction reaction){
        String url = PageLink().createTimelineWebLink(elicitation.getElicitor(), elicitation, reaction);

        if(url != null)
            tweetLink(message, url);
        else
            Log.e(TAG, "Could not generate timeline link from    elicitation=" + elicitation + "   reaction=" + reaction);
    }
    /**
     * The text is the url alone when message is null or empty; otherwise it is message, a space,
     * then url, so "Wow" gives "Wow " followed by the url. It awaits the Twitter service and shows
     * the success toast only for a non-null Tweet. Exceptions are logged and the task resolves to
     * null.
     */
    public static Task<Void> tweetLink(String message, String url){
        return Async.<Void>wrap(() -> {
            try {
                String text = (TextUtils.isEmpty(message) ? "" : message + " ") + url;

                Tweet tweet = Async.await(Dumbstruck.Twitter().tweet(text));
                if (tweet != null)
                    Dumbstruck.Alert().showToast(R.string.toast_post_shared_twitter_success, Toast.LENGTH_SHORT, R.drawable.share_twitter_blue);
                else
                    Dumbstruck.Alert().showToast(R.string.toast_post_shared_twitter_failure, Toast.LENGTH_SHORT, android.R.drawable.ic_dialog_alert);
            } catch (Exception e) {
                Log.e(TAG, "Exception while tweeting link.", e);
            }

            return null;
        });
    }

    public static void postElicitationLinkToFacebook(Elicitation elicitation){
        postElicitationLinkToFacebook(null, elicitation, null);
    }
    public static void postElicitationLinkToFacebook(String message, Elicitation elicitation){
        postElicitationLinkToFacebook(message, elicitation, null);
    }
    /**
     * Same pattern as tweetElicitationLink, but posting through the Facebook service.
     */
    public static void postElicitationLinkToFacebook(String message, Elicitation elicitation, Reaction reaction){
        String url = PageLink().createTimelineWebLink(elicitation.getElicitor(), elicitation, reaction);

        if(url != null)
            postLinkToFacebook(message, url);
        else
            Log.e(TAG, "Could not generate timeline link from    elicitation=" + elicitation + "   reaction=" + reaction);
    }
    /**
     * message and url go to the Facebook post as separate arguments. A null or false result shows
     * the failure toast; exceptions are logged and the task resolves to null.
     */
    public static Task<Void> postLinkToFacebook(String message, String url){
        return Async.<Void>wrap(() -> {
            try {
                String text = (TextUtils.isEmpty(message) ? "" : message + " ") + url;
                Boolean success = Async.await(Dumbstruck.Facebook().post(message, url, null, null));
                if (success != null && success)
                    Dumbstruck.Alert().showToast(R.string.toast_post_shared_facebook_success, Toast.LENGTH_SHORT, R.drawable.share_fb_blue);
                else
                    Dumbstruck.Alert().showToast(R.string.toast_post_shared_facebook_failure, Toast.LENGTH_SHORT, android.R.drawable.ic_dialog_alert);
            } catch (Exception e) {
                Log.e(TAG, "Exception while posting link to Facebook.", e);
            }
            return null;
        });
    }

    /**
     * Pass-through to AppServer.getRange with Reaction as the type and pageSize as the range size.
     */
    public static Task<ListPayloadResponse<Reaction>> loadReactionPage(ArrayList<Reaction> reactions, int pageSize){
        return AppServer().getRange(reactions, Reaction.class, pageSize);
    }

    /**
     * Utility to automatically return the proper default value for no result id
     */
    public static int color(int fetch){
        // An id of 0 gives 0 here, and null in drawable and string, without any Resources lookup;
        // any other id is resolved through current's resources, so current must already be set.
        return fetch != 0 ? current.getResources().getColor(fetch) : 0;
    }
    public static Drawable drawable(int fetch){
        return fetch != 0 ? current.getResources().getDrawable(fetch) : null;
    }
    public static String string(int fetch){
        return fetch != 0 ? current.getResources().getString(fetch) : null;
    }

    /**
     * Creates an application instance around the given context for edit mode.
     */
    public static void createForEditMode(Context baseContext) throws RuntimeException {
        // Acts only when no application exists yet and a context is supplied; otherwise the call
        // does nothing.
        if(current == null && baseContext != null) {
            Dumbstruck app = new Dumbstruck();
            me = new Me();

            try {
                // This instance is not created by the platform, so reflection writes baseContext
                // into ContextWrapper's mBase field to give it a base context. onCreate never runs
                // here, so only Me and current are set; any reflection failure becomes a
                // RuntimeException.
                Field field = ContextWrapper.class.getDeclaredField("mBase");
                field.setAccessible(true);
                field.set(app, baseContext);
            }catch(Exception e){
                throw new RuntimeException("Could not create application for edit mode.");
            }

            current = app;
        }
    }

    /**
     * The first non-null activity while the app is not opened fires onAppOpened. A change from an
     * activity to null schedules a check one second later that fires onAppClosed only if no
     * activity is set by then and the app is still opened. Any activity other than the splash,
     * start or input screens also runs contact matching once if init deferred it.
     */
    public static void setCurrentActivity(final Activity activity){
        if(currentActivity == null && activity != null && !isOpened){
            isOpened = true;
            onAppOpened(activity);
        }else if(currentActivity != null && activity == null) {
            // This is slightly delayed in order to ensure it's not just a navigation to another activity
            // and it will be canceled out if setCurrentActivity() is called to set a valid activity in the interim
            Activity fromActivity = currentActivity;
            handler.postDelayed(() -> {
                if (currentActivity == null && isOpened) {
                    isOpened = false;
                    onAppClosed(fromActivity);
                }
            } , 1000);
        }

        // Assigned after the open and close checks because they compare against the previous
        // value.
        currentActivity = activity;

        if(activity != null && !(activity instanceof SplashActivity) && !(activity instanceof StartActivity) && !(activity instanceof InputActivity) && matchContactsOnActivitySet) {
            matchContactsOnActivitySet = false;
            contacts.matchContacts();
        }
    }

    /**
     * Nulls the current activity if it is the given one and no permission request is in progress.
     * @param activity - The activity to unset. If it's not set as current, has no effect.
     */
    public static void unsetCurrentActivity(final Activity activity){
        // Skipped while Permissions reports a request in progress, so a permission dialog does not
        // unset the current activity.
        if(currentActivity == activity && !permissions.isRequestingPermissions()) {
            currentActivity = null;

            //If currentActivity is invalidated, delay onAppClosed() by a second, then
            // double-check that current activity hasn't been set again in order to ensure it's not
            // just a transition to a new activity
            if (activity != null) {
                handler.postDelayed(() -> {
                    // Besides requiring that no new activity is set, the old activity must be
                    // finishing or destroyed, so a merely paused activity does not count as a
                    // close.
                    if (Dumbstruck.currentActivity == null && isOpened && (activity.isFinishing() || activity.isDestroyed())) {
                        isOpened = false;
                        onAppClosed(activity);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Returns the manifest label string of the activity, or null when the activity is null, it has
     * no label resource, or the package manager cannot find it.
     */
    public static String getActivityLabel(Activity activity){
        String label = null;
        if(activity != null) {
            try {
                PackageManager pm = activity.getPackageManager();
                ActivityInfo info = pm.getActivityInfo(activity.getComponentName(), 0);
                if (info != null) {
                    if(info.labelRes != 0)
                        label = string(info.labelRes);
                }
            }catch(PackageManager.NameNotFoundException e){}
        }
        return label;

    }

    protected static void onAppOpened(Activity toActivity){
        Dumbstruck.EventTracking().trackEvent("AppOpened", getActivityLabel(toActivity));
    }
    protected static void onAppClosed(Activity fromActivity){
        // The tracker is flushed after the AppClosed event, so that event is part of the flush.
        Dumbstruck.EventTracking().trackEvent("AppClosed", getActivityLabel(fromActivity));
        Dumbstruck.EventTracking().flush();
    }

    public static Dumbstruck Current(){
        return current;
    }
    public static Activity CurrentActivity(){
        return currentActivity;
    }
    public static String CuurentActivityLabel(){
        return getActivityLabel(currentActivity);
    }
    /**
     * Prefers the current activity and falls back to the application object; null if neither is
     * set.
     */
    public static Context Context(){
        return currentActivity != null ? currentActivity : current;
    }
    /**
     * Each accessor from here down returns the instance built in onCreate; before onCreate they
     * return null, and in edit mode only Me() is non-null.
     */
    public static SharedPreferences Preferences(){
        return preferences;
    }
    public static Permissions Permissions() { return permissions; }
    public static AppServer AppServer() {
        return appServer;
    }
    public static Credentials Credentials(){
        return credentials;
    }
    public static CacheStoreManager FileCache() {
        return fileCache;
    }
    public static Uploader Uploader() {
        return uploader;
    }
    public static Contacts Contacts() {
        return contacts;
    }
    public static Facebook Facebook() { return facebook; }
    public static TwitterService Twitter() { return twitter; }
    public static PageLink PageLink() {
        return pageLink;
    }
    public static ProfileManager Profile() {
        return profile;
    }
    public static CustomInputManager Input() {
        return input;
    }
    public static Alert Alert(){ return alert; }
    public static Menu Menu(){
        return menu;
    }
    public static Navigation Navigation(){
        return navigation;
    }
    public static AppEventTracking EventTracking(){
        return eventTracking;
    }
    public static ToolTipManager ToolTip(){ return toolTip; }
    public static Me Me(){ return me; }
}

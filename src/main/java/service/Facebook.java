/*
 * Wraps Facebook SDK login and Graph API calls in asynchronous tasks, with login state read from
 * the SDK's current access token. checkConnected and checkCanPublish derive isConnected and
 * canPublish from that token, and the LoginManager callback and an AccessTokenTracker rerun the
 * check whenever a login ends or the token changes. connect and getPublishPermissions queue a
 * TaskCompletionSource, start a login and block inside Async.wrap until Callbacks completes every
 * queued wait. getMe, getFriends, getPicture and post each await connect first, then issue their
 * request and wait for its result. The constructor initialises the SDK and registers the callback
 * manager, so it must run before any other call.
 */
package service;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import application.Dumbstruck;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.google.common.io.ByteStreams;

import event.Event;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.facebook.GraphUser;

import org.apache.commons.lang3.StringUtils;

import threading.Async;
import threading.Task;
import threading.TaskCompletionSource;

import util.CloseableUtil;

public class Facebook {

    /**
     * Values for the picture query's type parameter; getPicture uses "large" when given null or an
     * empty string.
     */
    public static final String PICTURE_TYPE_SQUARE = "square";
    public static final String PICTURE_TYPE_LARGE = "large";
    public static final String PICTURE_TYPE_NORMAL = "normal";
    public static final String PICTURE_TYPE_SMALL = "small";

    /**
     * Prefix for getPicture's raw HTTP request, which appends the user id, "/picture" and the
     * query string.
     */
    public static final String GRAPH_PATH_BASE = "https://graph.facebook.com/";
    /**
     * Registered with LoginManager in the constructor, so login outcomes routed through it reach
     * Callbacks.
     */
    public final CallbackManager callbackManager;

    /**
     * Fired by setConnected with the new connected value, and only when that value actually
     * changes.
     */
    public static class ConnectedStateChangedEvent extends Event<Facebook, Boolean> {
        @Override
        protected void trigger(Facebook sender, Boolean e) {
            super.trigger(sender, e);
        }
    }

    /**
     * 120000 ms is two minutes, the wait limit passed to every getResult call below.
     */
    private static final int API_CALL_TIMEOUT_MS = 120000;

    /**
     * Pending login waits, guarded by synchronizing on the list itself. Each login outcome
     * completes the live entries and clears the list, so an entry added later waits for the next
     * outcome. Entries whose completion has been collected are skipped.
     */
    private final ArrayList<WeakReference<TaskCompletionSource<Boolean>>> loginCompletions = new ArrayList<>();
    /**
     * Built in the constructor and used to turn Graph JSON into GraphUser objects.
     */
    private ObjectMapper mapper;

    /**
     * Changed only through setConnected, so every change raises connectedStateChangedEventHandler.
     */
    private boolean isConnected;
    private boolean canPublish;

    /**
     * Holding the Callbacks instance here also keeps its AccessTokenTracker referenced for the
     * life of this object.
     */
    private Callbacks callbacks;

    public final ConnectedStateChangedEvent connectedStateChangedEventHandler = new ConnectedStateChangedEvent();

    private class Callbacks
            implements FacebookCallback<LoginResult>
    {
        /**
         * Any token change, such as a logout or refresh, reruns checkConnected; canPublish is not
         * rechecked here.
         */
        public AccessTokenTracker accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                checkConnected();
            }
        };

        @Override
        public void onSuccess(LoginResult loginResult) {
            loginFinished(loginResult, null);
        }

        @Override
        public void onCancel() {
            loginFinished(null, null);
        }

        @Override
        public void onError(FacebookException error) {
            loginFinished(null, error);
        }

        /**
         * All three outcomes end here; result and error only choose the log line. Waiters receive
         * isConnected after the recheck, not whether this login succeeded: a cancelled login while
         * a valid token already exists still completes them with true.
         */
        private void loginFinished(LoginResult result, FacebookException error) {
            if(error != null) {
                Log.e(getClass().getSimpleName(), "Login request errored.", error);
            }
            else if(result != null) {
                Log.d(getClass().getSimpleName(), "Login request successful.");
            }
            else {
                Log.d(getClass().getSimpleName(), "Login request cancelled.");
            }

            // Must run before the waits are completed so that they read the updated state.
            checkConnected();

            // Complete every pending login wait with the new connection state
            synchronized (loginCompletions) {
                for (WeakReference<TaskCompletionSource<Boolean>> ref : loginCompletions) {
                    TaskCompletionSource<Boolean> completion = ref.get();
                    // The hasResult check skips completions that already hold a value, such as one
                    // set to false when launching the login threw.
                    if (completion != null && !completion.hasResult()) {
                        completion.setResult(isConnected);
                    }
                }
                // Clearing under the same lock means each queued wait is completed by exactly one
                // outcome.
                loginCompletions.clear();
            }
        }
    }

    public Facebook() {

        // The SDK has to be initialised before the callback manager and access token calls that
        // follow.
        FacebookSdk.sdkInitialize(Dumbstruck.current);

        callbacks = new Callbacks();

        mapper = new ObjectMapper();
        // Unknown JSON fields are ignored, snake_case keys map to camelCase fields (first_name to
        // firstName), only public fields are read or written, and null fields are left out when
        // writing.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);
        mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss"));
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.PUBLIC_ONLY);

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, callbacks);

        // Sets the initial state from whatever token the SDK already holds, with connected checked
        // first because checkCanPublish depends on it.
        checkConnected();
        checkCanPublish();
    }

    private void checkConnected() {
        // An expired token counts as not connected.
        setConnected(AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired());
    }

    private void checkCanPublish() {
        // Requiring isConnected means an expired token that lists publish_actions still gives
        // false.
        setCanPublish(isConnected && AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"));
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Reads the token without checking expiry, so it can return an id while isConnected is false.
     */
    public String getId() {
        return AccessToken.getCurrentAccessToken() != null ? AccessToken.getCurrentAccessToken().getUserId() : null;
    }

    public String getToken() {
        return AccessToken.getCurrentAccessToken() != null ? AccessToken.getCurrentAccessToken().getToken() : null;
    }

    /**
     * A call with an unchanged value does nothing, so repeated calls fire the event once.
     */
    private void setConnected(boolean connected) {
        if(isConnected != connected) {
            isConnected = connected;
            connectedStateChangedEventHandler.trigger(this, connected);
        }
    }

    public boolean canPublish() { return canPublish; }

    /**
     * Unlike setConnected, a change here raises no event.
     */
    private void setCanPublish(boolean publish) {
        if(canPublish != publish) {
            canPublish = publish;
        }
    }

    /**
     * Resolves to null when there is no current activity, true when already connected, and
     * otherwise the connected state after the login outcome.
     */
    public Task<Boolean> connect() {
        return Async.wrap(() ->
        {
            Activity act = Dumbstruck.currentActivity;
            if (act == null) return null;
            if(isConnected()) return true;
            else {
                final TaskCompletionSource<Boolean> loginCompletion = new TaskCompletionSource<>();
                try {
                    // The wait is queued under the lock before the login is launched, so
                    // loginFinished cannot clear the list before this completion is in it.
                    synchronized (loginCompletions) {
                        loginCompletions.add(new WeakReference<>(loginCompletion));
                        LoginManager.getInstance().logInWithReadPermissions(act, Arrays.asList("public_profile", "user_friends", "email"));
                    }
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName(), "Error during connect.", e);
                    // The entry stays in the list until the next outcome clears it; the hasResult
                    // check there leaves this false in place.
                    loginCompletion.setResult(false);
                }
                // Blocks the wrapped task until loginFinished sets a result, bounded by the
                // two-minute limit, with false as the other argument.
                Boolean login = loginCompletion.getResult(API_CALL_TIMEOUT_MS, false);
                return login;
            }
        });
    }

    /**
     * Resolves to null without a current activity, true when publish rights are already held, and
     * otherwise true only after a publish login that leaves the token with publish_actions.
     */
    public Task<Boolean> getPublishPermissions() {
        return Async.wrap(() ->
        {
            // The result of connect is not read; a failed connect shows up through canPublish,
            // which requires isConnected.
            Async.await(connect());
            Activity act = Dumbstruck.currentActivity;
            if (act == null) return null;
            // Rechecked because the token may have changed since canPublish was last computed.
            checkCanPublish();
            if(canPublish) return true;
            else {
                final TaskCompletionSource<Boolean> loginCompletion = new TaskCompletionSource<>();
                try {
                    synchronized (loginCompletions) {
                        loginCompletions.add(new WeakReference<>(loginCompletion));
                        LoginManager.getInstance().logInWithPublishPermissions(act, Arrays.asList("publish_actions"));
                    }
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName(), "Error during get publish permissions.", e);
                    loginCompletion.setResult(false);
                }
                boolean login = loginCompletion.getResult(API_CALL_TIMEOUT_MS, false);
                checkCanPublish();
                // The login wait only reports the connection, so publish rights are checked too: a
                // user who stays logged in but declines publishing gives true and false, and the
                // method returns false.
                return login && canPublish;
            }
        });
    }

    public void disconnect()
    {
        // Clearing the token can also trigger the tracker; with the change check in setConnected,
        // the event fires once whichever runs first.
        AccessToken.setCurrentAccessToken(null);
        setConnected(false);
        setCanPublish(false);
    }

    /**
     * Resolves to null when not connected, when parsing fails, when the request throws, or when no
     * response arrives within the limit.
     */
    public Task<GraphUser> getMe() {
        return Async.wrap(() ->
        {
            Async.await(connect());

            if(!isConnected()) {
                Log.d(getClass().getSimpleName(), "Cannot complete me request: Not connected.");
                return null;
            }
            else {

                final TaskCompletionSource<GraphUser> completion = new TaskCompletionSource<>();
                GraphUser usr = null;
                try {
                    GraphRequest request = GraphRequest.newMeRequest(
                            AccessToken.getCurrentAccessToken(),
                            (jsonObject, response) ->
                            {
                                GraphUser usr1 = null;
                                try {
                                    // The finally block sets the result even when parsing throws,
                                    // so the waiter gets null at once instead of running into the
                                    // limit.
                                    usr1 = mapper.readValue(jsonObject.toString(), GraphUser.class);
                                } catch (Exception e) {
                                    Log.e(getClass().getSimpleName(), "Could not parse me response", e);
                                } finally {
                                    completion.setResult(usr1);
                                }
                            });
                    Bundle parameters = new Bundle();
                    // Graph returns only the listed fields; the mapper's naming strategy maps
                    // first_name and last_name onto GraphUser fields.
                    parameters.putString("fields", "id,name,email,first_name,last_name");
                    request.setParameters(parameters);
                    request.executeAsync();
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName(), "Error getting friends.", e);
                    // The callback may already have set a result before a later step in the try
                    // threw, so a second set is avoided.
                    if (!completion.getTask().hasResult())
                        completion.setResult(null);
                }
                usr = completion.getResult(API_CALL_TIMEOUT_MS, null);

                return usr;
            }
        });
    }

    /**
     * Same flow as getMe, but the response is a JSON array of friends parsed into a list, or null
     * on any failure or timeout.
     */
    public Task<List<GraphUser>> getFriends() {
        return Async.wrap(() ->
        {
            Async.await(connect());

            if(!isConnected()) {
                Log.e(getClass().getSimpleName(), "Cannot complete friends request: Not connected.");
                return null;
            }
            else {

                final TaskCompletionSource<List<GraphUser>> completion = new TaskCompletionSource<>();
                List<GraphUser> usrs = null;
                try {
                    GraphRequest request = GraphRequest.newMyFriendsRequest(
                            AccessToken.getCurrentAccessToken(),
                            (jsonArray, response) ->
                            {
                                List<GraphUser> usrs1 = null;
                                try {
                                    Log.d(getClass().getSimpleName(), "get friends raw resp: " + (response != null ? response.getRawResponse() : "null"));
                                    Log.d(getClass().getSimpleName(), "get friends resp: " + jsonArray);
                                    // The TypeReference keeps the element type, so Jackson builds
                                    // GraphUser objects instead of generic maps.
                                    usrs1 = mapper.readValue(jsonArray.toString(), new TypeReference<List<GraphUser>>() {
                                    });
                                    Log.d(getClass().getSimpleName(), "users: " + usrs1 + "   size=" + ( usrs1 != null ? usrs1.size() : 0));
                                } catch (Exception e) {
                                    Log.e(getClass().getSimpleName(), "Could not parse friends response", e);
                                } finally {
                                    completion.setResult(usrs1);
                                }
                            });
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id,name,email");
                    request.setParameters(parameters);
                    request.executeAsync();
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName(), "Error getting friends.", e);
                    if (!completion.getTask().hasResult())
                        completion.setResult(null);
                }
                usrs = completion.getResult(API_CALL_TIMEOUT_MS, null);

                return usrs;
            }
        });
    }

    /**
     * Fetches the picture bytes with a plain URL request instead of a GraphRequest and resolves to
     * null when not connected or when the download fails.
     */
    public Task<byte[]> getPicture(String typeParam) {
        return Async.wrap(() ->
        {
            Async.await(connect());

            if(!isConnected()) {
                Log.d(getClass().getSimpleName(), "Cannot complete picture request: Not connected.");
                return null;
            }
            else {

                String type = typeParam;
                // Null and empty both fall back to "large", the same value as PICTURE_TYPE_LARGE.
                if(StringUtils.isEmpty(type)) type = "large";
                InputStream stream = null;
                byte[] array = null;
                try {
                    // For example, a typeParam of "small" gives GRAPH_PATH_BASE, then the user id,
                    // then "/picture?type=small&access_token=" and the token.
                    String path = GRAPH_PATH_BASE + AccessToken.getCurrentAccessToken().getUserId() +
                            "/picture?type=" + type +
                            "&access_token=" + AccessToken.getCurrentAccessToken().getToken();
                    URL url = new URL(path);
                    stream = url.openStream();
                    // Reads the whole response into memory.
                    array = ByteStreams.toByteArray(stream);
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName(), "Error getting picture.", e);
                } finally {
                    // The stream is null here when the URL or the connection failed before it
                    // opened.
                    CloseableUtil.closeQuietly(stream);
                }

                return array;
            }
        });
    }

    /**
     * Connects, asks for publish rights if needed, then posts to me/feed; resolves to true only
     * when the Graph response carries no error.
     */
    public Task<Boolean> post(String message,
                               String link,
                               String name,
                               String caption) {
        return Async.wrap(() ->
        {
            Async.await(connect());
            // The result of getPublishPermissions is not read; the state is checked again below
            // instead.
            if(isConnected() && !canPublish()) Async.await(getPublishPermissions());

            if(isConnected() && canPublish()) {

                final TaskCompletionSource<Boolean> completion = new TaskCompletionSource<>();
                boolean success = false;
                try {
                    GraphRequest request = GraphRequest.newPostRequest(
                            AccessToken.getCurrentAccessToken(),
                            "me/feed",
                            null,
                            graphResponse ->
                            {
                                Log.d(getClass().getSimpleName(), "post raw resp: " + (graphResponse != null ? graphResponse.getRawResponse() : "null"));
                                // Any response without an error counts as success.
                                if (graphResponse.getError() != null) {
                                    Log.e(getClass().getSimpleName(),
                                            "Could not post" +
                                                    "   code=" + graphResponse.getError().getErrorCode() +
                                                    "   message=" + graphResponse.getError().getErrorMessage());
                                    completion.setResult(false);
                                } else {
                                    completion.setResult(true);
                                }
                            });
                    Bundle parameters = new Bundle();
                    // TextUtils.isEmpty treats null and "" alike, so such fields are left out of
                    // the request rather than sent empty.
                    if (!TextUtils.isEmpty(message)) parameters.putString("message", message);
                    if (!TextUtils.isEmpty(link)) parameters.putString("link", link);
                    if (!TextUtils.isEmpty(name)) parameters.putString("name", name);
                    if (!TextUtils.isEmpty(caption)) parameters.putString("caption", caption);
                    request.setParameters(parameters);
                    request.executeAsync();
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName(), "Error getting friends.", e);
                    if (!completion.getTask().hasResult())
                        completion.setResult(false);
                }
                // Blocks until the callback sets a result, bounded by the two-minute limit, with
                // false as the other argument.
                success = completion.getResult(API_CALL_TIMEOUT_MS, false);
                return success;

            }
            else {
                // Reached when connect failed or publish rights were not granted.
                Log.e(getClass().getSimpleName(), "Cannot complete post: Not connected with publish permissions.");
                return false;
            }
        });

    }

}

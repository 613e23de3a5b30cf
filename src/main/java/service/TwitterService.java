/*
 * Tracks whether Twitter has a live session and signs in or posts a status on request. connect and
 * tweet each run on Async.wrap and block inside it on a TaskCompletionSource that the SDK
 * callbacks settle. The connected flag changes only through setConnected, which raises
 * ConnectedStateChangedEvent on real changes, so listeners see each transition once.
 */
package service;

import android.app.Activity;
import android.util.Log;

import application.Dumbstruck;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;

import event.Event;

import threading.Async;
import threading.Task;
import threading.TaskCompletionSource;

public class TwitterService {

    public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    /**
     * 120000 ms is two minutes, the longest connect or tweet waits for an SDK callback before
     * falling back.
     */
    private static final int API_CALL_TIMEOUT_MS = 120000;

    public final ConnectedStateChangedEvent connectedStateChangedEventHandler = new ConnectedStateChangedEvent();
    protected final TwitterAuthClient authClient = new TwitterAuthClient();
    /**
     * Changed only by setConnected, so it always matches the last value passed to listeners.
     */
    private boolean isConnected;

    /**
     * trigger is re-declared here so the service can raise the event itself.
     */
    public static class ConnectedStateChangedEvent extends Event<TwitterService, Boolean> {
        @Override
        protected void trigger(TwitterService source, Boolean connected) { super.trigger(source, connected); }
    }

    /**
     * Seeds the flag from any stored session; it starts false, so a live session fires the event
     * during construction.
     */
    public TwitterService() {
        checkConnected();
    }

    /**
     * A session counts as connected only when it has an auth token that has not expired.
     */
    private void checkConnected() {
        TwitterSession session = Twitter.getSessionManager().getActiveSession();
        TwitterAuthToken token = session != null ? session.getAuthToken() : null;
        boolean connected = token != null && !token.isExpired();
        setConnected(connected);
    }

    public boolean isConnected() { return this.isConnected; }
    private void setConnected(boolean connected) {
        if (isConnected != connected) {
            isConnected = connected;
            this.connectedStateChangedEventHandler.trigger(this, connected);
        }
    }

    public TwitterAuthClient getAuthClient() {
        return this.authClient;
    }

    /**
     * Resolves to null when no activity is current, true when a live session already exists, and
     * otherwise to the login outcome, or false if login throws or no callback arrives within the
     * timeout.
     */
    public Task<Boolean> connect() {
        return Async.wrap(() -> {
            Activity activity = Dumbstruck.currentActivity;
            Boolean result = null;
            if (activity != null) {
                checkConnected();
                if (isConnected()) {
                    result = true;
                } else {
                    TaskCompletionSource<Boolean> loginCompletion = new TaskCompletionSource<>();
                    try {
                        authClient.authorize(activity, new Callback<TwitterSession>() {
                            @Override
                            public void success(Result<TwitterSession> result) {
                                // Rechecks the session instead of trusting the callback, so a
                                // login that yields an expired or missing token still reports
                                // false.
                                checkConnected();
                                loginCompletion.setResult(isConnected);
                            }

                            @Override
                            public void failure(TwitterException exception) {
                                loginCompletion.setResult(false);
                            }
                        });
                    } catch (Exception err) {
                        Log.e(getClass().getSimpleName(), "Error during connect.", err);
                        loginCompletion.setResult(false);
                    }
                    result = loginCompletion.getResult(API_CALL_TIMEOUT_MS, false);
                }
            }
            return result;
        });
    }

    /**
     * Connects first, possibly showing the login flow, and resolves to null when not connected, on
     * SDK failure, on any thrown error, or on timeout.
     */
    public Task<Tweet> tweet(final String text) {
        return Async.wrap(() -> {
            final TaskCompletionSource<Tweet> tweetCompletion = new TaskCompletionSource<>();
            try {
                Async.await(connect());
                if (!isConnected) {
                    Log.e(getClass().getSimpleName(), "Cannot tweet. Not connected.");
                    return null;
                }
                TwitterSession session = Twitter.getSessionManager().getActiveSession();
                StatusesService statusesService = Twitter.getApiClient(session).getStatusesService();
                // Only the status text is sent; every other update argument is null.
                statusesService.update(text, null, null, null, null, null, null, null, null, new Callback<Tweet>() {
                    @Override
                    public void success(Result<Tweet> result) {
                        tweetCompletion.setResult(result.data);
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        Log.e(getClass().getSimpleName(), "Error tweeting.", exception);
                        tweetCompletion.setResult(null);
                    }
                });
            } catch (Throwable err) {
                Log.e(getClass().getSimpleName(), "Error tweeting.", err);
                tweetCompletion.setResult(null);
            }
            return tweetCompletion.getResult(API_CALL_TIMEOUT_MS, null);
        });
    }

    /**
     * Clears the SDK session and reports disconnected, firing the event only if the service was
     * connected.
     */
    public void disconnect() {
        Twitter.logOut();
        setConnected(false);
    }
}

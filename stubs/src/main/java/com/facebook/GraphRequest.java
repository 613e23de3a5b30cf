// Stand-in for the Facebook SDK's GraphRequest (the Graph API cannot be reached from this host):
// written from the app's calls (service/Facebook), with only the members it uses.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A Graph API request. There is no Graph server here, so executeAsync completes every request, on a
 * background thread, with a response that carries an error and no data.
 */
public class GraphRequest {
    /** The code the stand-in's responses carry: the request could not be sent. */
    private static final int ERROR_CODE_UNAVAILABLE = -1;

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private final GraphJSONObjectCallback objectCallback;
    private final GraphJSONArrayCallback arrayCallback;
    private Bundle parameters = new Bundle();

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback,
            GraphJSONObjectCallback objectCallback, GraphJSONArrayCallback arrayCallback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
        this.objectCallback = objectCallback;
        this.arrayCallback = arrayCallback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, null, callback);
    }

    public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, JSONObject graphObject,
            Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback, null, null);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Completes the request on a background thread.
     */
    public void executeAsync() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = new GraphResponse(null, new FacebookRequestError(ERROR_CODE_UNAVAILABLE,
                        "The Graph API is not available here (" + graphPath + ")"));
                if (callback != null) {
                    callback.onCompleted(response);
                }
                if (objectCallback != null) {
                    objectCallback.onCompleted(null, response);
                }
                if (arrayCallback != null) {
                    arrayCallback.onCompleted(null, response);
                }
            }
        }, "GraphRequest");
        thread.setDaemon(true);
        thread.start();
    }
}

/*
 * Wraps the app server's JSON API. The public action methods (get, list, create, update, delete,
 * like, follow, reset, acknowledge, multipart update) build a ServiceDefinition and a
 * ParameterMap, then hand them to one of the make*ServiceCall methods. Those methods first resolve
 * an Authentication through getAuth, which logs in with the stored credentials when needed, and
 * then run the matching Sync method on the continuation. The Sync method adds the access token and
 * sends a GET, or a form POST once the query grows past MAX_GET_QUERY_LENGTH, and reads the reply
 * with the shared Jackson mapper into a Response subclass; exceptions during a request become a
 * response with code -1. The auth field is shared state that getAuth, logout and invalidateAuth
 * all read and replace.
 */
package service;

import android.os.Build;
import android.util.Log;

import application.Dumbstruck;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import http.Multipart;
import http.MultipartUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import list.PageableList;

import model.appserver.AuthOption;
import model.appserver.Authentication;
import model.appserver.ClientInfo;
import model.appserver.Credentials;
import model.appserver.Exists;
import model.appserver.IdListPayloadResponse;
import model.appserver.IdentifiedObject;
import model.appserver.ListPayloadResponse;
import model.appserver.ParameterMap;
import model.appserver.PayloadResponse;
import model.appserver.PayloadServiceDefinition;
import model.appserver.Response;
import model.appserver.ServiceDefinition;
import model.appserver.StringListPayloadResponse;
import model.dumbstruck.DumbstruckObject;
import model.dumbstruck.User;

import org.apache.commons.lang3.StringUtils;

import threading.Async;
import threading.Task;

import util.CloseableUtil;

/**
 * One instance keeps one session: the host, the stored credentials, the current Authentication,
 * and the device parameters that the Response, Payload and ListPayload request paths add to each
 * request.
 */
public class AppServer {

    // region Actions

    public static final String ACTION_CREATE = "create";
    /**
     * Action names handed to the ServiceDefinition factories along with the payload and qualifying
     * types; the resulting definition supplies the path that is appended to hostPath.
     */
    public static final String ACTION_GET = "get";
    public static final String ACTION_LIST = "list";
    public static final String ACTION_UPDATE = "update";
    public static final String ACTION_DELETE = "delete";
    public static final String ACTION_LOGOUT = "logout";
    public static final String ACTION_MATCH = "match";
    public static final String ACTION_SEARCH = "search";
    public static final String ACTION_FOLLOW = "follow";
    public static final String ACTION_LIKE = "like";
    public static final String ACTION_EXISTS = "exists";
    public static final String ACTION_RESET = "reset";
    public static final String ACTION_ACKNOWLEDGE = "acknowledge";

    // endregion

    // region Actions Qualifiers

    public static final String QUALIFIER_PASSWORD = "password";
    /**
     * Qualifier strings that callers pass as the trailing varargs of list, stringList, create,
     * delete and reset, which forward them unchanged to the definition factory.
     */
    public static final String QUALIFIER_FEED = "feed";
    public static final String QUALIFIER_FOLLOWERS = "followers";
    public static final String QUALIFIER_FOLLOWING = "following";
    public static final String QUALIFIER_LIKED = "liked";
    public static final String QUALIFIER_NOTIFICATION = "notification";
    public static final String QUALIFIER_REACTION = "reaction";
    public static final String QUALIFIER_TIMELINE = "timeline";
    public static final String QUALIFIER_FEATURED = "featured";
    public static final String QUALIFIER_UNREAD = "unread";
    public static final String QUALIFIER_CONVERSATION = "conversation";
    public static final String QUALIFIER_MUTUAL = "mutual";
    public static final String QUALIFIER_TRENDING = "trending";
    public static final String QUALIFIER_VIEW = "view";
    public static final String QUALIFIER_RECENT = "recent";

    // endregion

    // region Parameters

    public static final String PARAMETER_LIKED = "liked";
    public static final String PARAMETER_PROFILE_PICTURE = "profilePicture";
    /**
     * Set to "true" or "false" by follow, next to the parameters generated from the followed
     * object.
     */
    public static final String PARAMETER_FOLLOW = "follow";
    /**
     * The only key search sets itself; apart from the client parameters merged later, it is the
     * whole request.
     */
    public static final String PARAMETER_SEARCH_STRING = "searchString";

    // endregion

    public static final int MAX_GET_QUERY_LENGTH = 2048;

    public static final boolean VERBOSE = false;

    /**
     * Device description filled in by the constructor and converted once into clientParams, so
     * later changes to this object are not sent unless clientParams is regenerated.
     */
    private final ClientInfo clientInfo = new ClientInfo();

    /**
     * Login data that getAuth uses when the cached Authentication is missing or invalid; it is
     * checked with Credentials.isValid before any login attempt.
     */
    private Credentials credentials;
    private String hostPath;
    /**
     * Current session. getAuth replaces it after a login attempt, possibly with an error
     * Authentication that wraps the failed response. logout clears it, and invalidateAuth clears
     * it only when it is not an error.
     */
    private Authentication auth;
    /**
     * Jackson settings: unknown JSON properties are ignored, dates use the pattern MM/dd/yyyy
     * HH:mm:ss Z, null properties are left out when writing, and only getters, is-getters and
     * setters are detected, so fields without accessors are neither read nor written.
     */
    private ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setDateFormat(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss Z"))
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.ANY)
            .setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.ANY)
            .setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.ANY);

    /**
     * Generated from clientInfo in the constructor and null-checked before each merge into request
     * parameters.
     */
    private ParameterMap clientParams;

    public String getHostPath() {
        return hostPath;
    }

    /**
     * Sets the host and the device description; clientParams is built last because it is generated
     * from the clientInfo values set just before.
     */
    public AppServer() {
        if ("release".equals("debug")) {
            hostPath = "http://dev-server.example/v2";
        } else {
            // The host can be overridden with the system property dumbstruck.appserver.url; the
            // built-in default applies when the property is unset.
            hostPath = System.getProperty("dumbstruck.appserver.url", "https://api-server.example/v2");
        }

        // Produces a value of the form Android-MANUFACTURER-MODEL from the Build constants; the
        // operating system field holds the SDK level as a decimal string, for example "28".
        clientInfo.setDeviceType("Android-" + Build.MANUFACTURER + "-" + Build.MODEL);
        clientInfo.setDeviceOperatingSystem(Build.VERSION.SDK_INT + "");
        clientInfo.setDeviceDumbstruckVersion("2.1.1"); // TODO: Don't hard code this
        clientParams = generateParameters(clientInfo);
    }

    public Credentials getCredentials() {
        return credentials;
    }

    /**
     * Only stores the credentials. They take effect at the next getAuth call that finds no valid
     * session, and they do not replace a session that is still valid.
     */
    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    /**
     * Returns the cached session without checking or refreshing it, so the result may be null or
     * an error Authentication.
     */
    public Authentication getCurrentAuth() {
        return auth;
    }

    /**
     * Resolves the session asynchronously. NOT_REQUIRED returns the cached value as it is, even
     * when it is null or invalid. Otherwise a valid cached session is reused. When it is not
     * valid, a login is made with the stored credentials: Facebook first, then the conventional
     * login if no valid session results. The outcome is stored in auth and returned; exceptions
     * are logged, and auth is returned in whatever state it was left.
     */
    public Task<Authentication> getAuth(AuthOption authOption) {
        return Async.wrap(() -> {
            if (authOption == AuthOption.NOT_REQUIRED) {
                return auth;
            }

            if (auth == null) {

            }

            if (!Authentication.isValid(auth)) {
                // With no usable credentials no login can be tried; null is returned, while the
                // field keeps its invalid value.
                if (!Credentials.isValid(credentials)) {
                    Log.w(getClass().getSimpleName(), "No valid auth and no valid credentials.");
                    return null;
                }

                try {
                    // The credentials are converted into request parameters once and reused for
                    // both login calls.
                    ParameterMap credentialParameters = generateParameters(getCredentials());
                    boolean hasFacebook = credentials.hasFacebook();
                    boolean hasConventional = credentials.hasConventional();

                    // Facebook login. Sessions from this call get type 2, and sessions from the
                    // conventional call below get type 1.
                    if (hasFacebook) {
                        PayloadResponse<Authentication> fbResponse = makePayloadServiceCallSync(auth,
                                PayloadServiceDefinition.AUTHENTICATE_USER_FB,
                                credentialParameters);

                        // As everywhere in this class, a non-negative code means success. The
                        // payload can still be null, so setType is guarded.
                        if (fbResponse.getCode() >= 0) {
                            auth = fbResponse.getPayload();

                            if (auth != null) {
                                auth.setType(2);
                            }
                        } else {
                            Log.w(getClass().getSimpleName(), "Got response code " + fbResponse.getCode() + " while authenticating with facebook: " + fbResponse.getMessage());

                            // On failure the error response is wrapped in an Authentication so
                            // callers can read its code and message. When no conventional login is
                            // available, Dumbstruck.Credentials() is cleared and this error is
                            // returned at once.
                            auth = new Authentication(fbResponse);
                            auth.setType(2);

                            if (!hasConventional) {
                                Dumbstruck.Credentials().clear();
                                return auth;
                            }
                        }
                    }

                    // Reached when no Facebook login was tried, or when it failed but conventional
                    // credentials exist. In the second case the fallback relies on
                    // Authentication.isValid rejecting the error Authentication that was stored
                    // above.
                    if (!Authentication.isValid(auth)) {
                        PayloadResponse<Authentication> response = makePayloadServiceCallSync(auth,
                                PayloadServiceDefinition.AUTHENTICATE_USER,
                                credentialParameters);

                        // A failed conventional login stores an error Authentication of type 1,
                        // clears Dumbstruck.Credentials() and returns immediately, skipping the
                        // device id step.
                        if (response.getCode() < 0) {
                            Log.w(getClass().getSimpleName(), "Got response code " + response.getCode() + " while authenticating: " + response.getMessage());

                            auth = new Authentication(response);
                            auth.setType(1);
                            Dumbstruck.Credentials().clear();

                            return auth;
                        }

                        auth = response.getPayload();

                        if (auth != null) {
                            auth.setType(1);
                        }
                    }

                    // Attaches the device id to the logged-in user. A null auth or user fails here
                    // and is only logged, so the session is still stored and returned.
                    try {
                        auth.getUser().setDeviceId(Dumbstruck.deviceId);
                    } catch (Exception e) {
                        Log.e(getClass().getSimpleName(), "Could not save authentication.", e);
                    }
                } catch (Exception e) {
                    // Any other failure during login is logged, and the method falls through to
                    // return auth as the steps above left it.
                    Log.e(getClass().getSimpleName(), "Could not get authentication from the app server.", e);
                }
            }

            return auth;
        });
    }

    /**
     * Ends the session. With no cached auth nothing is sent: the credentials are cleared and a
     * NO_ERROR response with code 2 is returned. Otherwise a logout request goes out, and
     * afterwards both auth and the credentials are cleared whatever the response code, so a failed
     * request still logs out locally.
     */
    public Task<Response> logout() {
        if (auth == null) {
            return Async.wrap(() -> {
                Dumbstruck.Credentials().clear();
                return setResponse(new PayloadResponse<>(),
                        Response.ErrorType.NO_ERROR,
                        2,
                        "Already logged out.");
            });
        }

        // Only the action and payload type are given; the auth option is whatever the factory
        // assigns to the definition.
        ServiceDefinition serviceDefinition = ServiceDefinition.Factory.create(ACTION_LOGOUT, User.class, null);

        return makeServiceCall(serviceDefinition, null)
                .continueWith((Response r) -> {
                    auth = null;
                    Dumbstruck.Credentials().clear();

                    return r;
                });
    }

    /**
     * Resolves the session using the definition's auth option, then sends on the continuation. The
     * lambda's auth parameter is the resolved session, not the field. The other make* methods
     * follow the same two-step pattern.
     */
    public Task<Response> makeServiceCall(ServiceDefinition serviceDefinition, ParameterMap parameters) {
        return getAuth(serviceDefinition.getAuthOption()).continueWith((Authentication auth) -> makeServiceCallSync(auth, serviceDefinition, parameters));
    }

    /**
     * Sends one request and reads the reply as a plain Response with no payload. The method can be
     * called directly with a known session, which skips the login step. It returns code -1 with
     * PARAMETER_ERROR when REQUIRED auth is not valid, and code -1 with CONNECTION_ERROR on any
     * exception, including a non-200 reply to a POST.
     */
    public Response makeServiceCallSync(Authentication auth, ServiceDefinition serviceDefinition, ParameterMap parameters) {
        boolean hasAuth = Authentication.isValid(auth);

        // Any auth option other than REQUIRED lets the request go out without a token.
        if (!hasAuth && serviceDefinition.getAuthOption() == AuthOption.REQUIRED) {
            return setResponse(new Response(),
                    Response.ErrorType.PARAMETER_ERROR,
                    -1,
                    "Could not get a valid authentication");
        }

        try {
            // A null map is replaced so that client parameters can still be added; a map passed by
            // the caller receives the client parameters itself.
            if (parameters == null) {
                parameters = new ParameterMap();
            }

            if (clientParams != null) {
                for (String key : clientParams.getKeys()) {
                    parameters.addValues(key, clientParams.getValues(key), true);
                }
            }

            String queryStr = parameters != null ? parameters.toQueryString() : "";
            // Builds the token suffix. With auth and query "a=1" it is "&accessToken=", with auth
            // and an empty query it is "accessToken=", and without auth it is empty, so no stray
            // separator is added.
            String accessQuery = (hasAuth && queryStr.length() > 0 ? "&" : "") + (hasAuth ? "accessToken=" : "");

            String path = hostPath + serviceDefinition.getPath();

            // A query longer than 2048 characters is sent as a form POST body rather than in the
            // URL; for example, a 3000-character query goes to httpPost. In this branch the token
            // is URL-encoded because it becomes part of a form-encoded body.
            if (queryStr.length() > MAX_GET_QUERY_LENGTH) {
                if (hasAuth) {
                    accessQuery += URLEncoder.encode(auth.getAccessToken(), "UTF-8");
                }

                return mapper.readValue(httpPost(path, queryStr + accessQuery), Response.class);
            }

            if (hasAuth) {
                accessQuery += auth.getAccessToken();
            }

            String urlStr = path + "?" + queryStr + accessQuery;

            // Jackson opens the URL and reads the whole reply. An HTTP error status makes the
            // connection throw when it is read, which lands in the catch below as a
            // CONNECTION_ERROR.
            return mapper.readValue(new URL(urlStr), Response.class);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Could not read response from app server.", e);

            return setResponse(new Response(),
                    Response.ErrorType.CONNECTION_ERROR,
                    -1,
                    "Could not read response from app server");
        }
    }

    /**
     * Same flow as makeServiceCall, but the reply is typed as PayloadResponse<T> using the
     * definition's payload type.
     */
    public <T> Task<PayloadResponse<T>> makePayloadServiceCall(PayloadServiceDefinition<T> serviceDefinition, ParameterMap parameters) {
        return getAuth(serviceDefinition.getAuthOption()).continueWith((auth) -> makePayloadServiceCallSync(auth, serviceDefinition, parameters));
    }

    /**
     * Builds the request as makeServiceCallSync does, merging client parameters and choosing GET
     * or POST by query length. The reply type comes from the definition so that Jackson can fill
     * in the generic payload. getAuth calls this directly for its login requests.
     */
    public <T> PayloadResponse<T> makePayloadServiceCallSync(Authentication auth, PayloadServiceDefinition<T> serviceDefinition, ParameterMap parameters) {
        boolean hasAuth = Authentication.isValid(auth);

        if (!hasAuth && serviceDefinition.getAuthOption() == AuthOption.REQUIRED) {
            return setResponse(new PayloadResponse<T>(),
                    Response.ErrorType.PARAMETER_ERROR,
                    -1,
                    "Could not get a valid authentication");
        }

        try {
            if (parameters == null) {
                parameters = new ParameterMap();
            }

            if (clientParams != null) {
                for (String key : clientParams.getKeys()) {
                    parameters.addValues(key, clientParams.getValues(key), true);
                }
            }

            String queryStr = parameters != null ? parameters.toQueryString() : "";
            String accessQuery = (hasAuth && queryStr.length() > 0 ? "&" : "") + (hasAuth ? "accessToken=" : "");
            String path = hostPath + serviceDefinition.getPath();
            // Generics are erased at runtime, so this JavaType is the only way Jackson learns
            // which class to build the payload as.
            JavaType type = mapper.constructType(PayloadResponse.generateResponseTypeRef(serviceDefinition));

            PayloadResponse<T> resp;
            if (queryStr.length() > MAX_GET_QUERY_LENGTH) {
                if (hasAuth) {
                    accessQuery += URLEncoder.encode(auth.getAccessToken(), "UTF-8");
                }

                resp = mapper.readValue(httpPost(path, queryStr + accessQuery), type);
            } else {
                if (hasAuth) {
                    accessQuery += auth.getAccessToken();
                }

                String urlStr = path + "?" + queryStr + accessQuery;
                resp = mapper.readValue(new URL(urlStr), type);
            }

            // On success an IdentifiedObject payload is flagged as loaded; getRange later uses
            // that flag to find the first item still to fetch. Error replies and other payload
            // types are returned untouched.
            if (resp != null && resp.getCode() >= 0
                    && resp.getPayload() != null
                    && resp.getPayload() instanceof IdentifiedObject) {
                ((IdentifiedObject) resp.getPayload()).setLoaded(true);
            }

            return resp;
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Could not read response from app server.", e);

            return setResponse(new PayloadResponse<T>(),
                    Response.ErrorType.CONNECTION_ERROR,
                    -1,
                    "Could not read response from app server");
        }
    }

    /**
     * List variant of makePayloadServiceCall; same auth resolution, then
     * makeListPayloadServiceCallSync on the continuation.
     */
    public <T> Task<ListPayloadResponse<T>> makeListPayloadServiceCall(PayloadServiceDefinition<T> serviceDefinition, ParameterMap parameters) {
        return getAuth(serviceDefinition.getAuthOption()).continueWith((auth) -> makeListPayloadServiceCallSync(auth, serviceDefinition, parameters));
    }

    /**
     * Same as makePayloadServiceCallSync, but the payload is a list. Each IdentifiedObject item in
     * a successful reply is flagged as loaded, and items of other types are left as they are.
     */
    public <T> ListPayloadResponse<T> makeListPayloadServiceCallSync(Authentication auth, PayloadServiceDefinition<T> serviceDefinition, ParameterMap parameters) {
        boolean hasAuth = Authentication.isValid(auth);

        if (!hasAuth && serviceDefinition.getAuthOption() == AuthOption.REQUIRED) {
            return setResponse(new ListPayloadResponse<T>(),
                    Response.ErrorType.PARAMETER_ERROR,
            -1,
            "Could not get a valid authentication");
        }

        try {
            if (parameters == null) {
                parameters = new ParameterMap();
            }

            if (clientParams != null) {
                for (String key : clientParams.getKeys()) {
                    parameters.addValues(key, clientParams.getValues(key), true);
                }
            }

            String queryStr = parameters != null ? parameters.toQueryString() : "";
            String accessQuery = (hasAuth && queryStr.length() > 0 ? "&" : "") + (hasAuth ? "accessToken=" : "");
            String path = hostPath + serviceDefinition.getPath();
            JavaType type = mapper.constructType(ListPayloadResponse.generateResponseTypeRef(serviceDefinition));

            ListPayloadResponse<T> resp;
            if (queryStr.length() > MAX_GET_QUERY_LENGTH) {
                if (hasAuth) {
                    accessQuery += URLEncoder.encode(auth.getAccessToken(), "UTF-8");
                }

                resp = mapper.readValue(httpPost(path, queryStr + accessQuery), type);
            } else {
                if (hasAuth) {
                    accessQuery += auth.getAccessToken();
                }

                String urlStr = path + "?" + queryStr + accessQuery;
                resp = mapper.readValue(new URL(urlStr), type);
            }

            if (resp != null && resp.getCode() >= 0 && resp.getPayload() != null) {
                for (T item : resp.getPayload()) {
                    if (item instanceof IdentifiedObject) {
                        ((IdentifiedObject) item).setLoaded(true);
                    }
                }
            }

            return resp;
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Could not read response from app server.", e);

            return setResponse(new ListPayloadResponse<T>(),
                    Response.ErrorType.CONNECTION_ERROR,
                    -1,
                    "Could not read response from app server");
        }
    }

    /**
     * Id-list variant: the reply is read through IdListPayloadResponse, and T must be an
     * IdentifiedObject.
     */
    public <T extends IdentifiedObject> Task<IdListPayloadResponse<T>> makeIdListPayloadServiceCall(PayloadServiceDefinition<T> serviceDefinition, ParameterMap parameters) {
        return getAuth(serviceDefinition.getAuthOption()).continueWith((auth) -> makeIdListPayloadServiceCallSync(auth, serviceDefinition, parameters));
    }

    /**
     * Like the list call, but the reply type comes from IdListPayloadResponse. Unlike the three
     * Sync methods above, client parameters are not merged here, and a null parameter map gives an
     * empty query.
     */
    public <T extends IdentifiedObject> IdListPayloadResponse<T> makeIdListPayloadServiceCallSync(Authentication auth, PayloadServiceDefinition<T> serviceDefinition, ParameterMap parameters) {
        boolean hasAuth = Authentication.isValid(auth);

        if (!hasAuth && serviceDefinition.getAuthOption() == AuthOption.REQUIRED) {
            return setResponse(new IdListPayloadResponse<T>(),
                    Response.ErrorType.PARAMETER_ERROR,
                    -1,
                    "Could not get a valid authentication");
        }

        try {
            // With no parameters and a valid session, the GET URL ends in ?accessToken= followed
            // by the token.
            String queryStr = parameters != null ? parameters.toQueryString() : "";
            String accessQuery = (hasAuth && queryStr.length() > 0 ? "&" : "") + (hasAuth ? "accessToken=" : "");
            String path = hostPath + serviceDefinition.getPath();
            JavaType type = mapper.constructType(IdListPayloadResponse.generateResponseTypeRef(serviceDefinition));

            if (queryStr.length() > MAX_GET_QUERY_LENGTH) {
                if (hasAuth) {
                    accessQuery += URLEncoder.encode(auth.getAccessToken(), "UTF-8");
                }

                return mapper.readValue(httpPost(path, queryStr + accessQuery), type);
            } else {
                if (hasAuth) {
                    accessQuery += auth.getAccessToken();
                }

                String urlStr = path + "?" + queryStr + accessQuery;

                return mapper.readValue(new URL(urlStr), type);
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Could not read response from app server.", e);

            return setResponse(new IdListPayloadResponse<T>(),
                    Response.ErrorType.CONNECTION_ERROR,
                    -1,
                    "Could not read response from app server");
        }
    }

    /**
     * String-list variant of the asynchronous calls, with makeStringListPayloadServiceCallSync run
     * on the continuation.
     */
    public <T> Task<StringListPayloadResponse<T>> makeStringListPayloadServiceCall(PayloadServiceDefinition<T> serviceDefinition, ParameterMap parameters) {
        return getAuth(serviceDefinition.getAuthOption()).continueWith((auth) -> makeStringListPayloadServiceCallSync(auth, serviceDefinition, parameters));
    }

    /**
     * Same request building as the id-list call: client parameters are not merged, and no loaded
     * flags are set on the reply.
     */
    public <T> StringListPayloadResponse<T> makeStringListPayloadServiceCallSync(Authentication auth, PayloadServiceDefinition<T> serviceDefinition, ParameterMap parameters) {
        boolean hasAuth = Authentication.isValid(auth);

        if (!hasAuth && serviceDefinition.getAuthOption() == AuthOption.REQUIRED) {
            return setResponse(new StringListPayloadResponse<T>(),
                    Response.ErrorType.PARAMETER_ERROR,
                    -1,
                    "Could not get a valid authentication");
        }

        try {
            String queryStr = parameters != null ? parameters.toQueryString() : "";
            String accessQuery = (hasAuth && queryStr.length() > 0 ? "&" : "") + (hasAuth ? "accessToken=" : "");
            String path = hostPath + serviceDefinition.getPath();
            JavaType type = mapper.constructType(StringListPayloadResponse.generateResponseTypeRef(serviceDefinition));

            if (queryStr.length() > MAX_GET_QUERY_LENGTH) {
                if (hasAuth) {
                    accessQuery += URLEncoder.encode(auth.getAccessToken(), "UTF-8");
                }

                return mapper.readValue(httpPost(path, queryStr + accessQuery), type);
            } else {
                if (hasAuth) {
                    accessQuery += auth.getAccessToken();
                }

                String urlStr = path + "?" + queryStr + accessQuery;

                return mapper.readValue(new URL(urlStr), type);
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Could not read response from app server.", e);

            return setResponse(new StringListPayloadResponse<T>(),
                    Response.ErrorType.CONNECTION_ERROR,
                    -1,
                    "Could not read response from app server");
        }
    }

    /**
     * Posts paramString as an application/x-www-form-urlencoded body to path and returns the reply
     * body. A leading "?" is stripped, so "?a=1" sends "a=1". Only status 200 counts as success;
     * any other code, including a redirect (redirects are not followed), raises a RuntimeException
     * that the calling Sync method turns into a CONNECTION_ERROR response. Connecting may take up
     * to 3 s and each read up to 10 s.
     */
    protected String httpPost(String path, String paramString) throws Exception {
        char[] paramChars;

        if (paramString.startsWith("?")) {
            paramChars = new char[paramString.length() - 1];
            paramString.getChars(1, paramString.length(), paramChars, 0);
        } else {
            paramChars = new char[paramString.length()];
            paramString.getChars(0, paramString.length(), paramChars, 0);
        }

        StringBuilder response = new StringBuilder();

        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(3000);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Content-Length", Integer.toString(paramChars.length));
        conn.setRequestProperty("Content-Language", "en-US");
        conn.setInstanceFollowRedirects(false);
        conn.setDoInput(true);
        conn.setDoOutput(true);

        try {
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            try {
                writer.write(paramChars);
                writer.flush();
                writer.close();
                os.close();
            } finally {
                // Closes again in case writing threw; closing a stream that is already closed has
                // no effect under the Closeable contract.
                CloseableUtil.closeQuietly(writer);
                CloseableUtil.closeQuietly(os);
            }

            if (conn.getResponseCode() == 200) {
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line = null;
                    // readLine drops line breaks, so a multi-line reply is joined into one string;
                    // JSON still parses because line breaks are only whitespace between tokens.
                    while ((line = br.readLine()) != null) {
                        response.append(line);
                    }
                } finally {
                    CloseableUtil.closeQuietly(br);
                }

                return response.toString();
            }

            throw new RuntimeException("Got bad response code from server: " + conn.getResponseCode());
        } finally {
            // Runs on both success and failure, after the body has been fully read.
            conn.disconnect();
        }
    }

    /**
     * Fills in the error type, code and message and returns the same object typed as its own
     * subclass, so one helper serves Response and every payload variant.
     */
    private <T extends Response> T setResponse(T response, Response.ErrorType errorType, int code, String message) {
        response.setErrorType(errorType);
        response.setCode(code);
        response.setMessage(message);

        return response;
    }

    private ParameterMap generateParameters(Object anyObject) {
        return generateParameters(anyObject, false);
    }

    /**
     * Delegates to ParameterMap.build. The one-argument form passes false, and updateMultipart is
     * the caller here that passes true.
     */
    private ParameterMap generateParameters(Object anyObject, boolean skipEncoding) {
        return ParameterMap.build(anyObject, skipEncoding);
    }

    /**
     * Defaults to REQUIRED auth.
     */
    public <T> Task<PayloadResponse<T>> get(T object, Class<T> payloadType) {
        return get(object, payloadType, AuthOption.REQUIRED);
    }

    /**
     * Fetches one object by sending it as a one-element list through the list get. Error type,
     * code and message are then copied into a PayloadResponse together with the first payload
     * item; a null or empty list payload leaves the payload null.
     */
    public <T> Task<PayloadResponse<T>> get(T object, Class<T> payloadType, AuthOption authOption) {
        if (object == null) {
            return Async.wrap(() -> setResponse(new PayloadResponse<>(),
                    Response.ErrorType.PARAMETER_ERROR,
                    -1,
                    "Object(s) are required for GET action."));
        }

        ArrayList<T> objects = new ArrayList<>();
        objects.add(object);

        return get(objects, payloadType, authOption).continueWith((ListPayloadResponse<T> listResp) -> {
            PayloadResponse<T> resp = new PayloadResponse<>();
            resp.setErrorType(listResp.getErrorType());
            resp.setCode(listResp.getCode());
            resp.setMessage(listResp.getMessage());
            if (listResp.getPayload() != null && listResp.getPayload().size() > 0)
                resp.setPayload(listResp.getPayload().get(0));

            return resp;
        });
    }

    public <T> Task<ListPayloadResponse<T>> get(ArrayList<T> objects, Class<T> payloadType) {
        return get(objects, payloadType, AuthOption.REQUIRED);
    }

    /**
     * Requests the server's versions of the given objects; the objects themselves become the
     * request parameters. A null or empty list returns PARAMETER_ERROR with code -1 without
     * sending anything.
     */
    public <T> Task<ListPayloadResponse<T>> get(ArrayList<T> objects, Class<T> payloadType, AuthOption authOption) {
        if (objects == null || objects.size() == 0) {
            return Async.wrap(() -> setResponse(new ListPayloadResponse<>(),
                    Response.ErrorType.PARAMETER_ERROR,
                    -1,
                    "Object(s) are required for GET action."));
        }

        PayloadServiceDefinition<T> serviceDefinition = PayloadServiceDefinition.Factory.create(ACTION_GET, payloadType, null);
        serviceDefinition.setAuthOption(authOption);

        return makeListPayloadServiceCall(serviceDefinition, generateParameters(objects));
    }

    /**
     * Defaults to REQUIRED auth and a start chosen from the first item that is not loaded.
     */
    public <T extends IdentifiedObject> Task<ListPayloadResponse<T>> getRange(ArrayList<T> objects, Class<T> payloadType, int count) {
        return getRange(objects, payloadType, AuthOption.REQUIRED, count);
    }

    public <T extends IdentifiedObject> Task<ListPayloadResponse<T>> getRange(ArrayList<T> objects, Class<T> payloadType, AuthOption authOption, int count) {
        return getRange(objects, payloadType, authOption, count, -1);
    }

    public <T extends IdentifiedObject> Task<ListPayloadResponse<T>> getRange(ArrayList<T> objects, Class<T> payloadType, int count, int startIndex) {
        return getRange(objects, payloadType, AuthOption.REQUIRED, count, startIndex);
    }

    /**
     * Fetches a slice of objects and writes the fetched versions back into the same list. A
     * negative startIndex starts at the first item that is not loaded, and a count of zero or less
     * means up to the end. Example: ten items with the first three loaded, startIndex -1 and count
     * 5 give startIndex 3 and the slice 3..7; with count 0 the slice is 3..9.
     */
    public <T extends IdentifiedObject> Task<ListPayloadResponse<T>> getRange(ArrayList<T> objects, Class<T> payloadType, AuthOption authOption, int count, int startIndex) {
        if (objects != null) {
            if (startIndex < 0) {
                for (startIndex = 0; startIndex < objects.size(); startIndex++) {
                    if (!objects.get(startIndex).isLoaded()) {
                        break;
                    }
                }
            }

            if (startIndex >= 0 && count <= 0) {
                count = objects.size() - startIndex;
            }
        }

        // A slice is built only when the start lies inside the list and count is positive;
        // otherwise null goes to get, which answers PARAMETER_ERROR, so the continuation never
        // touches the list. For example, with all ten items loaded, startIndex becomes 10 and
        // nothing is requested. The slice is copied out of the subList view because the
        // continuation removes items from objects, which would invalidate a view.
        final ArrayList<T> subObjects = (objects != null && startIndex < objects.size() && count > 0)
                ? new ArrayList<T>(objects.subList(startIndex, Math.min(objects.size(), startIndex + Math.min(count, objects.size() - startIndex))))
                : null;

        // Needed since lambda expressions require final objects from the outside scope:
        final int listStart = startIndex;

        return get(subObjects, payloadType, authOption)
                .continueWith((ListPayloadResponse<T> resp) -> {
                    // Walking backwards keeps the lower indices valid while items that carry an
                    // error are removed from both the payload and the caller's list. This keeps
                    // payload position i matched to list position listStart + i, which relies on
                    // the server returning items in the order they were requested.
                    if (resp.getCode() >= 0) {
                        if (resp.getPayload() != null) {
                            for (int index = resp.getPayload().size() - 1; index >= 0; index--) {
                                T payloadItem = resp.getPayload().get(index);

                                if (payloadItem instanceof DumbstruckObject && ((DumbstruckObject) payloadItem).getError() != null) {
                                    resp.getPayload().remove(index);
                                    objects.remove(listStart + index);
                                }
                            }

                            // A PageableList takes the whole slice in one setAll call; a plain
                            // list is overwritten item by item at the same positions.
                            if (objects instanceof PageableList<?>) {
                                PageableList<T> dsObjects = (PageableList<T>) objects;
                                dsObjects.setAll(listStart, resp.getPayload());
                            } else {
                                for (int index = 0; index < resp.getPayload().size(); index++) {
                                    objects.set(listStart + index, resp.getPayload().get(index));
                                }
                            }
                        }
                    }

                    return resp;
                });
    }

    /**
     * Defaults to REQUIRED auth with no qualifying object.
     */
    public <T extends IdentifiedObject> Task<IdListPayloadResponse<T>> list(Class<T> payloadType, String... qualifiers) {
        return list(payloadType, AuthOption.REQUIRED, null, qualifiers);
    }

    public <T extends IdentifiedObject> Task<IdListPayloadResponse<T>> list(Class<T> payloadType, AuthOption authOption, String... qualifiers) {
        return list(payloadType, authOption, null, qualifiers);
    }

    public <T extends IdentifiedObject> Task<IdListPayloadResponse<T>> list(Class<T> payloadType, Object qualifyingObj, String... additionalQualifiers) {
        return list(payloadType, AuthOption.REQUIRED, qualifyingObj, additionalQualifiers);
    }

    public <T extends IdentifiedObject> Task<IdListPayloadResponse<T>> list(Class<T> payloadType, AuthOption authOption, Object qualifyingObj, String... additionalQualifiers) {
        return list(payloadType, authOption, qualifyingObj, qualifyingObj != null ? qualifyingObj.getClass() : null, additionalQualifiers);
    }

    /**
     * Lists identifiers of T, optionally scoped by a qualifying object whose fields become the
     * parameters. An explicit qualifyingObjType takes precedence; without it the object's own
     * class goes to the factory. With no object at all, both the type and the object are null.
     */
    public <T extends IdentifiedObject> Task<IdListPayloadResponse<T>> list(Class<T> payloadType,
                                                                            AuthOption authOption,
                                                                            Object qualifyingObj,
                                                                            Class<?> qualifyingObjType,
                                                                            String... additionalQualifiers) {

        PayloadServiceDefinition<T> serviceDefinition = PayloadServiceDefinition.Factory.create(
                ACTION_LIST,
                payloadType,
                qualifyingObjType == null && qualifyingObj != null ? qualifyingObj.getClass() : qualifyingObjType,
                true,
                additionalQualifiers);
        serviceDefinition.setAuthOption(authOption);

        return makeIdListPayloadServiceCall(serviceDefinition, generateParameters(qualifyingObj));
    }
    
    /**
     * Builds the same definition as list, but reads the reply as a StringListPayloadResponse, and
     * T is not required to be an IdentifiedObject.
     */
    public <T> Task<StringListPayloadResponse<T>> stringList(Class<T> payloadType, String... qualifiers) {
        return stringList(payloadType, AuthOption.REQUIRED, null, qualifiers);
    }

    public <T> Task<StringListPayloadResponse<T>> stringList(Class<T> payloadType, AuthOption authOption, String... qualifiers) {
        return stringList(payloadType, authOption, null, qualifiers);
    }

    public <T> Task<StringListPayloadResponse<T>> stringList(Class<T> payloadType, Object qualifyingObj, String... additionalQualifiers) {
        return stringList(payloadType, AuthOption.REQUIRED, qualifyingObj, additionalQualifiers);
    }

    public <T> Task<StringListPayloadResponse<T>> stringList(Class<T> payloadType, AuthOption authOption, Object qualifyingObj, String... additionalQualifiers) {
        return stringList(payloadType, authOption, qualifyingObj, qualifyingObj != null ? qualifyingObj.getClass() : null, additionalQualifiers);
    }

    public <T> Task<StringListPayloadResponse<T>> stringList(Class<T> payloadType,
                                                                            AuthOption authOption,
                                                                            Object qualifyingObj,
                                                                            Class<?> qualifyingObjType,
                                                                            String... additionalQualifiers) {

        PayloadServiceDefinition<T> serviceDefinition = PayloadServiceDefinition.Factory.create(
                ACTION_LIST,
                payloadType,
                qualifyingObjType == null && qualifyingObj != null ? qualifyingObj.getClass() : qualifyingObjType,
                true,
                additionalQualifiers);
        serviceDefinition.setAuthOption(authOption);

        return makeStringListPayloadServiceCall(serviceDefinition, generateParameters(qualifyingObj));
    }

    /**
     * Sets or clears a like on obj. The object's class is the qualifying type, there is no payload
     * type, and liked is sent as "true" or "false" next to the object's own parameters. The auth
     * option is not set here, so the definition keeps whatever the factory gave it.
     */
    public Task<Response> like(Object obj, boolean liked) {
        if (obj == null) {
            return Async.wrap(() -> setResponse(new IdListPayloadResponse(),
                    Response.ErrorType.PARAMETER_ERROR,
                    -1,
                    "Object is required for LIKE action."));
        }

        ServiceDefinition serviceDefinition = ServiceDefinition.Factory.create(ACTION_LIKE, null, obj.getClass());

        return makeServiceCall(serviceDefinition, generateParameters(obj).setValue(PARAMETER_LIKED, Boolean.toString(liked)));
    }

    /**
     * Creates one object with REQUIRED auth, reading the created object back as the payload.
     */
    public <T> Task<PayloadResponse<T>> create(T object, Class<T> payloadType, String... additionalQualifiers) {
        return create(object, payloadType, AuthOption.REQUIRED, additionalQualifiers);
    }

    public <T> Task<PayloadResponse<T>> create(T object, Class<T> payloadType, AuthOption authOption, String... additionalQualifiers) {
        if (object == null) {
            return Async.wrap(() -> setResponse(new PayloadResponse<>(),
                    Response.ErrorType.PARAMETER_ERROR,
                    -1,
                    "Object(s) are required for CREATE action."));
        }
        
        PayloadServiceDefinition<T> serviceDefinition = PayloadServiceDefinition.Factory.create(ACTION_CREATE, payloadType, null, additionalQualifiers);
        serviceDefinition.setAuthOption(authOption);
        
        return makePayloadServiceCall(serviceDefinition, generateParameters(object));
    }
    
    public <T> Task<ListPayloadResponse<T>> create(ArrayList<T> objects, Class<T> payloadType, String... additionalQualifiers) {
        return create(objects, payloadType, AuthOption.REQUIRED, additionalQualifiers);
    }

    /**
     * Creates several objects in one request and reads them back as a list. Only a null list is
     * rejected; an empty list is sent.
     */
    public <T> Task<ListPayloadResponse<T>> create(final ArrayList<T> objects, Class<T> payloadType, AuthOption authOption, String... additionalQualifiers) {
        if (objects == null) {
            return Async.wrap(() -> setResponse(new ListPayloadResponse<>(),
                    Response.ErrorType.PARAMETER_ERROR,
                    -1,
                    "Object(s) are required for CREATE action."));
        }

        PayloadServiceDefinition<T> serviceDefinition = PayloadServiceDefinition.Factory.create(ACTION_CREATE, payloadType, null, additionalQualifiers);
        serviceDefinition.setAuthOption(authOption);

        return makeListPayloadServiceCall(serviceDefinition, generateParameters(objects));
    }

    public Task<Response> delete(Object object, String... additionalQualifiers) {
        return delete(object, AuthOption.REQUIRED, additionalQualifiers);
    }
    
    /**
     * The object's class is the qualifying type and there is no payload type, so the reply is a
     * plain Response.
     */
    public Task<Response> delete(Object object, AuthOption authOption, String... additionalQualifiers) {
        if (object == null) {
            return Async.wrap(() -> setResponse(new PayloadResponse<Response>(),
                    Response.ErrorType.PARAMETER_ERROR,
                    -1,
                    "Object(s) are required for DELETE action."));
        }
        
        ServiceDefinition serviceDefinition = ServiceDefinition.Factory.create(ACTION_DELETE, null, object.getClass(), additionalQualifiers);
        serviceDefinition.setAuthOption(authOption);
        
        return makeServiceCall(serviceDefinition, generateParameters(object));
    }

    public <T> Task<ListPayloadResponse<T>> match(T object, Class<T> payloadType) {
        return match(object, payloadType, AuthOption.REQUIRED);
    }

    /**
     * Sends one object's parameters under the match action and reads back a list of T.
     */
    public <T> Task<ListPayloadResponse<T>> match(T object, Class<T> payloadType, AuthOption authOption) {
        if (object == null) {
            return Async.wrap(() -> setResponse(new ListPayloadResponse<>(),
                    Response.ErrorType.PARAMETER_ERROR,
                    -1,
                    "Object(s) are required for MATCH action."));
        }

        PayloadServiceDefinition<T> serviceDefinition = PayloadServiceDefinition.Factory.create(ACTION_MATCH, payloadType, null);
        serviceDefinition.setAuthOption(authOption);

        return makeListPayloadServiceCall(serviceDefinition, generateParameters(object));
    }

    public <T> Task<ListPayloadResponse<T>> match(ArrayList<T> objects, Class<T> payloadType) {
        return match(objects, payloadType, AuthOption.REQUIRED);
    }

    /**
     * List form of match; a null or empty list is rejected before any request is made.
     */
    public <T> Task<ListPayloadResponse<T>> match(ArrayList<T> objects, Class<T> payloadType, AuthOption authOption) {
        if (objects == null || objects.size() == 0) {
            return Async.wrap(() -> setResponse(new ListPayloadResponse<>(),
                    Response.ErrorType.PARAMETER_ERROR,
                    -1,
                    "Object(s) are required for MATCH action."));
        }
        
        PayloadServiceDefinition<T> serviceDefinition = PayloadServiceDefinition.Factory.create(ACTION_MATCH, payloadType, null);
        serviceDefinition.setAuthOption(authOption);
        
        return makeListPayloadServiceCall(serviceDefinition, generateParameters(objects));
    }

    public <T> Task<ListPayloadResponse<T>> search(String searchString, Class<T> payloadType) {
        return search(searchString, payloadType, AuthOption.REQUIRED);
    }

    /**
     * Sends only the search string, plus the client parameters that are merged later. An empty
     * string passes the null check and is sent.
     */
    public <T> Task<ListPayloadResponse<T>> search(String searchString, Class<T> payloadType, AuthOption authOption) {
        if (searchString == null) {
            return Async.wrap(() -> setResponse(new ListPayloadResponse<>(),
                    Response.ErrorType.PARAMETER_ERROR,
                    -1,
                    "Search string is required for Search action."));
        }

        PayloadServiceDefinition<T> serviceDefinition = PayloadServiceDefinition.Factory.create(ACTION_SEARCH, payloadType, null);
        serviceDefinition.setAuthOption(authOption);

        ParameterMap params = new ParameterMap();
        params.addValue(PARAMETER_SEARCH_STRING, searchString);

        return makeListPayloadServiceCall(serviceDefinition, params);
    }

    public Task<Response> update(Object object) {
        return update(object, AuthOption.REQUIRED);
    }
    
    /**
     * Unlike delete, the object's class is passed as the payload type rather than as the
     * qualifying type.
     */
    public Task<Response> update(Object object, AuthOption authOption) {
        if (object == null) {
            return Async.wrap(() -> setResponse(new PayloadResponse<Response>(),
                    Response.ErrorType.PARAMETER_ERROR,
                    -1,
                    "Object(s) are required for UPDATE action."));
        }
        
        ServiceDefinition serviceDefinition = ServiceDefinition.Factory.create(ACTION_UPDATE, object.getClass(), null);
        serviceDefinition.setAuthOption(authOption);

        return makeServiceCall(serviceDefinition, generateParameters(object));
    }

    public <T> Task<Response> update(ArrayList<T> objects, Class<T> objectType) {
        return update(objects,
                objectType,
                AuthOption.REQUIRED);
    }

    /**
     * The element class must be given because a list's element type is erased at runtime; a null
     * or empty list is rejected.
     */
    public <T> Task<Response> update(ArrayList<T> objects, Class<T> objectType, AuthOption authOption) {
        if (objects == null || objects.size() == 0) {
            return Async.wrap(() -> setResponse(new PayloadResponse<Response>(),
                    Response.ErrorType.PARAMETER_ERROR,
                    -1,
                    "Object(s) are required for UPDATE action."));
        }

        ServiceDefinition serviceDefinition = ServiceDefinition.Factory.create(ACTION_UPDATE, objectType, null);
        serviceDefinition.setAuthOption(authOption);

        return makeServiceCall(serviceDefinition, generateParameters(objects));
    }

    /**
     * Same shape as like: the object's class is the qualifying type, and follow is sent as "true"
     * or "false".
     */
    public Task<Response> follow(Object obj, boolean follow) {
        if (obj == null) {
            return Async.wrap(() -> setResponse(new IdListPayloadResponse(),
                    Response.ErrorType.PARAMETER_ERROR,
                    -1,
                    "Object is required for FOLLOW action."));
        }

        ServiceDefinition serviceDefinition = ServiceDefinition.Factory.create(ACTION_FOLLOW, null, obj.getClass());

        return makeServiceCall(serviceDefinition, generateParameters(obj).setValue(PARAMETER_FOLLOW, Boolean.toString(follow)));
    }

    public Task<PayloadResponse<Exists>> exists(Object object) {
        return exists(object, AuthOption.REQUIRED);
    }

    /**
     * Sends the object's parameters under the exists action, qualified by the object's class, and
     * reads the reply payload as Exists.
     */
    public Task<PayloadResponse<Exists>> exists(Object object, AuthOption authOption) {
        if (object == null) {
            return Async.wrap(() -> setResponse(new PayloadResponse<>(),
                    Response.ErrorType.PARAMETER_ERROR,
                    -1,
                    "Object(s) are required for EXISTS action."));
        }
        
        PayloadServiceDefinition<Exists> serviceDefinition = PayloadServiceDefinition.Factory.create(ACTION_EXISTS, Exists.class, object.getClass());
        serviceDefinition.setAuthOption(authOption);
        
        return makePayloadServiceCall(serviceDefinition, generateParameters(object));
    }

    public Task<Response> reset(Object object) {
        return reset(object, AuthOption.REQUIRED);    
    }

    public Task<Response> reset(Object object, String... additionalQualifiers) {
        return reset(object, AuthOption.REQUIRED, additionalQualifiers);
    }

    public Task<Response> reset(Object object, AuthOption authOption) {
        // The cast passes null as the qualifier array itself and picks the varargs overload
        // explicitly, so the factory receives a null array.
        return reset(object, authOption, (String[])null);
    }

    /**
     * The object's class is the qualifying type, with no payload type, and the reply is a plain
     * Response.
     */
    public Task<Response> reset(Object object, AuthOption authOption, String... additionalQualifiers) {
        if (object == null) {
            return Async.wrap(() -> setResponse(new PayloadResponse<Response>(),
                    Response.ErrorType.PARAMETER_ERROR,
                    -1,
                    "Object(s) are required for RESET action."));
        }

        ServiceDefinition serviceDefinition = ServiceDefinition.Factory.create(ACTION_RESET, null, object.getClass(), additionalQualifiers);
        serviceDefinition.setAuthOption(authOption);

        return makeServiceCall(serviceDefinition, generateParameters(object));
    }

    /**
     * Uses the object's runtime class; a null object passes a null type and is then rejected by
     * the overload below.
     */
    public <T> Task<Response> acknowledge(Object object) {
        return acknowledge(object, object != null ? object.getClass() : null);
    }

    public <T> Task<Response> acknowledge(Object object, Class<T> objectType) {
        if (object == null) {
            return Async.wrap(() -> setResponse(new Response(),
                    Response.ErrorType.PARAMETER_ERROR,
                    -1,
                    "Object(s) are required for ACKNOWLEDGE action."));
        }

        // No auth option is set, so the definition keeps whatever the factory gave it.
        ServiceDefinition serviceDefinition = ServiceDefinition.Factory.create(ACTION_ACKNOWLEDGE, null, objectType, null);

        return makeServiceCall(serviceDefinition, generateParameters(object));
    }

    /**
     * List form of acknowledge; a null or empty list is rejected, and objectType supplies the
     * qualifying type.
     */
    public <T> Task<Response> acknowledge(ArrayList<T> objects, Class<T> objectType) {
        if (objects == null || objects.size() == 0) {
            return Async.wrap(() -> setResponse(new Response(),
                    Response.ErrorType.PARAMETER_ERROR,
                    -1,
                    "Object(s) are required for ACKNOWLEDGE action."));
        }

        ServiceDefinition serviceDefinition = ServiceDefinition.Factory.create(ACTION_ACKNOWLEDGE, null, objectType, null);

        return makeServiceCall(serviceDefinition, generateParameters(objects));
    }

    public Task<Response> updateMultipart(Object object, Multipart... parts) {
        return updateMultipart(object, AuthOption.REQUIRED, parts);
    }

    /**
     * Updates an object and uploads binary parts in one multipart request. The object's parameters
     * are built with the skip-encoding flag set because they travel as form fields, not in a URL.
     * Any parameter named like a part is removed, so that value is sent only as the part.
     */
    public Task<Response> updateMultipart(Object object, AuthOption authOption, Multipart... parts) {
        if (object == null) {
            return Async.wrap(() -> setResponse(new PayloadResponse<Response>(),
                    Response.ErrorType.PARAMETER_ERROR,
                    -1,
                    "Object(s) are required for UPDATE action."));
        }

        ServiceDefinition serviceDefinition = ServiceDefinition.Factory.create(ACTION_UPDATE, object.getClass(), null);
        serviceDefinition.setAuthOption(authOption);

        ParameterMap parameters = generateParameters(object, true);
        if (parameters != null && parts != null) {
            for (Multipart part : parts) {
                parameters.removeValues(part.getPartName());
            }
        }

        return makeMultipartServiceCall(serviceDefinition, parameters, parts);
    }

    /**
     * Multipart counterpart of makeServiceCall, run on the continuation of getAuth. The token
     * travels as a form field named accessToken. Each parameter becomes one form field, with
     * multiple values joined by commas, so the values a and b become "a,b". Client parameters are
     * not added on this path.
     */
    public Task<Response> makeMultipartServiceCall(ServiceDefinition serviceDefinition, ParameterMap parameters, Multipart... parts) {
        return getAuth(serviceDefinition.getAuthOption()).continueWith((auth) -> {
            ParameterMap params = parameters;
            boolean hasAuth = Authentication.isValid(auth);

            if (hasAuth) {
                // A map is created only when a token must be sent; without auth and without
                // parameters, no form fields are written.
                if (params == null) {
                    params = new ParameterMap();
                }

                params.setValue("accessToken", auth.getAccessToken(), true);
            } else if (serviceDefinition.getAuthOption() == AuthOption.REQUIRED) {
                return setResponse(new Response(),
                        Response.ErrorType.PARAMETER_ERROR,
                        -1,
                        "Could not get a valid authentication");
            }

            InputStream in = null;
            MultipartUtil multipart = null;

            try {
                multipart = new MultipartUtil(hostPath + serviceDefinition.getPath(), "UTF-8");

                if (params != null) {
                    for (String key : params.getKeys()) {
                        multipart.addFormField(key, StringUtils.join(params.getValues(key), ","));
                    }
                }

                if (parts != null) {
                    for (Multipart part : parts) {
                        multipart.addPart(part);
                    }
                }

                // finish sends the request and returns the connection, whose input stream is read
                // as a Response. An HTTP error status makes getInputStream throw, which lands in
                // the catch below as a CONNECTION_ERROR.
                HttpURLConnection httpConnection = multipart.finish();

                in = httpConnection.getInputStream();
                return mapper.readValue(in, Response.class);
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Could not read response from app server.", e);
                return setResponse(new PayloadResponse<>(),
                        Response.ErrorType.CONNECTION_ERROR,
                        -1,
                        "Could not read response from app server");
            } finally {
                // The reply stream and the multipart helper are closed whether reading succeeded
                // or failed.
                CloseableUtil.closeQuietly(in);
                if (multipart != null) {
                    multipart.close();
                }
            }
        });
    }

    /**
     * Clears the cached session unless it is an error Authentication; an error one left by a
     * failed login stays in place, so getCurrentAuth can still report it.
     */
    public void invalidateAuth() {
        if (auth != null && !auth.isError()) {
            auth = null;
        }
    }

    /**
     * Exposes the configured mapper so that other code can read or write JSON with the same date
     * format, null handling and accessor rules.
     */
    public ObjectMapper getMapper() {
        return mapper;
    }
}

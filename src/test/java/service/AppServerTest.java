/*
 * Drives the app's AppServer client against an AppServerStub started once for the class, and in
 * one test against a local HttpServer whose handlers answer with a 500 or an HTML body. Each test
 * awaits the client's Task with Async.await, then checks both the returned Response and the
 * requests the stub logged. The log is cleared before every test and again after any setup calls,
 * so request indexes start at the client's own calls. Most tests use the shared
 * Dumbstruck.AppServer() client, whose current auth carries over from call to call; appServerAt
 * builds a separate client for another base URL.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import application.Dumbstruck;

import appserverstub.AppServerStub;

import com.sun.net.httpserver.HttpServer;

import host.Device;
import host.OtherDevice;
import host.StandIns;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import model.appserver.AuthOption;
import model.appserver.ListPayloadResponse;
import model.appserver.PayloadResponse;
import model.appserver.Response;
import model.dumbstruck.User;

import org.apache.commons.lang3.StringUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import threading.Async;

/**
 * How every job's server call travels: the envelope's codes, the auth each call asks for, the
 * switch to a form POST for long queries and list parameters, against the stand-in (and a
 * small server of the test's own for answers the stand-in never gives).
 */
@RunWith(RobolectricTestRunner.class)
public class AppServerTest {

    /**
     * The exact message the client gives for any unreadable answer; assertConnectionError compares
     * against it word for word.
     */
    private static final String CONNECTION_ERROR = "Could not read response from app server";

    /**
     * Static, so one stub serves every test of the class; the usernames the tests sign up all
     * differ from one another.
     */
    private static AppServerStub server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIns.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void forgetRequests() {
        // Only the request log is cleared, so getRequests() shows just this test's calls.
        server.clearRequests();
    }

    @Test
    public void theEnvelopeGivesThePayloadOnSuccessAndTheServersMessageOnAnError() throws Exception {
        // Signing up through the stub gives a real user id to fetch.
        OtherDevice ann = OtherDevice.signUp(server, "asann", "secret1");

        // No credentials are stored, yet PREFERRED still sends the call; code 1 with a payload is
        // the success shape of the envelope.
        PayloadResponse<User> found = Async.await(appServer().get(new User(ann.id), User.class, AuthOption.PREFERRED));
        assertEquals(1, found.getCode());
        assertEquals("asann", found.getPayload().getUsername());
        assertTrue("a fetched object counts as loaded", found.getPayload().isLoaded());

        // No account has this address, so the server's own code -6 and message come through
        // unchanged instead of becoming a connection error.
        Response reset = Async.await(appServer().reset(User.forEmailMatch("nobody@example.com"), AuthOption.NOT_REQUIRED, "password"));
        assertEquals(-6, reset.getCode());
        assertEquals("No account uses that email address.", reset.getMessage());
    }

    /**
     * Only a 200 with a JSON envelope is an answer: a 500 (GET or POST) and a body that is not
     * JSON both become code -1, CONNECTION_ERROR.
     */
    @Test
    public void anAnswerThatIsNotA200EnvelopeIsAConnectionError() throws Exception {
        List<String> methods = new ArrayList<>();
        // Port 0 lets the system pick a free port, read back below for the URL; backlog 0 keeps
        // the system default.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // Records the method of each request reaching /v2/get/, so the test can show that the long
        // id list went as a POST and still failed.
        broken.createContext("/v2/get/", exchange -> {
            methods.add(exchange.getRequestMethod());
            // A 500 with response length -1 sends no body at all.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        broken.createContext("/v2/reset/", exchange -> {
            // A 200 whose body is HTML, not a JSON envelope, so only the parsing step can fail.
            byte[] body = "<html>Service Unavailable</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        // A separate client with its own base URL; the shared client keeps pointing at the stub.
        AppServer brokenServer = appServerAt("http://127.0.0.1:" + broken.getAddress().getPort() + "/v2");
        try {
            assertConnectionError(Async.await(brokenServer.get(new User(1), User.class, AuthOption.NOT_REQUIRED)));
            // Ids 1 to 700 joined with commas come to about 2,690 characters (9 one-digit, 90
            // two-digit and 601 three-digit ids plus 699 commas), past 2048, so this call goes as
            // a POST.
            assertConnectionError(Async.await(brokenServer.get(placeholders(1, 700), User.class, AuthOption.NOT_REQUIRED)));
            assertConnectionError(Async.await(brokenServer.reset(User.forEmailMatch("ann@example.com"), AuthOption.NOT_REQUIRED, "password")));
            // One GET for the single user and one POST for the long list; reset goes to the other
            // context, which records nothing.
            assertEquals(Arrays.asList("GET", "POST"), methods);
        } finally {
            // stop(0) closes without waiting for open exchanges, and the finally block runs even
            // when an assertion fails.
            broken.stop(0);
        }
    }

    @Test
    public void aCallThatRequiresAuthIsNotSentWithoutASignIn() {
        // Nothing is stored to sign in with, and follow needs auth, so the client gives up on its
        // own.
        Response follow = Async.await(appServer().follow(new User(1), true));

        assertEquals(-1, follow.getCode());
        assertEquals(Response.ErrorType.PARAMETER_ERROR, follow.getErrorType());
        assertEquals("Could not get a valid authentication", follow.getMessage());
        // The empty log shows the failure came from the client, not from a rejected server call.
        assertTrue(server.getRequests().isEmpty());
    }

    /**
     * Stored credentials sign in once; the token then goes with every call, also with calls that
     * do not require it.
     */
    @Test
    public void storedCredentialsSignInOnceAndTheTokenGoesWithEveryCall() throws Exception {
        OtherDevice ben = OtherDevice.signUp(server, "asben", "secret1");
        OtherDevice cat = OtherDevice.signUp(server, "ascat", "secret1");
        // The client signs in with these credentials on the first call that wants auth.
        Device.storeCredentials("asben", "secret1");
        // Drops the two sign-ups' requests, so index 0 is the client's own authenticate call.
        server.clearRequests();

        assertEquals(1, Async.await(appServer().follow(new User(cat.id), true)).getCode());
        assertEquals(1, Async.await(appServer().get(new User(cat.id), User.class, AuthOption.NOT_REQUIRED)).getCode());

        // Only one authenticate request comes before both calls, so the second call reused the
        // token from the first sign-in.
        assertEquals(Arrays.asList("/v2/authenticate/user", "/v2/follow/user", "/v2/get/user"), paths());
        assertEquals("asben", server.getRequests().get(0).params.get("username"));
        String token = appServer().getCurrentAuth().getAccessToken();
        assertEquals(token, server.getRequests().get(1).params.get("accessToken"));
        assertEquals(token, server.getRequests().get(2).params.get("accessToken"));
        assertEquals(ben.id, appServer().getCurrentAuth().getUser().getId());

        // An expiry one millisecond in the past makes the saved token stale, so the next call that
        // needs auth authenticates again, as request index 3.
        appServer().getCurrentAuth().setExpiration(System.currentTimeMillis() - 1);
        assertEquals(1, Async.await(appServer().follow(new User(cat.id), false)).getCode());
        assertEquals("an expired token signs in again", "/v2/authenticate/user", server.getRequests().get(3).path);
    }

    /**
     * Each call also tells the server the device it comes from, as the device names itself.
     */
    @Test
    public void theDeviceInfoReachesTheServerAsTheDeviceNamesIt() {
        // Robolectric's ShadowBuild sets Build.MANUFACTURER and Build.MODEL for the client to
        // read.
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 7 Pro");
        // A new client aimed at the stub sends a reset, which needs no auth, so this is the only
        // request logged.
        Async.await(appServerAt(server.getBaseUrl()).reset(User.forEmailMatch("nobody@example.com"), AuthOption.NOT_REQUIRED, "password"));

        // The literal Android, the manufacturer and the model joined by hyphens, with the space
        // inside the model kept.
        assertEquals("Android-Google-Pixel 7 Pro", last().params.get("deviceType"));
        assertEquals("35", last().params.get("deviceOperatingSystem"));
    }

    @Test
    public void aRejectedSignInClearsTheCredentialsAndSendsNothingElse() throws Exception {
        OtherDevice.signUp(server, "asdan", "secret1");
        // The account exists, but the stored password differs, so the sign-in is refused.
        Device.storeCredentials("asdan", "wrong-pw");
        server.clearRequests();

        Response follow = Async.await(appServer().follow(new User(1), true));

        assertEquals(-1, follow.getCode());
        // Only the authenticate request went out; follow was never sent after the refusal.
        assertEquals(Arrays.asList("/v2/authenticate/user"), paths());
        assertTrue(appServer().getCurrentAuth().isError());
        assertEquals("The password is incorrect.", appServer().getCurrentAuth().getResponse().getMessage());
        // The refusal wipes the credentials both from the Credentials object and from the
        // KeyCredentialsUser preference.
        assertFalse(Dumbstruck.Credentials().isValid());
        assertNull(Dumbstruck.Preferences().getString("KeyCredentialsUser", null));
    }

    /**
     * PREFERRED without credentials still sends the call, without a token; NOT_REQUIRED does not
     * sign in even with credentials stored.
     */
    @Test
    public void optionalAuthSendsTheCallWithoutSigningIn() throws Exception {
        OtherDevice eve = OtherDevice.signUp(server, "aseve", "secret1");
        server.clearRequests();

        assertEquals(1, Async.await(appServer().get(new User(eve.id), User.class, AuthOption.PREFERRED)).getCode());
        // Credentials are stored now, yet the NOT_REQUIRED call below still makes no authenticate
        // request, as the two-entry path list shows.
        Device.storeCredentials("aseve", "secret1");
        assertEquals(1, Async.await(appServer().get(new User(eve.id), User.class, AuthOption.NOT_REQUIRED)).getCode());

        assertEquals(Arrays.asList("/v2/get/user", "/v2/get/user"), paths());
        assertFalse(server.getRequests().get(0).params.containsKey("accessToken"));
        assertFalse(server.getRequests().get(1).params.containsKey("accessToken"));
    }

    /**
     * Several objects send each key once, as keyList with the distinct values; one object sends
     * key. A query past 2048 characters goes as a form POST to the same path, token included.
     */
    @Test
    public void listsGoAsKeyListAndLongQueriesAsAFormPost() throws Exception {
        OtherDevice fay = OtherDevice.signUp(server, "asfay", "secret1");
        OtherDevice gus = OtherDevice.signUp(server, "asgus", "secret1");
        // Fay is listed twice; the request must still carry her id only once.
        ArrayList<User> two = new ArrayList<>(Arrays.asList(new User(fay.id), new User(gus.id), new User(fay.id)));
        Device.storeCredentials("asfay", "secret1");
        server.clearRequests();

        // Three User objects in one call; the payload holds the two distinct users in first-seen
        // order.
        ListPayloadResponse<User> both = Async.await(appServer().get(two, User.class, AuthOption.NOT_REQUIRED));
        assertEquals(Arrays.asList("asfay", "asgus"), both.getPayload().stream().map(User::getUsername).collect(Collectors.toList()));
        AppServerStub.Request listed = server.getRequests().get(0);
        // The key is id, so the list parameter is idList, the ids joined by commas with no spaces.
        assertEquals(fay.id + "," + gus.id, listed.params.get("idList"));
        assertFalse(listed.params.containsKey("id"));

        // 420 copies of a five-letter word make a 2,100-character search string, longer than 2048
        // on its own.
        String longSearch = StringUtils.repeat("asgus", 420);
        ListPayloadResponse<User> found = Async.await(appServer().search(longSearch, User.class));
        // Any non-negative code passes; this part checks how the call travelled, not what it
        // found.
        assertTrue(found.getCode() >= 0);
        AppServerStub.Request posted = last();
        assertEquals("POST /v2/search/user", posted.method + " " + posted.path);
        assertEquals(longSearch, posted.params.get("searchString"));
        // The POST form carries the same token as the client's current auth.
        assertEquals(appServer().getCurrentAuth().getAccessToken(), posted.params.get("accessToken"));

        // A short search stays under the limit and goes back to GET.
        Async.await(appServer().search("asgus", User.class));
        assertEquals("GET", last().method);
    }

    /**
     * The application's shared client, so its auth state carries over between calls within a test.
     */
    private static AppServer appServer() {
        return Dumbstruck.AppServer();
    }

    /**
     * The app reads its server's address when the AppServer is made.
     */
    private static AppServer appServerAt(String url) {
        // The current property is saved and put back in the finally block, so the shared
        // configuration holds after the new client is built.
        String standIn = System.getProperty("dumbstruck.appserver.url");
        System.setProperty("dumbstruck.appserver.url", url);
        try {
            return new AppServer();
        } finally {
            System.setProperty("dumbstruck.appserver.url", standIn);
        }
    }

    /**
     * Bare Users with the ids firstId to firstId + count - 1; a count of 0 gives an empty list.
     */
    private static ArrayList<User> placeholders(long firstId, int count) {
        ArrayList<User> users = new ArrayList<>();
        for (long id = firstId; id < firstId + count; id++) {
            users.add(new User(id));
        }
        return users;
    }

    /**
     * All three parts must match: code -1, the CONNECTION_ERROR type and the fixed message.
     */
    private static void assertConnectionError(Response response) {
        assertEquals(-1, response.getCode());
        assertEquals(Response.ErrorType.CONNECTION_ERROR, response.getErrorType());
        assertEquals(CONNECTION_ERROR, response.getMessage());
    }

    /**
     * Paths in the order the stub logged the requests.
     */
    private static List<String> paths() {
        return server.getRequests().stream().map(r -> r.path).collect(Collectors.toList());
    }

    /**
     * Needs at least one logged request; an empty log throws IndexOutOfBoundsException.
     */
    private static AppServerStub.Request last() {
        List<AppServerStub.Request> requests = server.getRequests();
        return requests.get(requests.size() - 1);
    }
}

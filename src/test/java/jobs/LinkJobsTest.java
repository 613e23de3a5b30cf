/*
 * Checks that deep-link intents and notification taps open the right page with the expected back
 * stack, both signed in and signed out. Each test first sets up users, follows and posts on the
 * stub server through OtherDevice, and stores credentials only when the app should start signed
 * in. It then launches an intent and waits for the target activity. Finally it compares the stack
 * of activity classes, reading requests the stub recorded through reached and last. The
 * notification tests deliver a Bundle to the GcmListener service, take the posted notification
 * from the shadow NotificationManager and launch its saved content intent, then query the server
 * directly through notificationIds and post.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import application.Dumbstruck;
import application.service.gcm.GcmListener;

import com.evdevo.dumbstruck.AnonymousTagActivity;
import com.evdevo.dumbstruck.ConversationsActivity;
import com.evdevo.dumbstruck.HomeActivity;
import com.evdevo.dumbstruck.MeProfileActivity;
import com.evdevo.dumbstruck.MessagesActivity;
import com.evdevo.dumbstruck.PeopleActivity;
import com.evdevo.dumbstruck.ProfileActivity;
import com.evdevo.dumbstruck.StartActivity;
import com.evdevo.dumbstruck.R;
import com.evdevo.dumbstruck.TagActivity;
import com.evdevo.dumbstruck.TestDriveActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import appserverstub.AppServerStub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import host.Device;
import host.JobTest;
import host.OtherDevice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Deep links (dumbstruck://referrer/action?params) and notification intents: the launch opens the
 * linked page on top of the back stack the app builds for it.
 */
public class LinkJobsTest extends JobTest {

    /**
     * A profile link opens that user's profile with home beneath it, so back leads home.
     */
    @Test
    public void profileLinkOpensTheProfileOverHome() throws Exception {
        OtherDevice ben = OtherDevice.signUp(server, "ben29", "secret1");
        ben.post("Kites over the bay");
        OtherDevice.signUp(server, "ann29", "secret1");
        // Storing credentials after the other accounts exist makes ann29 the app's user, so the
        // launch below opens a signed-in page rather than the start page.
        Device.storeCredentials("ann29", "secret1");

        // The u query parameter carries ben's numeric id; link wraps the whole uri in an
        // ACTION_VIEW intent.
        device.launch(link("dumbstruck://friend/profile?u=" + ben.id));
        ProfileActivity profile = waitFor(ProfileActivity.class);
        // The post text is awaited first because the profile fills in asynchronously; the name
        // check after it then sees a loaded page.
        waitUntil("ben29's profile shows his post", () -> shownText(profile, "Kites over the bay") != null);
        assertNotNull(shownText(profile, "BEN29"));
        // Home sits beneath the profile although the link named only the profile, so the app
        // builds that parent itself.
        assertEquals(Arrays.asList(HomeActivity.class, ProfileActivity.class), stack());

        device.back();
        waitFor(HomeActivity.class);
    }

    /**
     * Each page a link names opens with the back stack of its presentation: a core page
     * alone over what was shown, a modal page over home, a modal child over its parent.
     */
    @Test
    public void linksOpenTheirPagesWithTheirBackStacks() throws Exception {
        OtherDevice ben = OtherDevice.signUp(server, "ben29b", "secret1");
        OtherDevice ann = OtherDevice.signUp(server, "ann29b", "secret1");
        // This follow makes ann29b one of ben's followers, which the people page must list.
        ann.follow(ben.id);
        Device.storeCredentials("ann29b", "secret1");

        device.launch(link("dumbstruck://friend/people?u=" + ben.id));
        PeopleActivity people = waitFor(PeopleActivity.class);
        waitUntil("ben29b's followers list ann29b", () -> shownText(people, "ann29b") != null);
        assertEquals(Arrays.asList(HomeActivity.class, PeopleActivity.class), stack());

        device.launch(link("dumbstruck://friend/messages?u=" + ben.id));
        waitFor(MessagesActivity.class);
        // The messages link yields a three-deep stack, with the conversations page inserted
        // between home and the thread.
        assertEquals(Arrays.asList(HomeActivity.class, ConversationsActivity.class, MessagesActivity.class), stack());

        device.launch(link("dumbstruck://friend/me"));
        MeProfileActivity me = waitFor(MeProfileActivity.class);
        waitUntil("the own profile shows", () -> shownText(me, "ANN29B") != null);
    }

    /**
     * A tag link names a hashtag, a category or a public feed; each opens the tag page
     * with that title and that feed.
     */
    @Test
    public void tagLinksOpenTheHashtagCategoryAndPublicFeed() throws Exception {
        OtherDevice ben = OtherDevice.signUp(server, "ben29c", "secret1");
        ben.post("Low tide #beach");
        OtherDevice.signUp(server, "ann29c", "secret1");
        Device.storeCredentials("ann29c", "secret1");

        // Each row holds the query, the expected page title, the endpoint the feed loads, the
        // request parameter to check and its value. For example, htag=beach must title the page
        // #beach and request /list/elicitations/hashtag with hashtag=beach. The public feed row
        // has no parameter, so its last two cells are null.
        String[][] links = {
                {"htag=beach", "#beach", "/list/elicitations/hashtag", "hashtag", "beach"},
                {"catg=comedy", "Comedy", "/list/elicitations/category", "category", "comedy"},
                {"pfeed=recent", "Recent", "/list/elicitations/recent", null, null},
        };
        for (String[] link : links) {
            // Clearing the recorded requests keeps the previous link's loads from satisfying this
            // link's reached and last checks.
            server.clearRequests();
            device.launch(link("dumbstruck://friend/tag?" + link[0]));
            TagActivity tag = waitFor(TagActivity.class);
            waitUntil(link[0] + " titles the page " + link[1], () -> shownText(tag, link[1]) != null);
            waitUntil(link[0] + " loads " + link[2], () -> reached(link[2]));
            if (link[3] != null) {
                // last returns the newest recorded request to that endpoint; its params hold the
                // form values the app sent.
                assertEquals(link[4], last(link[2]).params.get(link[3]));
            }
        }
        // After the loop the top page is the one the last row opened, the recent feed, which is
        // why the cast holds.
        TagActivity recent = (TagActivity) device.top();
        waitUntil("the recent feed shows ben29c's post", () -> shownText(recent, "Low tide #beach") != null);
    }

    /**
     * A post link puts the post first in the home feed, ahead of newer ones, and pops it
     * up.
     */
    @Test
    public void postLinkShowsThePostFirstInAPopup() throws Exception {
        OtherDevice ben = OtherDevice.signUp(server, "ben29f", "secret1");
        // The older post's id is kept so the link can name a post that would otherwise sort below
        // the newer one.
        long older = ben.post("Older post");
        ben.post("Newer post");
        OtherDevice ann = OtherDevice.signUp(server, "ann29f", "secret1");
        ann.follow(ben.id);
        Device.storeCredentials("ann29f", "secret1");

        device.launch(link("dumbstruck://friend/elicitation?e=" + older));
        HomeActivity home = waitFor(HomeActivity.class);
        waitUntil("the linked post pops up", () -> home.findViewById(R.id.closePopupButton) != null
                && home.findViewById(R.id.closePopupButton).isShown());
        assertEquals("Older post", ((TextView) home.findViewById(R.id.captionText)).getText().toString());
        // A post link leaves only home on the stack; the post shows as a popup inside it rather
        // than as its own page.
        assertEquals(Arrays.asList(HomeActivity.class), stack());
    }

    /**
     * Signed out, a link with an anonymous page (a tag, a post) opens it over the
     * start page; a link without one (a profile) opens only the start page.
     */
    @Test
    public void signedOutLinksOpenOnlyAnonymousPages() throws Exception {
        OtherDevice ben = OtherDevice.signUp(server, "ben29d", "secret1");
        long dunes = ben.post("Dunes #sand");

        device.launch(link("dumbstruck://friend/profile?u=" + ben.id));
        waitFor(StartActivity.class);
        // Settling lets any delayed navigation run, so a profile page opened late would still show
        // up in the stack check.
        device.settle(500);
        assertEquals(Arrays.asList(StartActivity.class), stack());

        device.launch(link("dumbstruck://friend/tag?htag=sand"));
        // Signed out, a tag link opens AnonymousTagActivity instead of TagActivity.
        AnonymousTagActivity tag = waitFor(AnonymousTagActivity.class);
        waitUntil("the tag page shows ben29d's post", () -> shownText(tag, "Dunes #sand") != null);
        assertEquals(Arrays.asList(StartActivity.class, AnonymousTagActivity.class), stack());

        device.launch(link("dumbstruck://friend/elicitation?e=" + dunes));
        // Signed out, a post link opens the test drive page rather than home.
        TestDriveActivity testDrive = waitFor(TestDriveActivity.class);
        waitUntil("the test drive shows the linked post", () -> shownText(testDrive, "Dunes #sand") != null);
        assertEquals(Arrays.asList(StartActivity.class, TestDriveActivity.class), stack());
    }

    /**
     * A push that comes while the app is not shown posts a notification; tapping it
     * opens the page of the interaction (a new follower's profile) and acknowledges it.
     */
    @Test
    public void notificationTapOpensTheFollowersProfileAndAcknowledgesIt() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann29e", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "ben29e", "secret1");
        // Ben's follow creates the interaction that ann29e's notification list returns.
        ben.follow(ann.id);
        // An empty suffix lists all of the user's notifications; with one follow, index 0 is the
        // only entry.
        long interactionId = notificationIds("ann29e", "secret1", "").get(0);
        Device.storeCredentials("ann29e", "secret1");

        Bundle push = new Bundle();
        push.putString(GcmListener.EXTRA_INTERACTION_ID, "" + interactionId);
        push.putString(GcmListener.EXTRA_MESSAGE, "ben29e is following you");
        // The listener service is set up by Robolectric and given the push directly, as if it came
        // from the gcm sender.
        Robolectric.setupService(GcmListener.class).onMessageReceived("gcm", push);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("the notification is posted", () -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);

        // getSavedIntent recovers the Intent wrapped in the notification's PendingIntent, so
        // launching it stands in for a tap.
        device.launch(shadowOf(notification.contentIntent).getSavedIntent());
        ProfileActivity profile = waitFor(ProfileActivity.class);
        waitUntil("ben29e's profile shows", () -> shownText(profile, "BEN29E") != null);
        waitUntil("the notification is acknowledged", () -> reached("/acknowledge/interaction"));
        // The unread list turns empty only after the acknowledgement the tap sent.
        assertTrue(notificationIds("ann29e", "secret1", "/unread").isEmpty());
    }

    /**
     * Of two unread notifications, tapping one acknowledges only it; the badge still
     * counts the other.
     */
    @Test
    public void notificationTapLeavesTheOtherUnreadOnTheBadge() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann29f", "secret1");
        OtherDevice.signUp(server, "ben29f", "secret1").follow(ann.id);
        OtherDevice.signUp(server, "cam29f", "secret1").follow(ann.id);
        // Two follows give two interactions; the list is newest first, so index 0 is cam29f's
        // follow, which matches the push text.
        long interactionId = notificationIds("ann29f", "secret1", "").get(0);
        Device.storeCredentials("ann29f", "secret1");

        Bundle push = new Bundle();
        push.putString(GcmListener.EXTRA_INTERACTION_ID, "" + interactionId);
        push.putString(GcmListener.EXTRA_MESSAGE, "cam29f is following you");
        Robolectric.setupService(GcmListener.class).onMessageReceived("gcm", push);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("the notification is posted", () -> shadowOf(notifications).size() == 1);

        device.launch(shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent());
        waitFor(ProfileActivity.class);
        waitUntil("the notification is acknowledged", () -> reached("/acknowledge/interaction"));
        // One unread notification remains, ben29f's, because the tap acknowledged only the pushed
        // interaction.
        assertEquals(1, notificationIds("ann29f", "secret1", "/unread").size());
        // The badge counter is polled because it may update after the acknowledgement request
        // completes.
        waitUntil("the badge counts the one still unread", () -> Dumbstruck.Me().notificationBadgeCount.get() == 1);
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private List<Class<?>> stack() {
        // device.activities is ordered bottom to top, so the result compares directly with lists
        // such as Home then Profile.
        return device.activities().stream().map(Object::getClass).collect(Collectors.toList());
    }

    /**
     * The ids of the user's notifications (all, or with "/unread" the unacknowledged ones), newest
     * first, as the server lists them to the user.
     */
    private static List<Long> notificationIds(String username, String password, String which) throws IOException {
        // The form is built by concatenation; the access token comes from the payload of the
        // authentication reply.
        String token = post("/authenticate/user", "username=" + username + "&password=" + password).path("accessToken").asText();
        // which is appended to the path: an empty string lists every notification, and /unread
        // lists only the unacknowledged ones.
        JsonNode ids = post("/list/interactions/user/notification" + which, "accessToken=" + token).path("ids");
        List<Long> list = new java.util.ArrayList<>();
        // If ids is absent, path yields a missing node, which iterates over nothing, so the result
        // is an empty list.
        ids.forEach(id -> list.add(id.asLong()));
        return list;
    }

    private static JsonNode post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        // setDoOutput is required before getOutputStream can send the form body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Closing the output stream finishes the request body before the response is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an HTTP error status, so a refused call fails the
        // test.
        try (InputStream in = c.getInputStream()) {
            // Results come wrapped in a payload object; path returns a missing node instead of
            // null when it is absent.
            return new ObjectMapper().readTree(in).path("payload");
        }
    }




}

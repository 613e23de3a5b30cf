package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import appserverstub.AppServerStub;

import application.Dumbstruck;
import application.service.gcm.GcmListener;

import com.evdevo.dumbstruck.ConversationsActivity;
import com.evdevo.dumbstruck.CreateContentActivity;
import com.evdevo.dumbstruck.CreateElicitationActivity;
import com.evdevo.dumbstruck.HomeActivity;
import com.evdevo.dumbstruck.MessagesActivity;
import com.evdevo.dumbstruck.NotificationsActivity;
import com.evdevo.dumbstruck.ProfileActivity;
import com.evdevo.dumbstruck.R;

import content.ContentResult;

import host.Device;
import host.JobTest;
import host.Media;
import host.OtherDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import navigation.NavigationRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import page.Action;

import view.toolbar.CreateContentTopBar;

/**
 * Jobs of private messaging and notifications: send a message, read and answer a conversation,
 * the notifications page and push notifications.
 */
public class MessagingJobsTest extends JobTest {

    /**
     * From the conversations page the user opens the camera and, with a photo taken, picks
     * a recent conversation and a mutual follower on the message tab and sends the photo; both
     * conversations then head the list as sent. The host has no camera frame: the test hands the
     * app the photo the capture page would hand on, by the navigation that page makes.
     */
    @Test
    public void sendAPhotoToAConversationAndAMutualFollower() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann15", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "ben15", "secret1");
        OtherDevice cat = OtherDevice.signUp(server, "cat15", "secret1");
        OtherDevice dan = OtherDevice.signUp(server, "dan15", "secret1");
        for (OtherDevice friend : new OtherDevice[]{ben, cat}) {
            ann.follow(friend.id);
            friend.follow(ann.id);
        }
        ann.follow(dan.id);
        ben.message(ann.id);
        Device.storeCredentials("ann15", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        device.launch(null);
        tap(waitFor(HomeActivity.class).findViewById(R.id.toolbarItemPrimaryMessages));
        tap(waitFor(ConversationsActivity.class).findViewById(R.id.fab));
        waitFor(CreateContentActivity.class);
        handOnCapturedPhoto();

        CreateElicitationActivity create = waitFor(CreateElicitationActivity.class);
        waitUntil("the message tab lists cat15", () -> shownText(create, "cat15 Tester") != null);
        assertNull("dan15 does not follow back", shownText(create, "dan15 Tester"));
        tap(clickableAround(shownText(create, "ben15 Tester")));
        tap(clickableAround(shownText(create, "cat15 Tester")));
        tap(forwardButton(create));

        ConversationsActivity conversations = waitFor(ConversationsActivity.class);
        waitUntil("both conversations head the list as sent", () ->
                rowTexts(conversations).size() >= 2
                        && rowTexts(conversations).get(0).matches("cat15 .*Sent.*")
                        && rowTexts(conversations).get(1).matches("ben15 .*Sent.*"));
        AppServerStub.Request content = last("/create/content");
        assertEquals("false", content.params.get("publicFlag"));
        assertEquals("0", content.params.get("typeId"));
        AppServerStub.Request message = last("/create/message");
        assertEquals(ben.id + "," + cat.id, message.params.get("userIdList"));
        assertTrue(message.code > 0);
    }

    /**
     * Ben's new message shows in the conversations and its thread; opening it acknowledges
     * it and shows the recorder for a private reply; recording marks the message read. The host
     * stops at sending the reply: its camera writes no video to upload.
     */
    @Test
    public void openANewMessageAndRecordAReplyUntilTheSend() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann16", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "ben16", "secret1");
        ann.follow(ben.id);
        ben.follow(ann.id);
        long message = ben.message(ann.id);
        Device.storeCredentials("ann16", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);
        View messagesItem = home.findViewById(R.id.toolbarItemPrimaryMessages);
        waitUntil("the messages badge counts the new message", () -> hasBadge(messagesItem));
        tap(messagesItem);

        ConversationsActivity conversations = waitFor(ConversationsActivity.class);
        waitUntil("ben16's conversation shows a new message", () ->
                !rowTexts(conversations).isEmpty() && rowTexts(conversations).get(0).matches("ben16 .*New message.*"));
        waitUntil("the message is acknowledged", () -> reached("/acknowledge/message"));
        assertTrue(ids(last("/acknowledge/message")).contains("" + message));
        tap(clickableAround(shownText(conversations, "ben16")));

        MessagesActivity thread = waitFor(MessagesActivity.class);
        waitUntil("the thread shows the received message", () -> shownText(thread, "Received") != null);
        tap(clickableAround(shownText(thread, "Received")));
        waitUntil("the popup shows the recorder", () -> shownText(thread, "Record your reaction!") != null);

        closeToolTips(thread);
        View recordButton = thread.findViewById(R.id.revealOverlay);
        touchCentre(recordButton);
        touchCentre(recordButton);
        waitUntil("the reply is ready to send", () -> shownText(thread, "Send your reaction to ben16?") != null);
        AppServerStub.Request read = last("/update/message");
        assertEquals("" + message, read.params.get("id"));
        assertEquals("true", read.params.get("messageRead"));
        assertNotNull("the message reads as opened", shownText(thread, "Opened"));

        backTo(home);
        assertFalse("the messages badge is cleared", hasBadge(messagesItem));
    }

    /**
     * The notifications page lists what others did, in words; it acknowledges them, and the
     * follow button next to a new follower follows back.
     */
    @Test
    public void notificationsListNewsAndFollowBack() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann17", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "ben17", "secret1");
        long post = ann.post("Morning run");
        ben.follow(ann.id);
        ben.react(post);
        Device.storeCredentials("ann17", "secret1");

        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);
        View notificationsItem = home.findViewById(R.id.toolbarItemSecondaryNotifications);
        waitUntil("the notifications badge shows", () -> hasBadge(notificationsItem));
        tap(notificationsItem);

        NotificationsActivity page = waitFor(NotificationsActivity.class);
        waitUntil("both notifications are listed", () -> rowTexts(page).size() == 2);
        assertTrue(rowTexts(page).get(0), rowTexts(page).get(0).matches("ben17 reacted to your post \\d+[smhdw]"));
        assertTrue(rowTexts(page).get(1), rowTexts(page).get(1).matches("ben17 started following you \\d+[smhdw]"));
        waitUntil("they are acknowledged", () -> reached("/acknowledge/interaction"));
        waitUntil("the badge is cleared", () -> !hasBadge(page.findViewById(R.id.toolbarItemSecondaryNotifications)));

        tap(shown(page, v -> v.getId() == R.id.followSenderButton).get(0));
        waitUntil("the button shows ben17 followed", () -> !shown(page, v -> v.getId() == R.id.unFollowSenderButton).isEmpty());
        AppServerStub.Request follow = last("/follow/user");
        assertEquals("" + ben.id, follow.params.get("id"));
        assertEquals("true", follow.params.get("follow"));
    }

    /**
     * With the app closed, a push about a message posts a system notification; tapping it
     * opens the conversation and acknowledges the notification and the message.
     */
    @Test
    public void aPushWithTheAppClosedNotifiesAndOpensTheMessage() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann18", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "ben18", "secret1");
        ann.follow(ben.id);
        ben.follow(ann.id);
        long message = ben.message(ann.id);
        long interaction = ann.notifications().get(0);
        Device.storeCredentials("ann18", "secret1");

        push("ben18 sent you a message", interaction);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("a notification is posted", () -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getNotification((int) interaction);
        assertEquals("ben18 sent you a message", shadowOf(notification).getContentText());

        notification.contentIntent.send();
        MessagesActivity thread = waitFor(MessagesActivity.class);
        // The page is ben18's conversation; its title names him only if the conversations had
        // loaded before it opened, which a cold start leaves to chance.
        assertEquals(ben.id, thread.getPageLinkData().getParamAs("u", model.dumbstruck.User.class).getId());
        waitUntil("the thread shows the message", () -> shownText(thread, "Received") != null);
        waitUntil("the notification is acknowledged", () -> reached("/acknowledge/interaction"));
        assertTrue(ids(last("/acknowledge/interaction")).contains("" + interaction));
        waitUntil("the message is acknowledged", () -> reached("/acknowledge/message"));
        assertTrue(ids(last("/acknowledge/message")).contains("" + message));
    }

    /**
     * With the app open, a push about a new follower shows an in-app banner and counts on the
     * notifications badge; tapping the banner opens the follower's profile and acknowledges it.
     */
    @Test
    public void aPushWithTheAppOpenShowsABanner() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann18b", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "ben18b", "secret1");
        Device.storeCredentials("ann18b", "secret1");
        // A device draws frames as its clock goes; the host otherwise runs a whole animation at
        // once, and the banner would come and go within one step.
        ShadowChoreographer.setPaused(true);
        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);
        View notificationsItem = home.findViewById(R.id.toolbarItemSecondaryNotifications);
        device.settle(500);
        assertFalse(hasBadge(notificationsItem));

        ben.follow(ann.id);
        push("ben18b started following you", ann.notifications().get(0));

        waitUntil("the banner tells of the new follower", () -> shownText(home, "ben18b started following you") != null);
        waitUntil("the notifications badge counts it", () -> hasBadge(notificationsItem));
        assertEquals(0, shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        tap(clickableAround(shownText(home, "ben18b started following you")));
        ProfileActivity profile = waitFor(ProfileActivity.class);
        waitUntil("ben18b's profile", () -> shownText(profile, "BEN18B") != null);
        waitUntil("the notification is acknowledged", () -> reached("/acknowledge/interaction"));
    }

    // region Rules the jobs rest on

    /**
     * Recipients of a new message: a mutual follower who accepts no messages is not offered; one who stops
     * accepting them before the send makes the server refuse it, and the page says so and lets
     * the user try again.
     */
    @Test
    public void recipientsMustAcceptMessages() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann15r", "secret1");
        OtherDevice cat = OtherDevice.signUp(server, "cat15r", "secret1");
        OtherDevice dan = OtherDevice.signUp(server, "dan15r", "secret1");
        for (OtherDevice friend : new OtherDevice[]{cat, dan}) {
            ann.follow(friend.id);
            friend.follow(ann.id);
        }
        dan.update("messagesSetting", "0");
        Device.storeCredentials("ann15r", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        device.launch(null);
        tap(waitFor(HomeActivity.class).findViewById(R.id.toolbarItemPrimaryCamera));
        waitFor(CreateContentActivity.class);
        handOnCapturedPhoto();
        CreateElicitationActivity create = waitFor(CreateElicitationActivity.class);
        waitUntil("the message tab lists cat15r", () -> shownText(create, "cat15r Tester") != null);
        assertNull("dan15r accepts no messages", shownText(create, "dan15r Tester"));

        cat.update("messagesSetting", "0");
        tap(clickableAround(shownText(create, "cat15r Tester")));
        tap(forwardButton(create));
        waitUntil("the page says the message was not sent", () -> "Your message could not be sent. Please try again.".equals(alertMessage()));
        assertTrue(device.top() == create);
        forwardButton(create);
        assertTrue(last("/create/message").code < 0);
    }

    /**
     * From a thread, "New Message" needs the other user to accept messages and follow back,
     * and the user to follow them; only then does the camera open for a message to them.
     */
    @Test
    public void aNewMessageInAThreadNeedsAMutualFollow() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann15t", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "ben15t", "secret1");
        OtherDevice cat = OtherDevice.signUp(server, "cat15t", "secret1");
        OtherDevice dan = OtherDevice.signUp(server, "dan15t", "secret1");
        ben.follow(ann.id);
        ann.follow(cat.id);
        ann.follow(dan.id);
        dan.follow(ann.id);
        for (OtherDevice other : new OtherDevice[]{ben, cat, dan}) {
            other.message(ann.id);
        }
        Device.storeCredentials("ann15t", "secret1");
        // A thread asks for the camera as soon as it shows a message the user can answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        device.launch(null);
        tap(waitFor(HomeActivity.class).findViewById(R.id.toolbarItemPrimaryMessages));
        ConversationsActivity conversations = waitFor(ConversationsActivity.class);
        waitUntil("three conversations", () -> rowTexts(conversations).size() == 3);

        assertEquals("You can only message people who follow you back.", newMessageAlert(conversations, "ben15t"));
        assertEquals("cat15t is not accepting messages right now.", newMessageAlert(conversations, "cat15t"));
        assertNull(newMessageAlert(conversations, "dan15t"));
        CreateContentActivity camera = waitFor(CreateContentActivity.class);
        assertEquals(Action.ACQUIRE_MESSAGE_CONTENT, camera.getPageLinkData().getAction());
    }

    /**
     * As the sender: a reply to the user's message shows as a new reaction; opening it plays
     * the reply (no recorder) and marks the reaction read.
     */
    @Test
    public void theSenderOpeningAReplyMarksItRead() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann16r", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "ben16r", "secret1");
        ann.follow(ben.id);
        ben.follow(ann.id);
        long message = ann.message(ben.id);
        ben.react(message);
        Device.storeCredentials("ann16r", "secret1");

        device.launch(null);
        tap(waitFor(HomeActivity.class).findViewById(R.id.toolbarItemPrimaryMessages));
        ConversationsActivity conversations = waitFor(ConversationsActivity.class);
        waitUntil("ben16r's conversation shows a new reaction", () ->
                !rowTexts(conversations).isEmpty() && rowTexts(conversations).get(0).matches("ben16r .*New reaction.*"));
        tap(clickableAround(shownText(conversations, "ben16r")));

        MessagesActivity thread = waitFor(MessagesActivity.class);
        waitUntil("the message shows the reply", () -> shownText(thread, "Reacted") != null);
        tap(clickableAround(shownText(thread, "Reacted")));
        waitUntil("the reaction is marked read", () -> reached("/update/message"));
        AppServerStub.Request read = last("/update/message");
        assertEquals("" + message, read.params.get("id"));
        assertEquals("true", read.params.get("reactionRead"));
        waitUntil("the message reads as opened", () -> shownText(thread, "Opened") != null);
        assertNull("the sender gets no recorder", shownText(thread, "Record your reaction!"));
    }

    /**
     * Taps: a message's thumb opens the thread with its sender, a follower's picture opens
     * the follower's profile.
     */
    @Test
    public void notificationTapsGoToTheirTarget() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann17t", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "ben17t", "secret1");
        ann.follow(ben.id);
        ben.follow(ann.id);
        ben.message(ann.id);
        Device.storeCredentials("ann17t", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        device.launch(null);
        tap(waitFor(HomeActivity.class).findViewById(R.id.toolbarItemSecondaryNotifications));
        NotificationsActivity page = waitFor(NotificationsActivity.class);
        waitUntil("both notifications are listed", () -> rowTexts(page).size() == 2);
        assertTrue(rowTexts(page).get(0), rowTexts(page).get(0).matches("ben17t sent you a message .*"));

        tap(shown(page, v -> v.getId() == R.id.targetThumbImage).get(0));
        MessagesActivity thread = waitFor(MessagesActivity.class);
        assertEquals(ben.id, thread.getPageLinkData().getParamAs("u", model.dumbstruck.User.class).getId());
        waitUntil("the thread shows ben17t's message", () -> shownText(thread, "Received") != null);
        backTo(page);

        tap(shown(page, v -> v.getId() == R.id.senderImage).get(1));
        ProfileActivity profile = waitFor(ProfileActivity.class);
        waitUntil("ben17t's profile", () -> shownText(profile, "BEN17T") != null);
    }

    /**
     * With the conversations open, a message push puts the new message at the head of its
     * conversation and tells of it in a banner.
     */
    @Test
    public void aMessagePushWhileTheConversationsAreShown() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann18c", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "ben18c", "secret1");
        ann.follow(ben.id);
        ben.follow(ann.id);
        ann.message(ben.id);
        Device.storeCredentials("ann18c", "secret1");
        ShadowChoreographer.setPaused(true);

        device.launch(null);
        tap(waitFor(HomeActivity.class).findViewById(R.id.toolbarItemPrimaryMessages));
        ConversationsActivity conversations = waitFor(ConversationsActivity.class);
        waitUntil("the conversation shows the message sent", () ->
                !rowTexts(conversations).isEmpty() && rowTexts(conversations).get(0).matches("ben18c .*Sent.*"));

        ben.message(ann.id);
        push("ben18c sent you a message", ann.notifications().get(0));
        waitUntil("the banner tells of the message", () -> shownText(conversations, "ben18c sent you a message") != null);
        waitUntil("the conversation shows the new message", () -> rowTexts(conversations).get(0).matches("ben18c .*New message.*"));
    }

    /**
     * The push filter: a push without a usable interaction id is dropped before any server call; a
     * repeat of a push already shown is acknowledged instead of shown again.
     */
    @Test
    public void pushesThatAreNotShown() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann18r", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "ben18r", "secret1");
        ben.follow(ann.id);
        long interaction = ann.notifications().get(0);
        Device.storeCredentials("ann18r", "secret1");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        GcmListener broken = push("ben18r started following you", -1);
        waitUntil("the push is handled", () -> shadowOf(broken).isStoppedBySelf());
        assertFalse(reached("/get/interaction"));

        push("ben18r started following you", interaction);
        waitUntil("a notification is posted", () -> shadowOf(manager).size() == 1);
        assertFalse(reached("/acknowledge/interaction"));
        push("ben18r started following you", interaction);
        waitUntil("the repeat is acknowledged", () -> reached("/acknowledge/interaction"));
        assertTrue(ids(last("/acknowledge/interaction")).contains("" + interaction));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    // endregion

    // region Helpers

    /**
     * Opens the thread with the user from the conversations, taps "New Message" and returns the
     * alert's message (null for none), back on the conversations when there is one.
     */
    private String newMessageAlert(ConversationsActivity conversations, String username) {
        tap(clickableAround(shownText(conversations, username)));
        MessagesActivity thread = waitFor(MessagesActivity.class);
        waitUntil("the thread shows the message", () -> shownText(thread, "Received") != null);
        scrollTo(shownText(thread, "New Message"));
        tap(clickableAround(shownText(thread, "New Message")));
        String alert = alertMessage();
        if (alert != null) {
            ShadowDialog.getLatestDialog().dismiss();
            device.back();
            waitFor(ConversationsActivity.class);
        }
        return alert;
    }

    /**
     * What the capture page hands on once the user has taken a photo (the host has no camera).
     */
    private void handOnCapturedPhoto() {
        byte[] photo = Media.jpeg(0xFF8E44AD);
        Dumbstruck.Navigation().navigate()
                .setNavigationRequest(NavigationRequest.CREATE_ELICITATION_MODAL_CHILD)
                .setAction(Action.CREATE_MESSAGE)
                .addExtra(ContentResult.EXTRA_KEY, ContentResult.createForPhoto(photo, photo))
                .go();
    }

    /**
     * A push as Play services delivers it: the listener service is started with the message.
     */
    private GcmListener push(String message, long interactionId) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", message)
                .putExtra("count", "1")
                .putExtra("interactionId", interactionId > 0 ? "" + interactionId : "none")
                .putExtra("from", "1234567890");
        return Robolectric.buildService(GcmListener.class, intent).create().startCommand(0, 1).get();
    }


    /** Presses back until the activity is on top again. */
    private void backTo(Activity activity) {
        for (int i = 0; i < 5 && device.top() != activity; i++) {
            device.back();
        }
        assertTrue("back did not return to " + activity, device.top() == activity);
    }

    /** The ids a request names, alone ("id") or as a list ("idList"). */
    private static List<String> ids(AppServerStub.Request request) {
        String ids = request.params.containsKey("idList") ? request.params.get("idList") : request.params.get("id");
        return List.of(ids.split(","));
    }


    /** The texts of each shown row of the page's list, joined by spaces. */
    private static List<String> rowTexts(Activity activity) {
        List<String> rows = new ArrayList<>();
        for (View list : shown(activity, v -> v instanceof RecyclerView)) {
            for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                for (View text : shownIn(((ViewGroup) list).getChildAt(i), v -> v instanceof TextView)) {
                    row.append(row.length() > 0 ? " " : "").append(((TextView) text).getText().toString().trim());
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    private static List<View> shown(Activity activity, Predicate<View> filter) {
        return shownIn(activity.getWindow().getDecorView(), filter);
    }

    private static List<View> shownIn(View root, Predicate<View> filter) {
        List<View> found = new ArrayList<>();
        collect(root, v -> v.isShown() && filter.test(v), found);
        return found;
    }

    private static void collect(View view, Predicate<View> filter, List<View> found) {
        if (filter.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), filter, found);
            }
        }
    }

    /** What a finger on the view presses: the view, or its nearest clickable parent. */
    private static View clickableAround(View view) {
        assertNotNull(view);
        View v = view;
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The send (forward) icon of the create page's top bar. */
    private View forwardButton(Activity activity) {
        waitUntil("the send button is enabled", () -> sendIcon(activity).isEnabled());
        return sendIcon(activity);
    }

    private static View sendIcon(Activity activity) {
        List<View> found = shown(activity, v -> v instanceof ImageView && v.hasOnClickListeners()
                && v.getId() != R.id.toolbarItemPrimaryBack && v.getParent().getParent() instanceof CreateContentTopBar);
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** Whether the toolbar item shows its count bubble. */
    private static boolean hasBadge(View toolbarItem) {
        ImageView bubble = toolbarItem.findViewById(R.id.toolbarItemCountBubble);
        return bubble.isShown() && bubble.getDrawable() != null;
    }

    /** A finger tap at the middle of the view (a button it draws itself). */
    private void touchCentre(View view) {
        assertTrue("not shown: " + view, view.isShown());
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        device.settle(200);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        device.settle(500);
    }


    // endregion
}

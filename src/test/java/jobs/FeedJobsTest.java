/*
 * Drives the app's feed screens end to end on the host. Each test first builds server state
 * through other signed-up devices (accounts, follows, posts, reactions, likes), stores one
 * account's credentials on the user's device and launches the app. It then acts only through
 * synthesized touches, popup-menu clicks and alert buttons, polling with waitUntil until the
 * screen or the recorded requests match. Recorded requests are cleared before launch wherever a
 * test counts them, so only the app's own traffic is checked. The helpers find views by their
 * exact text and walk up parents to reach cells, menu rows or clickable views; popup windows are
 * reached through the window manager's list of root views.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import application.Dumbstruck;

import appserverstub.AppServerStub;

import com.evdevo.dumbstruck.HomeActivity;
import com.evdevo.dumbstruck.NotificationsActivity;
import com.evdevo.dumbstruck.R;
import com.evdevo.dumbstruck.StartActivity;
import com.evdevo.dumbstruck.TestDriveActivity;

import host.Device;
import host.JobTest;
import host.OtherDevice;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs of the feed: the home feed, watching a post and its reactions, liking, sharing, deleting,
 * and the test drive without an account.
 */
public class FeedJobsTest extends JobTest {

    /**
     * Runs before every test, so the one test that installs its own provider changes only itself.
     * The second MediaInfo argument is the preparation delay; 0 makes each clip ready at once.
     */
    @Before
    public void mediaPlays() {
        // The host's media player is a shadow that decodes nothing: every clip plays as 1.5 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
    }

    /**
     * The home feed shows the posts of the people the user follows; pulling it down loads
     * a post made since.
     */
    @Test
    public void homeFeedShowsFollowedPostsAndRefreshes() throws Exception {
        // The accounts, the follow and the post are made before launch, so the first feed load
        // already holds the post; signIn only stores credentials and starts nothing.
        OtherDevice ann = OtherDevice.signUp(server, "ann7", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "ben7", "secret1");
        ann.follow(ben.id);
        ben.post("Sunset at the pier");
        signIn(ann);

        // Drops the requests made while seeding, so requests() below counts only what the app
        // itself sends.
        server.clearRequests();
        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);
        waitUntil("the feed shows ben7's post", () -> cell(home, "Sunset at the pier") != null);

        // Posted after the first load, so this post can only appear through the refresh.
        ben.post("Morning run");
        pullToRefresh(home);
        waitUntil("the refreshed feed shows ben7's new post", () -> cell(home, "Morning run") != null);
        // Two feed loads: one at launch and one from the pull; a third would mean an extra load.
        assertEquals(2, requests("/list/elicitations/user/feed"));
    }

    /**
     * A double tap on the player opens the post in the popup, the grid shows its reactions,
     * another double tap closes it, and leaving the page after a reaction looped for over a
     * second sends its view.
     */
    @Test
    public void watchPostInPopupAndGridSendsTheView() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann8", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "ben8", "secret1");
        ann.follow(ben.id);
        // Two reactions are made; only the second one's id is kept, because the view request is
        // expected to name it.
        long post = ben.post("Cat on the keyboard");
        ben.react(post);
        long reaction = ben.react(post);
        signIn(ann);

        server.clearRequests();
        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);
        waitUntil("the feed shows ben8's post", () -> cell(home, "Cat on the keyboard") != null);
        View player = cell(home, "Cat on the keyboard").findViewById(R.id.dumbstruckPlayer);
        // Advances past one 1.5 s clip length before the tool tips are closed and the player is
        // touched.
        device.settle(2500);
        closeToolTips(home);

        doubleTap(player);
        // The player view itself is moved, so success means it now sits under the popup's
        // container.
        waitUntil("the post opens in the popup", () -> shownIn(R.id.playerContainer, player));
        View popup = home.findViewById(R.id.popupButtonsContainer);
        tap(popup.findViewById(R.id.gridButton));
        waitUntil("the grid shows the reactions", () -> player.findViewById(R.id.reactionGrid).isShown());

        // Three seconds is two full 1.5 s loops and more than one second of viewing, which the
        // numLoops and timeViewed checks below rely on.
        device.settle(3000);
        doubleTap(player);
        waitUntil("the popup closes", () -> shownIn(R.id.playerCard, player));
        device.settle(500);
        // Leaving the page is what should send the view, so no view request is awaited before this
        // tap.
        tap(home.findViewById(R.id.toolbarItemSecondaryNotifications));
        waitUntil("the view of the reaction reaches the server", () -> reached("/create/analytics/view"));
        AppServerStub.Request view = last("/create/analytics/view");
        // Request params are strings, so the long id is joined to "" to compare as text.
        assertEquals("" + reaction, view.params.get("reactionId"));
        // Integer.parseInt throws if the param is missing, so these lines also fail the test when
        // numLoops or timeViewed is absent.
        assertTrue(Integer.parseInt(view.params.get("numLoops")) >= 1);
        assertTrue(Integer.parseInt(view.params.get("timeViewed")) >= 1);
        assertEquals("true", view.params.get("viewedFullscreenFlag"));
    }

    /**
     * Without an account, "Try It Out" shows the featured feed; liking a reaction or opening
     * the poster's profile asks to sign in.
     */
    @Test
    public void testDriveShowsFeaturedFeedAndAsksToSignIn() throws Exception {
        // Three reactions on one post, each liked once by its own poster.
        OtherDevice cam = OtherDevice.signUp(server, "cam6", "secret1");
        long post = cam.post("Kites over the bay");
        for (int i = 0; i < 3; i++) {
            cam.like(cam.react(post));
        }

        // No signIn here, so the device holds no credentials and the app opens on the start
        // screen.
        server.clearRequests();
        device.launch(null);
        StartActivity start = waitFor(StartActivity.class);
        // The label's text is looked up and its nearest clickable ancestor is tapped, since the
        // label itself may not take clicks.
        tap(button(start, start.getString(R.string.start_try_out)));
        TestDriveActivity drive = waitFor(TestDriveActivity.class);
        waitUntil("the featured feed shows cam6's post", () -> cell(drive, "Kites over the bay") != null);

        // The view is brought on screen before each tap; both the like button and the poster's
        // name get the same treatment.
        scrollTo(cell(drive, "Kites over the bay").findViewById(R.id.likeButton));
        tap(cell(drive, "Kites over the bay").findViewById(R.id.likeButton));
        assertEquals(drive.getString(R.string.alert_feature_login_required_message), awaitedAlertMessage());
        closeAlert();
        scrollTo(cell(drive, "Kites over the bay").findViewById(R.id.elicitorName));
        tap(cell(drive, "Kites over the bay").findViewById(R.id.elicitorName));
        assertEquals(drive.getString(R.string.alert_feature_login_required_message), awaitedAlertMessage());
        closeAlert();

        // After both alerts the test-drive screen must still be on top: nothing was opened behind
        // the sign-in prompt.
        assertTrue(drive == device.top());
        assertTrue(reached("/list/elicitations/featured"));
        // The like was refused locally, so no like request may reach the server.
        assertFalse(reached("/like/reaction"));
    }

    /**
     * Liking a reaction shows at once in the heart and the count and reaches the server;
     * a second tap takes the like back.
     */
    @Test
    public void likeAndUnlikeReaction() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann10", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "ben10", "secret1");
        ann.follow(ben.id);
        long reaction = ben.react(ben.post("Pancake flip"));
        signIn(ann);

        server.clearRequests();
        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);
        waitUntil("the feed shows ben10's post", () -> cell(home, "Pancake flip") != null);
        View cell = cell(home, "Pancake flip");
        View like = cell.findViewById(R.id.likeButton);
        TextView likes = cell.findViewById(R.id.likeCountText);
        scrollTo(like);

        // The heart and the "1 of 1" text are asserted right after the tap, before waiting for the
        // server, so they must change without a reply.
        tap(like);
        assertTrue(like.isActivated());
        assertEquals("1 of 1", likes.getText().toString());
        waitUntil("the like reaches the server", () -> reached("/like/reaction"));
        assertEquals("" + reaction, last("/like/reaction").params.get("id"));
        assertEquals("true", last("/like/reaction").params.get("liked"));

        // The second tap on the same button reverses the like; the count falls back to "0 of 0".
        tap(like);
        assertFalse(like.isActivated());
        assertEquals("0 of 0", likes.getText().toString());
        // Waiting for the count to reach 2 makes last() below return the unlike, not the like.
        waitUntil("the unlike reaches the server", () -> requests("/like/reaction") == 2);
        assertEquals("false", last("/like/reaction").params.get("liked"));
    }

    /**
     * "Copy Link" in the share menu puts the post's web link, naming the reaction shown,
     * on the clipboard.
     */
    @Test
    public void shareCopiesPostLink() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann11", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "ben11", "secret1");
        ann.follow(ben.id);
        long post = ben.post("Lighthouse at dusk");
        long reaction = ben.react(post);
        signIn(ann);

        // No requests are counted in this test, so they are not cleared.
        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);
        waitUntil("the feed shows ben11's post", () -> cell(home, "Lighthouse at dusk") != null);

        scrollTo(cell(home, "Lighthouse at dusk").findViewById(R.id.shareButton));
        tap(cell(home, "Lighthouse at dusk").findViewById(R.id.shareButton));
        // tapMenuItem waits for the share popup before clicking the row with this title.
        tapMenuItem(home.getString(R.string.menu_share_copy_link));

        // toast() gives "" until a toast exists, so this keeps polling; endsWith lets text placed
        // before the resource string still match.
        waitUntil("a toast tells the link is copied", () -> toast().endsWith(home.getString(R.string.toast_url_copied_success)));
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        // The expected link is built from the post id in the path and the reaction id in the r
        // parameter.
        assertEquals("http://short.weblink.example/u/" + post + "?r=" + reaction,
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * The poster deletes a post from the feed's menu after confirming; the server deletes
     * it and the feed no longer shows it.
     */
    @Test
    public void deleteOwnPost() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann12", "secret1");
        // A second, older post is made so the feed has a post to show once the newer one is gone.
        ann.post("Good photo");
        long post = ann.post("Blurry test photo");
        signIn(ann);

        server.clearRequests();
        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);
        waitUntil("the feed shows ann12's post", () -> cell(home, "Blurry test photo") != null);

        scrollTo(cell(home, "Blurry test photo").findViewById(R.id.moreButton));
        tap(cell(home, "Blurry test photo").findViewById(R.id.moreButton));
        tapMenuItem(home.getString(R.string.menu_delete_post));
        // closeAlert taps the positive button, which is the confirmation the deletion waits for.
        assertEquals(home.getString(R.string.feed_supplement_delete_post_confirmation_message), awaitedAlertMessage());
        closeAlert();

        waitUntil("the post is deleted on the server", () -> reached("/delete/post"));
        assertEquals("" + post, last("/delete/post").params.get("id"));
        // Both conditions are polled together so the check passes only once the deleted post is
        // gone and the other post is shown.
        waitUntil("the feed shows the next post in the deleted one's place",
                () -> cell(home, "Blurry test photo") == null && cell(home, "Good photo") != null);
    }

    /**
     * A post that others reacted to is deleted with its reactions and leaves the feed.
     */
    @Test
    public void deleteOwnPostThatOthersReactedTo() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann12m", "secret1");
        long post = ann.post("Crowded post");
        // Three new accounts each react once; none of them needs to follow the poster.
        for (String name : new String[] {"ben12m", "cam12m", "dan12m"}) {
            OtherDevice.signUp(server, name, "secret1").react(post);
        }
        signIn(ann);

        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);
        waitUntil("the feed shows ann12m's post", () -> cell(home, "Crowded post") != null);

        scrollTo(cell(home, "Crowded post").findViewById(R.id.moreButton));
        tap(cell(home, "Crowded post").findViewById(R.id.moreButton));
        tapMenuItem(home.getString(R.string.menu_delete_post));
        // The message is not compared here; the call only waits for the confirmation alert to be
        // showing.
        awaitedAlertMessage();
        closeAlert();

        waitUntil("the post is deleted on the server", () -> reached("/delete/post"));
        waitUntil("the feed no longer shows the post", () -> cell(home, "Crowded post") == null);
    }

    // ---- rules the jobs rest on

    /**
     * A like the server refuses (the reaction was deleted meanwhile) is taken back from the
     * heart and the count.
     */
    @Test
    public void likeRefusedByTheServerIsTakenBack() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann10r", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "ben10r", "secret1");
        ann.follow(ben.id);
        long reaction = ben.react(ben.post("Soon gone"));
        signIn(ann);

        server.clearRequests();
        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);
        waitUntil("the feed shows ben10r's post", () -> cell(home, "Soon gone") != null);
        // The reaction is deleted on the server after the feed has loaded, so the cell still
        // offers a like for it.
        ben.delete("reaction", reaction);

        View like = cell(home, "Soon gone").findViewById(R.id.likeButton);
        TextView likes = cell(home, "Soon gone").findViewById(R.id.likeCountText);
        scrollTo(like);
        tap(like);
        waitUntil("the server refuses the like", () -> reached("/like/reaction"));
        // A negative code on the recorded request is how this test recognizes the server's
        // refusal.
        assertTrue(last("/like/reaction").code < 0);
        // Heart and count are polled together, since both must be restored to their state before
        // the tap.
        waitUntil("the like is taken back", () -> !like.isActivated() && likes.getText().toString().equals("0 of 0"));
    }

    /**
     * Sharing to Facebook or Twitter, whose stand-ins sign nobody in, ends in a toast that
     * says it failed.
     */
    @Test
    public void shareToFacebookOrTwitterFailsWithAToast() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann11r", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "ben11r", "secret1");
        ann.follow(ben.id);
        ben.react(ben.post("Harbour fireworks"));
        signIn(ann);

        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);
        waitUntil("the feed shows ben11r's post", () -> cell(home, "Harbour fireworks") != null);

        scrollTo(cell(home, "Harbour fireworks").findViewById(R.id.shareButton));
        tap(cell(home, "Harbour fireworks").findViewById(R.id.shareButton));
        // The first share target is chosen and must end in its failure toast.
        tapMenuItem(home.getString(R.string.menu_share_facebook));
        waitUntil("a toast tells Facebook failed", () -> toast().endsWith(home.getString(R.string.toast_post_shared_facebook_failure)));

        // The menu closed after the first choice, so the share button is tapped again to reopen
        // it.
        tap(cell(home, "Harbour fireworks").findViewById(R.id.shareButton));
        tapMenuItem(home.getString(R.string.menu_share_twitter));
        waitUntil("a toast tells Twitter failed", () -> toast().endsWith(home.getString(R.string.toast_post_shared_twitter_failure)));
    }

    /**
     * On another user's post the menu offers no delete; reporting it only thanks the user;
     * the user's own reaction on it can be deleted.
     */
    @Test
    public void menuOfAnotherUsersPostReportsAndDeletesOwnReaction() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann12r", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "ben12r", "secret1");
        ann.follow(ben.id);
        // The user reacts to the other account's post, so the reaction is the user's own while the
        // post is not.
        long reaction = ann.react(ben.post("Odd cloud"));
        signIn(ann);

        server.clearRequests();
        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);
        waitUntil("the feed shows ben12r's post", () -> cell(home, "Odd cloud") != null);
        View cell = cell(home, "Odd cloud");

        scrollTo(cell.findViewById(R.id.moreButton));
        tap(cell.findViewById(R.id.moreButton));
        // Waits for the menu first, because the delete item is expected to be present but
        // disabled, not absent.
        waitUntil("the menu shows", () -> menuItem(home.getString(R.string.menu_delete_post)) != null);
        assertFalse(menuItem(home.getString(R.string.menu_delete_post)).isEnabled());
        tapMenuItem(home.getString(R.string.menu_report_post));
        // Reporting only shows this alert; closing it is the sole follow-up.
        assertEquals(home.getString(R.string.feed_supplement_report_post_alert_message), awaitedAlertMessage());
        closeAlert();

        tap(cell.findViewById(R.id.moreButton));
        // The menu is reopened for the second action, since the report closed it.
        tapMenuItem(home.getString(R.string.menu_delete_reaction));
        assertEquals(home.getString(R.string.feed_supplement_delete_reaction_confirmation_message), awaitedAlertMessage());
        closeAlert();
        waitUntil("the reaction is deleted on the server", () -> reached("/delete/reaction"));
        assertEquals("" + reaction, last("/delete/reaction").params.get("id"));
        TextView reactions = cell.findViewById(R.id.reactionCountText);
        waitUntil("the post shows no reactions", () -> reactions.getText().toString().equals("0"));
        // Deleting the reaction must not delete the post it belongs to.
        assertFalse(reached("/delete/post"));
    }

    /**
     * A reaction that never started playing (its clip still preparing) sends no view, however
     * long the post was shown.
     */
    @Test
    public void reactionThatNeverPlayedSendsNoView() throws Exception {
        // A 600000 ms preparation delay (600 s) is far longer than the few seconds this test
        // advances, so the clip stays in preparation throughout; the next test's @Before restores
        // the 0 delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 600000));
        OtherDevice ann = OtherDevice.signUp(server, "ann8r", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "ben8r", "secret1");
        ann.follow(ben.id);
        ben.react(ben.post("Slow clip"));
        signIn(ann);

        server.clearRequests();
        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);
        waitUntil("the feed shows ben8r's post", () -> cell(home, "Slow clip") != null);
        // 2.5 s would be more than one loop for a playing clip, so no view here shows that time on
        // screen alone is not counted.
        device.settle(2500);
        tap(home.findViewById(R.id.toolbarItemSecondaryNotifications));
        waitFor(NotificationsActivity.class);
        // Gives a view request time to be sent after leaving before asserting that none was.
        device.settle(1000);
        assertFalse(reached("/create/analytics/view"));
    }

    // ---- helpers

    /**
     * The user's device keeps the credentials of an earlier sign-in, and the answer then given
     * to matching contacts.
     */
    private static void signIn(OtherDevice user) {
        // Called after the account exists on the server and before device.launch.
        Device.storeCredentials(user.username, user.password);
        // commit() writes synchronously, so the value is stored before the app is launched.
        Dumbstruck.Preferences().edit().putBoolean("KeyMatchContactsAllowed", true).commit();
    }

    /**
     * The shown feed cell whose caption is the text, or null.
     */
    private static View cell(Activity activity, String caption) {
        // find returns only the first text in depth-first order, so the caption counts only if
        // that first match is a shown captionText.
        TextView text = find(activity.getWindow().getDecorView(), caption);
        if (text == null || text.getId() != R.id.captionText || !text.isShown()) {
            return null;
        }
        // The cell is taken as the caption's direct parent; the buttons tests look up are found
        // inside it by id.
        return (View) text.getParent();
    }

    /**
     * The button that shows the text: the text's nearest clickable view.
     */
    private static View button(Activity activity, String text) {
        // Returns null when no view shows the text; otherwise walks up until a view that takes
        // clicks.
        View view = find(activity.getWindow().getDecorView(), text);
        while (view != null && !view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Searches depth-first, parent before children and children in index order, matching the whole
     * text exactly; the first match wins and shown state is not checked.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Whether the view is shown inside a view with the id.
     */
    private static boolean shownIn(int containerId, View view) {
        // Walks up every ancestor until the parent is no longer a View (the window root); any
        // ancestor with the id counts, not just the direct parent.
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (((View) v.getParent()).getId() == containerId) {
                // Being inside the container is not enough: the view must also be shown, which
                // needs every ancestor visible.
                return view.isShown();
            }
        }
        return false;
    }


    /**
     * The message of the alert on screen; fails if none is shown.
     */
    private String awaitedAlertMessage() {
        // Only the newest dialog is checked, so an older dialog still open behind it is not seen.
        waitUntil("an alert is shown", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The message is read from the dialog's standard android.R.id.message text view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Taps the positive button of the alert on screen (OK, Yes).
     */
    private void closeAlert() {
        // Takes the newest dialog, so it must be called while the alert to close is the latest
        // one.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(alert.getButton(DialogInterface.BUTTON_POSITIVE));
        // Waits for the dismissal so the caller's next step does not see this alert as still open.
        waitUntil("the alert closes", () -> !alert.isShowing());
    }

    /**
     * The text of the last toast shown, or "".
     */
    private static String toast() {
        // getTextOfLatestToast gives null when no toast was shown; "" keeps the callers' endsWith
        // from throwing.
        String text = ShadowToast.getTextOfLatestToast();
        return text != null ? text : "";
    }

    /**
     * Taps the item with the title in the popup menu on screen.
     */
    private void tapMenuItem(String title) {
        waitUntil("the menu shows " + title, () -> menuItem(title) != null);
        View item = menuItem(title);
        // menuItem returns only rows whose parent is an AbsListView, so this cast holds.
        AbsListView list = (AbsListView) item.getParent();
        int position = list.getPositionForView(item);
        // Clicks through the list as an item click with the row's position and id, not as a touch
        // on the row.
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        // Runs the device after the click so the click's effects can happen before the caller's
        // next check.
        device.pump();
    }

    /**
     * The row of a shown popup menu whose title is the text, or null.
     */
    private static View menuItem(String title) {
        // Windows are searched newest first, so a popup above the activity is found before text on
        // the page beneath.
        for (View root : windows()) {
            TextView text = find(root, title);
            if (text != null && text.isShown()) {
                View row = text;
                // Climbs from the text to the child placed directly in an AbsListView; if none is
                // found in this window, the next window is searched.
                while (row.getParent() instanceof View && !(row.getParent() instanceof AbsListView)) {
                    row = (View) row.getParent();
                }
                if (row.getParent() instanceof AbsListView) {
                    return row;
                }
            }
        }
        return null;
    }

    /**
     * The root views of the windows on screen (activities, dialogs, popups), newest first.
     */
    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        try {
            // WindowManagerGlobal keeps the root view of every added window in its private mViews
            // list; it is reached by reflection.
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            // Copied before reversing, so the window manager's own list is left in its order.
            List<View> roots = new ArrayList<>((List<View>) views.get(global));
            Collections.reverse(roots);
            return roots;
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so a missing class or field fails the
            // test at once.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Counts recorded requests whose path is "/v2" plus the argument;
     * requests("/list/elicitations/user/feed") matches "/v2/list/elicitations/user/feed" only.
     */
    private int requests(String path) {
        int count = 0;
        for (AppServerStub.Request r : server.getRequests()) {
            if (r.path.equals("/v2" + path)) {
                count++;
            }
        }
        return count;
    }

    /**
     * A finger drags the feed down from its top and lets go.
     */
    private void pullToRefresh(Activity activity) {
        View list = activity.findViewById(R.id.ptr_layout);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // Starts centered horizontally and 20 px below the list's top, in window coordinates.
        float x = at[0] + list.getWidth() / 2f;
        float y = at[1] + 20;
        View window = activity.getWindow().getDecorView();
        // Every event of the gesture shares this down time, which marks them as one gesture.
        long down = SystemClock.uptimeMillis();
        touch(window, down, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves 60 px apart with 16 ms between them: with the list's top at 100, the finger
        // goes down at 120, moves through 180 to 720 and lifts at 720.
        for (int i = 1; i <= 10; i++) {
            device.settle(16);
            touch(window, down, MotionEvent.ACTION_MOVE, x, y + i * 60);
        }
        touch(window, down, MotionEvent.ACTION_UP, x, y + 600);
    }

    /**
     * Two quick taps in the middle of the view.
     */
    private void doubleTap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        // The touch lands a quarter of the way down the view, not at its vertical center.
        float y = at[1] + view.getHeight() / 4f;
        View window = view.getRootView();
        // Each tap is held 50 ms and followed by 80 ms, so the second down comes 130 ms after the
        // first.
        for (int tap = 0; tap < 2; tap++) {
            long down = SystemClock.uptimeMillis();
            touch(window, down, MotionEvent.ACTION_DOWN, x, y);
            device.settle(50);
            touch(window, down, MotionEvent.ACTION_UP, x, y);
            device.settle(80);
        }
    }

    private static void touch(View window, long downTime, int action, float x, float y) {
        // Event time is taken now while the down time is passed in; meta state 0 means no keys are
        // held.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        window.dispatchTouchEvent(event);
        // Recycled after dispatch returns, so each event is used only for this one dispatch.
        event.recycle();
    }
}

package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import application.Dumbstruck;

import appserverstub.AppServerStub;

import com.evdevo.dumbstruck.HomeActivity;
import com.evdevo.dumbstruck.R;

import host.Device;
import host.JobTest;
import host.OtherDevice;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Jobs of the feed: the home feed, watching a post and its reactions, liking, sharing, deleting,
 * and the test drive without an account.
 */
public class FeedJobsTest extends JobTest {

    @Before
    public void mediaPlays() {
        // The host's media player is a shadow that decodes nothing: every clip plays as 1.5 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
    }

    /**
     * J7: the home feed shows the posts of the people the user follows; pulling it down loads
     * a post made since.
     */
    @Test
    public void homeFeedShowsFollowedPostsAndRefreshes() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann7", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "ben7", "secret1");
        ann.follow(ben.id);
        ben.post("Sunset at the pier");
        signIn(ann);

        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);
        waitUntil("the feed shows ben7's post", () -> cell(home, "Sunset at the pier") != null);

        ben.post("Morning run");
        pullToRefresh(home);
        waitUntil("the refreshed feed shows ben7's new post", () -> cell(home, "Morning run") != null);
        assertEquals(2, requests("/list/elicitations/user/feed"));
    }

    /**
     * J8: a double tap on the player opens the post in the popup, the grid shows its reactions,
     * and leaving the page after a reaction looped for over a second sends its view.
     */
    @Test
    public void watchPostInPopupAndGridSendsTheView() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann8", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "ben8", "secret1");
        ann.follow(ben.id);
        long post = ben.post("Cat on the keyboard");
        ben.react(post);
        long reaction = ben.react(post);
        signIn(ann);

        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);
        waitUntil("the feed shows ben8's post", () -> cell(home, "Cat on the keyboard") != null);
        View player = cell(home, "Cat on the keyboard").findViewById(R.id.dumbstruckPlayer);
        device.settle(2500);

        doubleTap(player);
        waitUntil("the post opens in the popup", () -> shownIn(R.id.playerContainer, player));
        View popup = home.findViewById(R.id.popupButtonsContainer);
        tap(popup.findViewById(R.id.gridButton));
        waitUntil("the grid shows the reactions", () -> player.findViewById(R.id.reactionGrid).isShown());

        device.settle(3000);
        tap(home.findViewById(R.id.closePopupButton));
        waitUntil("the popup closes", () -> shownIn(R.id.playerCard, player));
        device.settle(500);
        tap(home.findViewById(R.id.toolbarItemSecondaryNotifications));
        waitUntil("the view of the reaction reaches the server", () -> reached("/create/analytics/view"));
        AppServerStub.Request view = last("/create/analytics/view");
        assertEquals("" + reaction, view.params.get("reactionId"));
        assertTrue(Integer.parseInt(view.params.get("numLoops")) >= 1);
        assertTrue(Integer.parseInt(view.params.get("timeViewed")) >= 1);
        assertEquals("true", view.params.get("viewedFullscreenFlag"));
    }

    // ---- helpers

    /**
     * The user's device keeps the credentials of an earlier sign-in, and the answer then given
     * to matching contacts.
     */
    private static void signIn(OtherDevice user) {
        Device.storeCredentials(user.username, user.password);
        Dumbstruck.Preferences().edit().putBoolean("KeyMatchContactsAllowed", true).commit();
    }

    /**
     * The shown feed cell whose caption is the text, or null.
     */
    private static View cell(Activity activity, String caption) {
        TextView text = find(activity.getWindow().getDecorView(), caption);
        if (text == null || text.getId() != R.id.captionText || !text.isShown()) {
            return null;
        }
        return (View) text.getParent();
    }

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
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (((View) v.getParent()).getId() == containerId) {
                return view.isShown();
            }
        }
        return false;
    }

    private AppServerStub.Request last(String path) {
        AppServerStub.Request last = null;
        for (AppServerStub.Request r : server.getRequests()) {
            if (r.path.equals("/v2" + path)) {
                last = r;
            }
        }
        return last;
    }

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
        float x = at[0] + list.getWidth() / 2f;
        float y = at[1] + 20;
        View window = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        touch(window, down, MotionEvent.ACTION_DOWN, x, y);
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
        float y = at[1] + view.getHeight() / 4f;
        View window = view.getRootView();
        for (int tap = 0; tap < 2; tap++) {
            long down = SystemClock.uptimeMillis();
            touch(window, down, MotionEvent.ACTION_DOWN, x, y);
            device.settle(50);
            touch(window, down, MotionEvent.ACTION_UP, x, y);
            device.settle(80);
        }
    }

    private static void touch(View window, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }
}

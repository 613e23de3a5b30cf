package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdevo.dumbstruck.ExploreActivity;
import com.evdevo.dumbstruck.HomeActivity;
import com.evdevo.dumbstruck.R;
import com.evdevo.dumbstruck.SearchActivity;
import com.evdevo.dumbstruck.TagActivity;

import host.Device;
import host.JobTest;
import host.OtherDevice;

import org.junit.Test;

public class SocialJobsTest extends JobTest {

    @Test
    public void exploreShowsFeedsCategoriesAndTrendingTags() throws Exception {
        OtherDevice ben = OtherDevice.signUp(server, "ben19", "secret1");
        ben.post("Waves today #surfing");
        OtherDevice.signUp(server, "ann19", "secret1");
        Device.storeCredentials("ann19", "secret1");

        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);
        tap(home.findViewById(R.id.toolbarItemSecondarySearch));
        ExploreActivity explore = waitFor(ExploreActivity.class);

        waitUntil("the trending tag shows", () -> shownText(explore, "#surfing") != null);
        for (String tile : new String[]{"Featured", "Recent", "Feel Good", "Comedy", "Style"}) {
            assertNotNull(tile + " not shown", shownText(explore, tile));
        }
        assertTrue(reached("/list/hashtags/trending"));
    }

    @Test
    public void trendingTagOpensItsTagPage() throws Exception {
        OtherDevice ben = OtherDevice.signUp(server, "ben20", "secret1");
        ben.post("Fresh snow #skiing");
        OtherDevice.signUp(server, "ann20", "secret1");
        Device.storeCredentials("ann20", "secret1");

        device.launch(null);
        tap(waitFor(HomeActivity.class).findViewById(R.id.toolbarItemSecondarySearch));
        ExploreActivity explore = waitFor(ExploreActivity.class);
        waitUntil("the trending tag shows", () -> shownText(explore, "#skiing") != null);
        tapText(explore, "#skiing");

        TagActivity tag = waitFor(TagActivity.class);
        waitUntil("the tag page shows ben20's post", () -> shownText(tag, "Fresh snow #skiing") != null);
        assertNotNull(shownText(tag, "#skiing"));
        assertEquals("skiing", lastParams("/list/elicitations/hashtag").get("hashtag"));
    }

    @Test
    public void searchFindsUsersByTheTypedText() throws Exception {
        OtherDevice.signUp(server, "carla21", "secret1");
        OtherDevice.signUp(server, "ann21", "secret1");
        Device.storeCredentials("ann21", "secret1");

        device.launch(null);
        tap(waitFor(HomeActivity.class).findViewById(R.id.toolbarItemSecondarySearch));
        tap(waitFor(ExploreActivity.class).findViewById(R.id.searchBar));
        SearchActivity search = waitFor(SearchActivity.class);
        device.settle(1000);
        System.out.println(Device.describe(search));
        TextView searchBar = search.findViewById(R.id.searchBar);
        searchBar.setText("carl");
        waitUntil("carla21 is found", () -> shownText(search, "carla21") != null);
        assertEquals("carl", lastParams("/search/user").get("searchString"));

        searchBar.setText("nobody here");
        waitUntil("the empty state shows", () -> shownText(search, "No users found") != null);
        assertNull(shownText(search, "carla21"));
    }

    /** The params of the last request on the path. */
    private static java.util.Map<String, String> lastParams(String path) {
        java.util.Map<String, String> params = null;
        for (appserverstub.AppServerStub.Request r : server.getRequests()) {
            if (r.path.equals("/v2" + path)) {
                params = r.params;
            }
        }
        assertNotNull("no request on " + path, params);
        return params;
    }

    /** Taps the control that shows the text: the text itself or the first clickable around it. */
    private void tapText(Activity activity, String text) {
        View view = shownText(activity, text);
        assertNotNull("not shown: " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** The shown view whose text is the text, if any. */
    private static TextView shownText(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

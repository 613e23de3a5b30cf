/*
 * Drives the social pages of the app through the helpers of JobTest: device launches and taps,
 * server records requests, waitFor and waitUntil poll the UI, and reached and last inspect what
 * the server received. Each test seeds the server with accounts, posts, follows and reactions
 * through OtherDevice. It stores one account's sign-in on the device, launches, and moves between
 * pages by tapping views found by their shown text. The private helpers walk the window's view
 * tree to find shown views, climb to the nearest clickable ancestor before tapping, and fire the
 * link spans inside captions. ContactsProvider is registered under the contacts authority, so the
 * app's contact queries read the rows the tests add to its static cursors.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import appserverstub.AppServerStub;

import com.evdevo.dumbstruck.ExploreActivity;
import com.evdevo.dumbstruck.HomeActivity;
import com.evdevo.dumbstruck.MeProfileActivity;
import com.evdevo.dumbstruck.PeopleActivity;
import com.evdevo.dumbstruck.ProfileActivity;
import com.evdevo.dumbstruck.R;
import com.evdevo.dumbstruck.SearchActivity;
import com.evdevo.dumbstruck.TagActivity;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Predicate;

import host.Device;
import host.JobTest;
import host.OtherDevice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import table.SectionedUserFollowingToggleTable;

import view.table.SuperTableView;

/**
 * Jobs of finding and following people: explore, tag pages, user search, contact and Facebook
 * matching, follow, profiles; then the rules they rest on.
 */
public class SocialJobsTest extends JobTest {

    /**
     * The toolbar's find-friends item opens explore: the public feeds, the categories and
     * the tags trending in public captions.
     */
    @Test
    public void exploreShowsFeedsCategoriesAndTrendingTags() throws Exception {
        // The other account posts a caption with a tag, which gives explore a trending tag; the
        // second account is the one signed in on the device.
        OtherDevice ben = OtherDevice.signUp(server, "ben19", "secret1");
        ben.post("Waves today #surfing");
        OtherDevice.signUp(server, "ann19", "secret1");
        Device.storeCredentials("ann19", "secret1");

        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);
        tap(home.findViewById(R.id.toolbarItemSecondarySearch));
        ExploreActivity explore = waitFor(ExploreActivity.class);

        waitUntil("the trending tag shows", () -> shownText(explore, "#surfing") != null);
        // The five tiles are checked by their shown text only; each missing one fails with its own
        // name.
        for (String tile : new String[]{"Featured", "Recent", "Feel Good", "Comedy", "Style"}) {
            assertNotNull(tile + " not shown", shownText(explore, tile));
        }
        // reached(path) tells whether the server received any request on that endpoint.
        assertTrue(reached("/list/hashtags/trending"));
    }

    /**
     * A trending tag opens its tag page, titled with the tag and showing its posts.
     */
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
        // The tag may lie below the visible part of explore, so it is scrolled into view before
        // the tap.
        scrollTo(shownText(explore, "#skiing"));
        tapText(explore, "#skiing");

        TagActivity tag = waitFor(TagActivity.class);
        waitUntil("the tag page shows ben20's post", () -> shownText(tag, "Fresh snow #skiing") != null);
        assertNotNull(shownText(tag, "#skiing"));
        // The tag page asks the server with the tag's text without the leading #.
        assertEquals("skiing", last("/list/elicitations/hashtag").params.get("hashtag"));
    }

    /**
     * The typed text is searched on the server; the users found are listed, or the empty
     * state shows when there are none.
     */
    @Test
    public void searchFindsUsersByTheTypedText() throws Exception {
        OtherDevice.signUp(server, "carla21", "secret1");
        OtherDevice.signUp(server, "ann21", "secret1");
        Device.storeCredentials("ann21", "secret1");

        device.launch(null);
        tap(waitFor(HomeActivity.class).findViewById(R.id.toolbarItemSecondarySearch));
        tap(waitFor(ExploreActivity.class).findViewById(R.id.searchBar));
        SearchActivity search = waitFor(SearchActivity.class);
        TextView searchBar = search.findViewById(R.id.searchBar);
        // Setting the text is enough to start the search; no key event or submit is needed.
        searchBar.setText("carl");
        waitUntil("carla21 is found", () -> shownText(search, "carla21") != null);
        // The search string is sent as typed, a prefix of the username here.
        assertEquals("carl", last("/search/user").params.get("searchString"));

        searchBar.setText("nobody here");
        waitUntil("the empty state shows", () -> shownText(search, "No users found") != null);
        // The earlier result must be gone once the new search returns nothing.
        assertNull(shownText(search, "carla21"));
    }

    /**
     * After the sign-in the app asks once whether to match the phone's contacts; with yes
     * and READ_CONTACTS granted it sends their emails and phone numbers to /match/user, and the
     * contacts tab lists the contacts on the app and the ones to invite.
     */
    @Test
    public void phoneContactsAreMatchedAfterTheOptIn() throws Exception {
        OtherDevice.signUp(server, "erin22", "secret1");
        OtherDevice.signUp(server, "ann22", "secret1");
        Device.storeCredentials("ann22", "secret1");
        // Row values follow the column order of ContactsProvider.phones: id, display name, phone
        // type, number. This contact has no account on the server.
        ContactsProvider.phones.addRow(new Object[]{1, "Zed Nobody", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "+1 650-555-0199"});
        ContactsProvider.emails.addRow(new Object[]{2, "Erin Friend", "erin22@example.com"});
        // Robolectric creates the provider and answers every query on the contacts authority with
        // it.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // The permission is granted before launch, so the yes in the opt-in alert goes straight to
        // reading contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        device.launch(null);
        waitFor(HomeActivity.class);
        // The opt-in alert appears after the home page, so the test waits for it rather than
        // asserting at once.
        waitUntil("the opt-in alert shows", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog optIn = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) optIn.findViewById(android.R.id.message)).getText().toString().contains("matching your phone contacts"));
        tap(optIn.getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil("the contacts reach /match/user", () -> reached("/match/user"));
        assertEquals("erin22@example.com", last("/match/user").params.get("emailAddress"));
        // The number is sent as digits only: the plus sign, spaces and dash of the stored number
        // are dropped.
        assertEquals("16505550199", last("/match/user").params.get("phone"));

        tap(device.top().findViewById(R.id.toolbarItemSecondarySearch));
        tap(waitFor(ExploreActivity.class).findViewById(R.id.searchBar));
        SearchActivity search = waitFor(SearchActivity.class);
        tapText(search, "Contacts");
        waitUntil("the matched section lists erin22", () -> shownText(search, "erin22") != null);
        assertNotNull(shownText(search, "Friends on Dumbstruck"));
        assertNotNull(shownText(search, "Invite Contacts"));
        // The phone-only contact has no account, so it is listed under Invite Contacts.
        assertNotNull(shownText(search, "Zed Nobody"));
    }

    /**
     * The Facebook tab's connect button starts the Facebook sign-in. The host's Facebook
     * stand-in signs nobody in, so the job stops there: the app gets no friends, asks the server
     * nothing and keeps offering to connect.
     */
    @Test
    public void facebookFriendsStopAtTheFacebookSignIn() throws Exception {
        OtherDevice.signUp(server, "ann23", "secret1");
        Device.storeCredentials("ann23", "secret1");

        device.launch(null);
        tap(waitFor(HomeActivity.class).findViewById(R.id.toolbarItemSecondarySearch));
        tap(waitFor(ExploreActivity.class).findViewById(R.id.searchBar));
        SearchActivity search = waitFor(SearchActivity.class);
        tapText(search, "Facebook");
        // Tapping before the listener is bound would do nothing, so the wait also checks
        // hasOnClickListeners.
        waitUntil("the connect button is bound", () -> shownText(search, "Connect Facebook") != null
                && shownText(search, "Connect Facebook").hasOnClickListeners());
        tapText(search, "Connect Facebook");

        // ShadowLog keeps the log lines written during the test; the wait ends once a line tagged
        // Facebook reports no connection.
        waitUntil("the friends request gives up for want of a Facebook sign-in", () -> ShadowLog.getLogsForTag("Facebook").stream()
                .anyMatch(log -> log.msg.contains("Not connected")));
        // Runs pending UI work, so the page state read next is final.
        device.pump();
        assertNotNull(shownText(search, "Connect Facebook"));
        assertFalse(reached("/match/user"));
    }

    /**
     * Follow on another user's profile (opened from a search result) turns the button to
     * following, moves the follower count by one, and the followers list shows the new follower.
     */
    @Test
    public void followFromAProfileMovesTheCountAndListsTheFollower() throws Exception {
        OtherDevice dave = OtherDevice.signUp(server, "dave24", "secret1");
        OtherDevice.signUp(server, "ann24", "secret1");
        Device.storeCredentials("ann24", "secret1");

        device.launch(null);
        tap(waitFor(HomeActivity.class).findViewById(R.id.toolbarItemSecondarySearch));
        tap(waitFor(ExploreActivity.class).findViewById(R.id.searchBar));
        SearchActivity search = waitFor(SearchActivity.class);
        ((TextView) search.findViewById(R.id.searchBar)).setText("dave");
        waitUntil("dave24 is found", () -> shownText(search, "dave24") != null);
        tapText(search, "dave24");

        ProfileActivity profile = waitFor(ProfileActivity.class);
        // countBeside reads the number shown next to a label; at zero the label is plural,
        // "Followers".
        waitUntil("no followers yet", () -> "0".equals(countBeside(profile, "Followers")));
        // The button's text ends with " Follow" and may start with other characters, so it is
        // matched by suffix; tapControl climbs to the clickable view around it.
        tapControl(shown(profile, t -> t.endsWith(" Follow")));
        // With one follower the label becomes singular, so the count is read beside "Follower".
        waitUntil("one follower", () -> "1".equals(countBeside(profile, "Follower")));
        assertNotNull(shown(profile, t -> t.endsWith(" Following")));
        waitUntil("the follow reaches the server", () -> reached("/follow/user"));
        // The follow request carries the followed user's server id as a string and follow set to
        // "true".
        assertEquals("" + dave.id, last("/follow/user").params.get("id"));
        assertEquals("true", last("/follow/user").params.get("follow"));

        tapText(profile, "Follower");
        PeopleActivity people = waitFor(PeopleActivity.class);
        waitUntil("the followers list shows ann24", () -> shownText(people, "ann24") != null);
        // The followers list is requested for the profile owner's id, not for the viewer's.
        assertEquals("" + dave.id, last("/list/users/user/followers").params.get("id"));
    }

    /**
     * An @username in a caption is looked up on the server and opens that user's profile:
     * the name, the counts, the follow and message buttons and the user's posts.
     */
    @Test
    public void userTagInACaptionOpensThatUsersProfile() throws Exception {
        OtherDevice carla = OtherDevice.signUp(server, "carla25", "secret1");
        carla.post("Carla's garden");
        OtherDevice ben = OtherDevice.signUp(server, "ben25", "secret1");
        ben.post("Thanks @carla25 for the tip");
        OtherDevice ann = OtherDevice.signUp(server, "ann25", "secret1");
        // The signed-in account follows the poster, so the post appears in its home feed.
        ann.follow(ben.id);
        Device.storeCredentials("ann25", "secret1");

        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);
        waitUntil("the feed shows ben25's post", () -> shownText(home, "Thanks @carla25 for the tip") != null);
        // tapTag fires the link span of the username inside the caption, as a tap on that word
        // would.
        tapTag(home, "Thanks @carla25 for the tip", "@carla25");

        ProfileActivity profile = waitFor(ProfileActivity.class);
        waitUntil("carla25's post shows", () -> shownText(profile, "Carla's garden") != null);
        // The profile shows the username upper-cased.
        assertNotNull(shownText(profile, "CARLA25"));
        assertNotNull(shownText(profile, "1 Post"));
        assertNotNull(shown(profile, t -> t.endsWith(" Follow")));
        assertNotNull(shown(profile, t -> t.endsWith(" Message")));
        // The username tag is resolved through /match/user, with the name sent without the @.
        assertEquals("carla25", last("/match/user").params.get("username"));
        // The profile's posts are loaded from the timeline endpoint with the tagged user's id.
        assertEquals("" + carla.id, last("/list/elicitations/user/timeline").params.get("id"));
    }

    /**
     * The toolbar's profile item opens the user's own profile, with settings in place of
     * follow, and the tabs of posts, reactions and liked reactions.
     */
    @Test
    public void ownProfileShowsPostsReactionsAndLikes() throws Exception {
        OtherDevice ben = OtherDevice.signUp(server, "ben25b", "secret1");
        // post returns the new post's id, which the reactions below refer to.
        long kite = ben.post("Ben's kite");
        OtherDevice ann = OtherDevice.signUp(server, "ann25b", "secret1");
        long bike = ann.post("Ann's bike");
        // This reaction gives the signed-in account its one reaction.
        ann.react(kite);
        // The other account reacts to the signed-in account's post, and that reaction is liked,
        // which gives one liked reaction.
        ann.like(ben.react(bike));
        Device.storeCredentials("ann25b", "secret1");

        device.launch(null);
        tap(waitFor(HomeActivity.class).findViewById(R.id.toolbarItemSecondaryProfile));
        MeProfileActivity me = waitFor(MeProfileActivity.class);
        waitUntil("the timeline shows ann25b's post", () -> shownText(me, "Ann's bike") != null);
        assertNotNull(shownText(me, "ANN25B"));
        assertNotNull(shown(me, t -> t.endsWith(" Settings")));
        assertNull(shown(me, t -> t.endsWith(" Follow")));
        assertNotNull(shownText(me, "1 Post"));
        assertNotNull(shownText(me, "1 Reaction"));

        tapText(me, "1 Liked Reaction");
        waitUntil("the liked tab shows the post of the liked reaction", () -> {
            TextView reactor = shownText(me, "ben25b");
            // The username also appears in other views, so the match requires the reactor name
            // view to be sure it came from the liked tab.
            return reactor != null && reactor.getId() == R.id.reactorName;
        });
    }

    /**
     * The category and public feed tiles of explore open their tag pages.
     */
    @Test
    public void exploreTilesOpenTheCategoryAndTheFeed() throws Exception {
        OtherDevice ben = OtherDevice.signUp(server, "ben20c", "secret1");
        ben.post("Cliffs at dawn");
        OtherDevice.signUp(server, "ann20c", "secret1");
        Device.storeCredentials("ann20c", "secret1");

        device.launch(null);
        tap(waitFor(HomeActivity.class).findViewById(R.id.toolbarItemSecondarySearch));
        ExploreActivity explore = waitFor(ExploreActivity.class);
        tapText(explore, "Comedy");
        TagActivity comedy = waitFor(TagActivity.class);
        waitUntil("the comedy feed loads", () -> reached("/list/elicitations/category"));
        // The category is sent lower-cased, while its tile and page title show it capitalised.
        assertEquals("comedy", last("/list/elicitations/category").params.get("category"));
        assertNotNull(shownText(comedy, "Comedy"));

        // Back returns to explore, whose Recent tile is tapped next.
        device.back();
        tapText(waitFor(ExploreActivity.class), "Recent");
        TagActivity recent = waitFor(TagActivity.class);
        waitUntil("the recent feed shows ben20c's post", () -> shownText(recent, "Cliffs at dawn") != null);
        assertNotNull(shownText(recent, "Recent"));
    }

    /**
     * A caption's tags are links; an @name nobody has stays on the page, a #tag
     * opens its tag page, and the same #tag on that page opens no second one.
     */
    @Test
    public void captionTagsOpenPagesOnlyForKnownUsersAndOtherTags() throws Exception {
        OtherDevice ben = OtherDevice.signUp(server, "ben20b", "secret1");
        ben.post("Ride with @nobody20b #bikes");
        OtherDevice ann = OtherDevice.signUp(server, "ann20b", "secret1");
        ann.follow(ben.id);
        Device.storeCredentials("ann20b", "secret1");

        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);
        String caption = "Ride with @nobody20b #bikes";
        waitUntil("the feed shows ben20b's post", () -> shownText(home, caption) != null);
        tapTag(home, caption, "@nobody20b");
        // Even a name with no account is looked up on the server.
        waitUntil("the name is looked up", () -> reached("/match/user"));
        assertEquals("nobody20b", last("/match/user").params.get("username"));
        // The lookup finds no user, so after the pending work settles, home is still on top.
        device.settle(500);
        assertEquals(home, device.top());

        tapTag(home, caption, "#bikes");
        TagActivity tag = waitFor(TagActivity.class);
        waitUntil("the tag page shows the post", () -> shownText(tag, caption) != null);
        // Tapping the page's own tag again must not push a second tag page; the stack stays home
        // then tag.
        tapTag(tag, caption, "#bikes");
        device.settle(500);
        assertEquals(Arrays.asList(home, tag), device.activities());
    }

    /**
     * Without READ_CONTACTS the yes sends nothing; the yes is kept, so a refresh once
     * the permission is granted asks no more and matches; a later refresh sends only the contacts
     * added since the last read.
     */
    @Test
    public void contactMatchingNeedsThePermissionAndSendsOnlyNewContacts() throws Exception {
        OtherDevice.signUp(server, "erin22b", "secret1");
        OtherDevice.signUp(server, "finn22b", "secret1");
        OtherDevice.signUp(server, "ann22b", "secret1");
        Device.storeCredentials("ann22b", "secret1");
        // Only an email row is added, and READ_CONTACTS is not granted in this test.
        ContactsProvider.emails.addRow(new Object[]{1, "Erin Friend", "erin22b@example.com"});
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);

        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);
        waitUntil("the opt-in alert shows", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // After the yes, the app asks for the permission; it stays denied, so no contacts are
        // read.
        waitUntil("READ_CONTACTS is asked for", () -> shadowOf(home).getLastRequestedPermission() != null);
        tap(home.findViewById(R.id.toolbarItemSecondarySearch));
        tap(waitFor(ExploreActivity.class).findViewById(R.id.searchBar));
        SearchActivity search = waitFor(SearchActivity.class);
        tapText(search, "Contacts");
        // Without the permission the contacts tab shows its empty message and sends no match
        // request.
        assertNotNull(shownText(search, "None of your contacts could be found."));
        assertFalse(reached("/match/user"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // find walks the view tree for the shown contacts table, whose refresh is triggered
        // directly.
        SuperTableView contacts = find(search, SectionedUserFollowingToggleTable.class);
        contacts.onRefresh(); // what the pull-to-refresh gesture calls
        waitUntil("erin22b is matched", () -> shownText(search, "erin22b") != null);
        // Only the opt-in alert was ever shown, so the kept yes was not asked for again on
        // refresh.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("erin22b@example.com", last("/match/user").params.get("emailAddress"));

        // The contact is added after the first read, and the next refresh must pick it up.
        ContactsProvider.emails.addRow(new Object[]{2, "Finn Friend", "finn22b@example.com"});
        contacts.onRefresh();
        waitUntil("finn22b is matched too", () -> shownText(search, "finn22b") != null);
        assertNotNull(shownText(search, "erin22b"));
        assertEquals("finn22b@example.com", last("/match/user").params.get("emailAddress"));
        // The second request sends the single new address under emailAddress, with no list key, so
        // the contact read earlier is not resent.
        assertFalse(last("/match/user").params.containsKey("emailAddressList"));
    }

    /**
     * The follow toggle of a row in the own following list unfollows; the toggle and
     * the own following count go back by one.
     */
    @Test
    public void unfollowFromTheFollowingListMovesTheOwnCountBack() throws Exception {
        OtherDevice ben = OtherDevice.signUp(server, "ben24b", "secret1");
        OtherDevice ann = OtherDevice.signUp(server, "ann24b", "secret1");
        ann.follow(ben.id);
        Device.storeCredentials("ann24b", "secret1");

        device.launch(null);
        tap(waitFor(HomeActivity.class).findViewById(R.id.toolbarItemSecondaryProfile));
        MeProfileActivity me = waitFor(MeProfileActivity.class);
        waitUntil("one following", () -> "1".equals(countBeside(me, "Following")));
        tapText(me, "Following");
        PeopleActivity people = waitFor(PeopleActivity.class);
        waitUntil("the following list shows ben24b", () -> shownText(people, "ben24b") != null);
        // The follow toggle sits in the same row as the name, two parents up from the name's view.
        View toggle = ((View) shownText(people, "ben24b").getParent().getParent()).findViewById(R.id.followUserButton);
        assertTrue(toggle.isSelected());

        tap(toggle);
        waitUntil("the unfollow reaches the server", () -> reached("/follow/user"));
        assertEquals("" + ben.id, last("/follow/user").params.get("id"));
        assertEquals("false", last("/follow/user").params.get("follow"));
        waitUntil("the toggle shows not following", () -> !toggle.isSelected());

        device.back();
        // Back returns to the own profile, whose following count has to reload to zero.
        waitUntil("no following", () -> device.top() == me && "0".equals(countBeside(me, "Following")));
    }

    /** Taps the control that shows the text. */
    private void tapText(Activity activity, String text) {
        TextView view = shownText(activity, text);
        // Fails naming the missing text, rather than failing later on a null view.
        assertNotNull("not shown: " + text, view);
        tapControl(view);
    }

    /** Taps the view if it takes taps, else the first view around it that does. */
    private void tapControl(View view) {
        assertNotNull(view);
        // Climbs from the view to its first clickable ancestor. At the top of the tree the parent
        // is no longer a View, so the climb stops there and the top view is tapped as it is.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** Taps the link of the tag in the shown caption. */
    private void tapTag(Activity activity, String caption, String tag) {
        TextView text = shownText(activity, caption);
        // The caption must hold spanned text with links; plain text makes this cast fail.
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            // A span matches when the text it covers equals the tag, sign included: the link on
            // "#bikes" covers those six characters.
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(tag)) {
                span.onClick(text);
                // Runs the work the click queued, so the caller sees its effect at once.
                device.pump();
                return;
            }
        }
        // No span in the caption covers exactly the tag.
        throw new AssertionError("no link on " + tag + " in " + caption);
    }

    /** The count shown beside a label of the profile header ("Followers", "Following"). */
    private static String countBeside(Activity activity, String label) {
        TextView text = shownText(activity, label);
        // The count is the first child of the label's parent, for example "0" beside "Followers";
        // when the label is not shown the result is null.
        return text == null ? null : ((TextView) ((ViewGroup) text.getParent()).getChildAt(0)).getText().toString();
    }



    /** The shown view whose text passes the test, if any. */
    private static TextView shown(Activity activity, Predicate<String> test) {
        return find(activity.getWindow().getDecorView(), test);
    }

    /**
     * Depth-first search in view order that returns the first shown TextView whose text passes the
     * test. A hidden view ends the search of its whole subtree, because its children cannot be
     * shown either.
     */
    private static TextView find(View view, Predicate<String> test) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && test.test(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view of the class in the activity. */
    private static <V extends View> V find(Activity activity, Class<V> cls) {
        // Breadth-first search from the window's root, so the match nearest the top of the tree
        // wins; it throws when none is shown.
        ArrayDeque<View> views = new ArrayDeque<>();
        views.add(activity.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.poll();
            if (cls.isInstance(view) && view.isShown()) {
                return cls.cast(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " shown");
    }

    /** The phone's contacts: rows of the phone and email tables of the contacts provider. */
    public static class ContactsProvider extends ContentProvider {
        /**
         * Columns of the phone table: id, display name, phone type, number. Both cursors are
         * static, so rows a test adds reach the provider instance that Robolectric creates.
         */
        static final MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER});
        /**
         * Columns of the email table: id, display name, address.
         */
        static final MatrixCursor emails = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email._ID,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA});

        /**
         * The phone content URI gets the phone rows, and any other URI gets the email rows. Each
         * query returns a new cursor copied from the static one, so every reader starts at its
         * first row and sees rows added since the last query. Values are copied with getString, so
         * an id of 2 arrives as "2".
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor rows = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) ? phones : emails;
            MatrixCursor copy = new MatrixCursor(rows.getColumnNames());
            for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
                Object[] row = new Object[rows.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rows.getString(i);
                }
                copy.addRow(row);
            }
            return copy;
        }

        /**
         * Returning true tells the platform that the provider loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are ignored; the tests change the contacts only through the static cursors.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}

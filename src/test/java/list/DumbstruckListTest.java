package list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import appserverstub.AppServerStub;

import host.OtherDevice;
import host.StandIns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import model.dumbstruck.Interaction;
import model.dumbstruck.User;
import model.loader.IdentifiedObjectListLoader;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import threading.Async;
import threading.Task;
import threading.TaskFunction;

/**
 * Every list screen holds a DumbstruckList of id-only placeholders (what a /list call gives) and
 * loads them page by page through its loader (here the app's default one, /get against the
 * stand-in), telling its subscribers what changed.
 */
@RunWith(RobolectricTestRunner.class)
public class DumbstruckListTest {

    private static AppServerStub server;
    private static long[] ids;

    private final List<String> changes = Collections.synchronizedList(new ArrayList<>());
    private final List<PageEventArgs> pages = Collections.synchronizedList(new ArrayList<>());

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIns.startServer();
        ids = new long[6];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = OtherDevice.signUp(server, "dl" + i, "secret1").id;
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void forgetRequests() {
        server.clearRequests();
    }

    @Test
    public void eachPageRequestLoadsTheNextPageOfPlaceholders() {
        DumbstruckList<User> users = listOf(ids[0], ids[1], ids[2], ids[3], ids[4]);

        Task first = users.requestLoadPage();
        assertSame("a pending page is not asked for twice", first, users.requestLoadPage());
        Async.await(first);

        assertEquals("[dl0, dl1, null, null, null]", usernames(users));
        assertEquals(2, users.getLoadedCount());
        assertEquals("[changed 0+2]", changes.toString());
        assertEquals(1, pages.size());
        assertTrue(pages.get(0).successful);
        assertEquals(0, pages.get(0).newDataStart);
        assertEquals(2, pages.get(0).newDataCount);
        assertEquals(ids[0] + "," + ids[1], server.getRequests().get(0).params.get("idList"));

        // queued together, each works out its page when its turn comes
        users.requestLoadPage();
        Async.await(users.requestLoadPageAfter(0));
        assertEquals("[dl0, dl1, dl2, dl3, dl4]", usernames(users));
        assertTrue(users.isFullyLoaded());
        assertFalse(users.isLoading());

        Async.await(users.requestLoadPage());
        assertEquals("a loaded list asks the server for nothing more", 3, server.getRequests().size());
    }

    /**
     * After a target, the page starts at the first placeholder at or past it; up to a target, all
     * placeholders from the head up to it (clamped to the end) are loaded.
     */
    @Test
    public void loadsAfterAndUpToATargetIndex() {
        DumbstruckList<User> users = listOf(ids[0], ids[1], ids[2], ids[3], ids[4], ids[5]);

        Async.await(users.requestLoadPageAfter(3));
        assertEquals("[null, null, null, dl3, dl4, null]", usernames(users));

        Async.await(users.requestLoadToIndex(2));
        assertEquals("[dl0, dl1, dl2, dl3, dl4, null]", usernames(users));

        Async.await(users.requestLoadPageAfter(1));
        assertEquals("[dl0, dl1, dl2, dl3, dl4, dl5]", usernames(users));
        assertEquals("[changed 3+2, changed 0+3, changed 5+1]", changes.toString());

        Async.await(users.requestLoadToIndex(99));
        assertEquals(3, server.getRequests().size());
    }

    @Test
    public void aPlaceholderTheServerNoLongerHasIsDropped() {
        DumbstruckList<User> users = listOf(ids[0], 999999, ids[1]);

        Async.await(users.requestLoadToIndex(2));

        assertEquals("[dl0, dl1]", usernames(users));
        assertTrue(users.isFullyLoaded());
        assertEquals("[removed 1+1, changed 0+2]", changes.toString());
    }

    /**
     * A page the server refuses (notifications need a sign-in) is reported with the server's
     * message; the placeholders stay, and nothing is reported as changed.
     */
    @Test
    public void aRefusedPageIsReportedWithTheServersMessage() {
        DumbstruckList<Interaction> notifications = new DumbstruckList<>(Interaction.class, 20);
        notifications.addAll(Arrays.asList(new Interaction(ids[0]), new Interaction(ids[1])));
        notifications.getPageEventHandler().add((sender, args) -> pages.add(args));
        notifications.listChangedEventHandler.add((sender, args) -> changes.add("event " + args.eventType));

        Async.await(notifications.requestLoadPage());

        assertEquals(1, pages.size());
        assertFalse(pages.get(0).successful);
        assertEquals("A valid accessToken is required.", pages.get(0).errorMessage);
        assertEquals(0, notifications.getLoadedCount());
        assertTrue(changes.isEmpty());
        assertFalse(notifications.isLoading());
    }

    /**
     * A loader whose work fails reports the error as a failed page; the list's next page still
     * loads.
     */
    @Test
    public void aFailingLoaderReportsAFailedPageAndTheNextPageStillLoads() {
        IdentifiedObjectListLoader<User> appLoader = new IdentifiedObjectListLoader<>();
        AtomicBoolean failed = new AtomicBoolean();
        DumbstruckList<User> users = new DumbstruckList<>(User.class, 2, (list, cls, start, count) ->
                failed.getAndSet(true) ? appLoader.loadObjects(list, cls, start, count) : Task.run((TaskFunction<PageEventArgs>) () -> {
                    throw new IllegalStateException("no network");
                }));
        users.addAll(Arrays.asList(new User(ids[0]), new User(ids[1])));
        users.getPageEventHandler().add((sender, args) -> pages.add(args));

        Async.await(users.requestLoadPage());
        Async.await(users.requestLoadPage());

        assertFalse(pages.get(0).successful);
        assertEquals("java.lang.IllegalStateException: no network", pages.get(0).errorMessage);
        assertTrue(pages.get(1).successful);
        assertEquals("[dl0, dl1]", usernames(users));
    }

    /**
     * Placeholders as a /list answer gives them, with the subscribers a list screen adds.
     */
    private DumbstruckList<User> listOf(long... userIds) {
        DumbstruckList<User> users = new DumbstruckList<>(User.class, 2);
        for (long id : userIds) {
            users.add(new User(id));
        }
        users.listChangedEventHandler.add((sender, args) -> changes.add(
                (args.eventType == ListChangedEvent.CHANGED ? "changed " : args.eventType == ListChangedEvent.REMOVED ? "removed " : args.eventType + " ")
                        + args.positionStart + "+" + args.itemCount));
        users.getPageEventHandler().add((sender, args) -> pages.add(args));
        return users;
    }

    private static String usernames(List<User> users) {
        return users.stream().map(u -> u.isLoaded() ? u.getUsername() : null).collect(Collectors.toList()).toString();
    }
}

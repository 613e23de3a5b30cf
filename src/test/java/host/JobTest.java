package host;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import appserverstub.AppServerStub;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import view.PopupRelativeLayout;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A test of a job the app offers, run the way the app runs: the stand-in server on a loopback
 * port (started before the application, which reads the settings), a device that starts the
 * activities the app asks for, and a user who acts on what the screen shows. Each test is a
 * launch of its own, in a new process.
 */
@RunWith(ProcessPerTest.class)
public abstract class JobTest {

    protected static AppServerStub server;
    protected final Device device = new Device();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIns.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Waits until the top activity is of the class; fails the test if it does not come.
     */
    @SuppressWarnings("unchecked")
    protected <A extends Activity> A waitFor(Class<A> cls) {
        assertTrue("no " + cls.getSimpleName() + " on top; stack " + device.activities(),
                device.waitUntil(() -> cls.isInstance(device.top()), 20000));
        return (A) device.top();
    }

    /**
     * Waits until the condition holds; fails the test with the message if it does not.
     */
    protected void waitUntil(String message, java.util.function.BooleanSupplier condition) {
        assertTrue(message, device.waitUntil(condition, 20000));
    }

    /**
     * Taps the view, as the user's finger would, once it shows on screen (a view that slides in
     * is waited for), and lets the app work: only a view with a visible area on screen is tapped.
     */
    protected void tap(View view) {
        waitUntil("not on screen: " + view, () -> view.isShown() && view.getGlobalVisibleRect(new Rect()));
        view.performClick();
        device.pump();
    }

    /**
     * Scrolls the view into sight, as the user's finger moves the list or page that holds it,
     * and lets the app work.
     */
    protected void scrollTo(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        device.pump();
    }

    /**
     * Closes the first-run tips that the page shows over itself (they come once it has settled),
     * each with a tap, as a user does; the next tip comes once the one before it has closed.
     */
    protected void closeToolTips(Activity activity) {
        device.settle(1000);
        View tip;
        while ((tip = toolTip(activity.getWindow().getDecorView())) != null) {
            View shown = tip;
            tap(shown);
            waitUntil("the tip closes", () -> shown.getParent() == null);
            device.settle(1000);
        }
    }

    private static View toolTip(View view) {
        if (view.getClass() == PopupRelativeLayout.class && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = toolTip(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The last request on the path that reached the server; fails the test if none did.
     */
    protected static AppServerStub.Request last(String path) {
        AppServerStub.Request last = null;
        for (AppServerStub.Request r : server.getRequests()) {
            if (r.path.equals("/v2" + path)) {
                last = r;
            }
        }
        assertNotNull("no request on " + path, last);
        return last;
    }

    /**
     * The first shown text view in the activity's window whose text is the text, or null.
     */
    protected static TextView shownText(Activity activity, String text) {
        return shownText(activity.getWindow().getDecorView(), text);
    }

    protected static TextView shownText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shownText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The message of the alert on screen, or null.
     */
    protected static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message != null ? message.getText().toString() : null;
    }

    /**
     * Whether a request on the path reached the server.
     */
    protected boolean reached(String path) {
        for (AppServerStub.Request r : server.getRequests()) {
            if (r.path.equals("/v2" + path)) {
                return true;
            }
        }
        return false;
    }
}

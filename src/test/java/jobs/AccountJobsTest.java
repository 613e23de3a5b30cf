package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import application.Dumbstruck;

import com.evdevo.dumbstruck.HomeActivity;
import com.evdevo.dumbstruck.InputActivity;
import com.evdevo.dumbstruck.R;
import com.evdevo.dumbstruck.StartActivity;

import host.Device;
import host.OtherDevice;

import java.util.Map;

import org.junit.Test;

import view.AnimatedEditText;

/**
 * Jobs of the account: launch with and without a stored sign-in, sign up, sign in, forgot
 * password, Facebook sign-up; then the rules they rest on (the alerts' server messages, the live
 * checks of the form fields).
 */
public class AccountJobsTest extends UserActions {

    /**
     * With stored credentials the launch signs in again and shows the home feed with the
     * posts of the people the user follows.
     */
    @Test
    public void launchRestoresTheSignInAndShowsTheFeed() throws Exception {
        OtherDevice ann = OtherDevice.signUp(server, "ann1", "secret1");
        OtherDevice ben = OtherDevice.signUp(server, "ben1", "secret1");
        ann.follow(ben.id);
        ben.post("Sunset at the pier");
        Device.storeCredentials("ann1", "secret1");

        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);

        waitUntil("the feed shows ben1's post", () -> {
            TextView caption = home.findViewById(R.id.captionText);
            return caption != null && caption.isShown() && caption.getText().toString().equals("Sunset at the pier");
        });
        assertTrue(reached("/authenticate/user"));
        assertTrue(reached("/list/elicitations/user/feed"));
    }

    /**
     * Without stored credentials the launch ends on the start page.
     */
    @Test
    public void launchWithoutSignInShowsTheStartPage() {
        device.launch(null);
        StartActivity start = waitFor(StartActivity.class);
        assertEquals(1, device.activities().size());
        assertTrue(start.findViewById(R.id.termsAgreementDisclaimer).isShown());
    }

    /**
     * "Sign Up" opens the form; the user fills both pages and lands on Home, signed up with
     * what they typed.
     */
    @Test
    public void signUpWithEmailLandsOnHome() {
        device.launch(null);
        tap(button(waitFor(StartActivity.class), "Sign Up"));
        InputActivity form = waitFor(InputActivity.class);
        waitUntil("the sign-up form shows", () -> field(form, "Email") != null);
        EditText email = field(form, "Email"), username = field(form, "Username"), password = field(form, "Password");
        type(email, "cara2@example.com");
        type(username, "cara2");
        type(password, "secret22");
        tapWhenValid(form.findViewById(R.id.inputFormNextButton));

        EditText first = field(form, "First name"), last = field(form, "Last name"), phone = field(form, "Phone number");
        type(first, "Cara");
        type(last, "Diaz");
        type(phone, "+1 201 555 0123");
        tapWhenValid(form.findViewById(R.id.inputFormSubmitButton));

        waitFor(HomeActivity.class);
        Map<String, String> sent = last("/create/user").params;
        assertEquals("cara2", sent.get("username"));
        assertEquals("cara2@example.com", sent.get("emailAddress"));
        assertEquals("12015550123", sent.get("phone"));
        assertEquals("secret22", sent.get("password"));
        assertEquals("Cara", sent.get("firstName"));
        assertEquals("Diaz", sent.get("lastName"));
    }

    /**
     * The phone field keeps only digits, "+", "(", ")", "-" and blanks; what the
     * keyboard types goes in without the rest (here a slipped "x"), the cursor after it.
     */
    @Test
    public void thePhoneFieldDropsATypedLetterAndKeepsTheCursorAtTheEnd() {
        device.launch(null);
        tap(button(waitFor(StartActivity.class), "Sign Up"));
        InputActivity form = waitFor(InputActivity.class);
        waitUntil("the sign-up form shows", () -> field(form, "Email") != null);
        type(field(form, "Email"), "max5@example.com");
        type(field(form, "Username"), "max5");
        type(field(form, "Password"), "secret55");
        tapWhenValid(form.findViewById(R.id.inputFormNextButton));

        EditText phone = field(form, "Phone number");
        tap(phone);
        phone.requestFocus();
        InputConnection keyboard = phone.onCreateInputConnection(new EditorInfo());
        keyboard.setComposingText("555x1234", 1);
        keyboard.finishComposingText();
        device.pump();

        assertEquals("5551234", phone.getText().toString());
        assertEquals(7, phone.getSelectionStart());
    }

    /**
     * "Sign In" with username and password lands on Home; the sign-in is kept for the next
     * launch.
     */
    @Test
    public void signInLandsOnHomeAndIsKept() throws Exception {
        OtherDevice.signUp(server, "dan3", "secret33");
        device.launch(null);
        InputActivity form = openSignIn();
        type(field(form, "Username"), "dan3");
        type(field(form, "Password"), "secret33");
        tapWhenValid(form.findViewById(R.id.inputFormSubmitButton));

        waitFor(HomeActivity.class);
        Map<String, String> sent = last("/authenticate/user").params;
        assertEquals("dan3", sent.get("username"));
        assertEquals("secret33", sent.get("password"));
        assertEquals("dan3", Dumbstruck.Preferences().getString("KeyCredentialsUser", null));
    }

    /**
     * The sign-in form's password icon opens the forgot page; the reset goes out for the
     * typed email, an alert says it was sent, and the sign-in page comes back with the email as
     * the login.
     */
    @Test
    public void forgotPasswordSendsTheResetMail() throws Exception {
        OtherDevice.signUp(server, "fay4", "secret44");
        device.launch(null);
        InputActivity form = openSignIn();
        EditText login = field(form, "Username");
        tapEndIcon(field(form, "Password"));
        waitUntil("the forgot page shows", () -> "Forgot Password".equals(title(form)));

        type(field(form, "Email"), "fay4@example.com");
        tapWhenValid(form.findViewById(R.id.inputFormSubmitButton));

        waitUntil("an alert says the mail was sent", () -> alert() != null && alert().contains("Email Sent"));
        assertEquals("fay4@example.com", last("/reset/user/password").params.get("emailAddress"));
        dismissAlert();
        waitUntil("the sign-in page is back", () -> "Sign In".equals(title(form)));
        assertEquals("fay4@example.com", login.getText().toString());
    }

    /**
     * "Sign up with Facebook" goes through the Facebook login, which signs nobody in here:
     * the user stays on the start page with the button ready again, and nothing reaches the
     * server.
     */
    @Test
    public void facebookSignUpWithoutAFacebookLoginStaysOnStart() {
        device.launch(null);
        StartActivity start = waitFor(StartActivity.class);
        View facebook = button(start, "Sign up with Facebook");
        int before = server.getRequests().size();
        tap(facebook);
        device.settle(1000);

        assertTrue(device.top() instanceof StartActivity);
        assertTrue(facebook.isEnabled());
        assertEquals(before, server.getRequests().size());
    }

    /**
     * When the server refuses the app's version (code -98) at the launch's sign-in, its
     * message is shown before the start page.
     */
    @Test
    public void launchShowsTheServersMessageWhenTheVersionIsRefused() throws Exception {
        OtherDevice.signUp(server, "ivy6", "secret66");
        Device.storeCredentials("ivy6", "secret66");
        server.setLowestSupportedVersion("99");
        try {
            device.launch(null);
            waitUntil("an alert gives the server's message", () -> alert() != null && alert().contains("no longer supported"));
            assertFalse(device.top() instanceof StartActivity);
            dismissAlert();
            waitFor(StartActivity.class);
        } finally {
            server.setLowestSupportedVersion(null);
        }
    }

    /**
     * A refused sign-in (code below -2) shows the server's message, and the form stays.
     */
    @Test
    public void signInRefusalShowsTheServersMessage() throws Exception {
        OtherDevice.signUp(server, "jon7", "secret77");
        device.launch(null);
        InputActivity form = openSignIn();
        type(field(form, "Username"), "jon7");
        type(field(form, "Password"), "wrong77");
        tapWhenValid(form.findViewById(R.id.inputFormSubmitButton));

        waitUntil("an alert gives the server's message", () -> alert() != null && alert().contains("The password is incorrect."));
        assertTrue(device.top() instanceof InputActivity);
    }

    /**
     * A refused sign-up (code below -2, here the email taken by someone else after the
     * field's check) shows the server's message, and the form stays.
     */
    @Test
    public void signUpRefusalShowsTheServersMessage() throws Exception {
        device.launch(null);
        tap(button(waitFor(StartActivity.class), "Sign Up"));
        InputActivity form = waitFor(InputActivity.class);
        waitUntil("the sign-up form shows", () -> field(form, "Email") != null);
        EditText email = field(form, "Email"), username = field(form, "Username"), password = field(form, "Password");
        type(email, "lee8@example.com");
        type(username, "kim8");
        type(password, "secret88");
        tapWhenValid(form.findViewById(R.id.inputFormNextButton));
        EditText first = field(form, "First name"), last = field(form, "Last name"), phone = field(form, "Phone number");
        type(first, "Kim");
        type(last, "Lee");
        type(phone, "+1 201 555 0188");
        View submit = form.findViewById(R.id.inputFormSubmitButton);
        waitUntil("the page's fields are accepted", () -> submit.getAlpha() == 1f);
        OtherDevice.signUp(server, "lee8", "secret88");
        tap(submit);

        waitUntil("an alert gives the server's message", () -> alert() != null && alert().contains("An account with that email address already exists."));
        assertEquals(-12, last("/create/user").code);
        assertTrue(device.top() instanceof InputActivity);
    }

    /**
     * Rule of the forms' live checks (/exists/user while the user types): on sign-up a username
     * in use is marked and the page does not go on; on the forgot page an email no account uses
     * is marked and no reset goes out.
     */
    @Test
    public void liveChecksHoldBackATakenUsernameAndAnUnknownResetEmail() throws Exception {
        OtherDevice.signUp(server, "gus9", "secret99");
        device.launch(null);
        tap(button(waitFor(StartActivity.class), "Sign Up"));
        InputActivity signUp = waitFor(InputActivity.class);
        waitUntil("the sign-up form shows", () -> field(signUp, "Email") != null);
        EditText email = field(signUp, "Email"), username = field(signUp, "Username"), password = field(signUp, "Password");
        type(email, "hal9@example.com");
        type(username, "gus9");
        type(password, "secret99");
        waitUntil("the username is marked as in use", () -> "That username is already in use.".equals(((AnimatedEditText) username).getWordWheelerErrorMessage()));
        tap(signUp.findViewById(R.id.inputFormNextButton));
        waitUntil("an alert says the form is incomplete", () -> alert() != null && alert().contains("Form Incomplete"));
        dismissAlert();
        assertEquals("Sign Up", title(signUp));

        device.back();
        InputActivity signIn = openSignIn();
        tapEndIcon(field(signIn, "Password"));
        waitUntil("the forgot page shows", () -> "Forgot Password".equals(title(signIn)));
        EditText resetEmail = field(signIn, "Email");
        type(resetEmail, "nobody9@example.com");
        waitUntil("the email is marked as unknown", () -> "No account uses that email address.".equals(((AnimatedEditText) resetEmail).getWordWheelerErrorMessage()));
        tap(signIn.findViewById(R.id.inputFormSubmitButton));
        waitUntil("an alert says the form is incomplete", () -> alert() != null && alert().contains("Form Incomplete"));
        assertFalse(reached("/reset/user/password"));
    }

    /**
     * Rule of the form's heading under a finger: a tap on the title leaves the form open, one on
     * Back goes back a page, and one on the pull handle above them closes the form.
     */
    @Test
    public void aFingerOnTheFormsHeadingClosesItOnlyOnTheHandle() {
        device.launch(null);
        InputActivity form = openSignIn();
        tapEndIcon(field(form, "Password"));
        waitUntil("the forgot page shows", () -> "Forgot Password".equals(title(form)));
        device.settle(1000);
        touch(form, form.findViewById(R.id.inputFormTitleTextSwitcher));
        device.settle(1000);
        assertFalse(form.isFinishing());
        touch(form, form.findViewById(R.id.inputFormBackButton));
        waitUntil("the sign-in page is back", () -> "Sign In".equals(title(form)));
        device.settle(1000);
        touch(form, form.findViewById(R.id.inputFormPullView));
        waitUntil("the form closes", form::isFinishing);
    }

    /**
     * A finger put down and lifted on the middle of the view, through the window.
     */
    private void touch(InputActivity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        device.pump();
    }

    private InputActivity openSignIn() {
        tap(button(waitFor(StartActivity.class), "Sign In"));
        InputActivity form = waitFor(InputActivity.class);
        waitUntil("the sign-in form shows", () -> field(form, "Username") != null);
        return form;
    }
}

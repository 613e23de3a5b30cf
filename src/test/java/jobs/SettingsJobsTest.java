/*
 * Drives the settings page end to end through the helpers of UserActions. Each test signs a fresh
 * account up on the server, stores its sign-in on the device and walks from the home toolbar
 * through the own profile into settings with openSettings. It then taps rows found by their shown
 * text, fills the input form that opens, and checks three things: the page, the last request the
 * server recorded for an endpoint, and the app's stored preferences.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import application.Dumbstruck;

import com.evdevo.dumbstruck.HomeActivity;
import com.evdevo.dumbstruck.InputActivity;
import com.evdevo.dumbstruck.R;
import com.evdevo.dumbstruck.SettingsActivity;
import com.evdevo.dumbstruck.StartActivity;

import host.Device;
import host.OtherDevice;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs of the settings page (reached from the own profile): edit name, email and password
 * through the forms, the allow-messages toggle, the items that stay on the phone, sign out.
 */
public class SettingsJobsTest extends UserActions {

    /**
     * The name and email forms change the account on the server (without the Facebook id)
     * and the page shows the new values.
     */
    @Test
    public void editNameAndEmailThroughTheForms() throws Exception {
        SettingsActivity settings = openSettings("eve1", "secret11");

        tap(button(settings, "eve1 Tester"));
        InputActivity nameForm = waitFor(InputActivity.class);
        // The form's fields are looked up by their label text, so typing has to wait until the
        // form has built them.
        waitUntil("the name form shows", () -> field(nameForm, "First name") != null);
        type(field(nameForm, "First name"), "Eve");
        type(field(nameForm, "Last name"), "Stone");
        tapWhenValid(nameForm.findViewById(R.id.inputFormSubmitButton));
        // Submitting closes the form, and the same settings instance comes back on top; the next
        // wait checks that this instance refreshed its rows.
        waitFor(SettingsActivity.class);
        waitUntil("the page shows the new name", () -> shows(settings, "Eve Stone"));
        // last(path) gives the most recent request the server received on that endpoint; params
        // holds its form parameters by name.
        Map<String, String> sent = last("/update/user").params;
        assertEquals("Eve", sent.get("firstName"));
        assertEquals("Stone", sent.get("lastName"));
        // The update must carry only the account fields; the key must be absent, not merely empty.
        assertFalse(sent.containsKey("facebookId"));

        tap(button(settings, "eve1@example.com"));
        InputActivity emailForm = waitFor(InputActivity.class);
        waitUntil("the email form shows", () -> field(emailForm, "New email") != null);
        type(field(emailForm, "New email"), "eve.stone@example.com");
        tapWhenValid(emailForm.findViewById(R.id.inputFormSubmitButton));
        waitFor(SettingsActivity.class);
        waitUntil("the page shows the new email", () -> shows(settings, "eve.stone@example.com"));
        // The email form sends the new address under emailAddress, on the same update endpoint as
        // the name form.
        assertEquals("eve.stone@example.com", last("/update/user").params.get("emailAddress"));
    }

    /**
     * For code -3: a wrong current password gets "incorrect password" and the
     * form stays; the right one changes the password and the stored sign-in follows.
     */
    @Test
    public void changePasswordNeedsTheCurrentOne() throws Exception {
        SettingsActivity settings = openSettings("fin2", "secret22");

        tap(button(settings, "Change Password"));
        InputActivity form = waitFor(InputActivity.class);
        waitUntil("the password form shows", () -> field(form, "Current password") != null);
        // Both fields are kept, because the second submit below reuses this form; only the current
        // password is retyped.
        EditText current = field(form, "Current password"), fresh = field(form, "New password");
        type(current, "wrong22");
        type(fresh, "newsecret22");
        tapWhenValid(form.findViewById(R.id.inputFormSubmitButton));
        waitUntil("an alert says the password is incorrect", () -> alert() != null && alert().contains("Your current password is incorrect."));
        // The server answers a wrong current password with code -3, and the app shows the alert
        // text checked above.
        assertEquals(-3, last("/update/user").code);
        dismissAlert();
        // After the alert is dismissed the form is still on top, so the retry happens on the same
        // fields.
        assertTrue(device.top() instanceof InputActivity);

        type(current, "secret22");
        tapWhenValid(form.findViewById(R.id.inputFormSubmitButton));
        waitFor(SettingsActivity.class);
        Map<String, String> sent = last("/update/user").params;
        assertEquals("secret22", sent.get("oldPassword"));
        assertEquals("newsecret22", sent.get("newPassword"));
        // Code 1 is the server's success answer for the password change.
        assertEquals(1, last("/update/user").code);
        // The stored sign-in password now holds the new value, so the next launch signs in with it
        // rather than failing with the old one.
        assertEquals("newsecret22", Dumbstruck.Preferences().getString("KeyCredentialsPassword", null));
    }

    /**
     * The allow-messages toggle changes the account on the server; save-to-gallery, the
     * username and clear cache stay on the phone.
     */
    @Test
    public void allowMessagesGoesToTheServerAndLocalItemsStayOnThePhone() throws Exception {
        SettingsActivity settings = openSettings("gil3", "secret33");

        View allowMessages = button(settings, "Allow Messages");
        // A fresh account starts with messages allowed, so the first tap turns the setting off.
        assertTrue(allowMessages.isSelected());
        scrollTo(allowMessages);
        tap(allowMessages);
        // The request is sent asynchronously, so the test waits until a recorded update carries
        // messagesSetting "0".
        waitUntil("the server was told", () -> "0".equals(last("/update/user").params.get("messagesSetting")));
        assertFalse(last("/update/user").params.containsKey("facebookId"));
        // Lets the page apply the server's answer before the toggle's selected state is read.
        device.settle(300);
        assertFalse(allowMessages.isSelected());

        // The request count taken here is compared at the end, which shows that none of the three
        // local items reached the server.
        int before = server.getRequests().size();
        View gallery = button(settings, "Save Videos to Gallery");
        scrollTo(gallery);
        tap(gallery);
        assertFalse(gallery.isSelected());
        // The default is true, so the assertion passes only if the toggle actually wrote false to
        // the preferences.
        assertFalse(Dumbstruck.Preferences().getBoolean("KeySaveToGallery", true));

        scrollTo(button(settings, "gil3"));
        tap(button(settings, "gil3"));
        // The username row cannot be edited; tapping it only raises this alert.
        waitUntil("an alert says the username cannot change", () -> alert() != null && alert().contains("Your username could not be changed."));
        dismissAlert();

        View clearCache = button(settings, "Clear Cache");
        scrollTo(clearCache);
        tap(clearCache);
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast().trim());
        // After clearing, the button is disabled, so the cache cannot be cleared twice in a row.
        assertFalse(clearCache.isEnabled());
        assertEquals(before, server.getRequests().size());
    }

    /**
     * Sign out tells the server, forgets the stored sign-in and leaves only the start page.
     */
    @Test
    public void signOutShowsTheStartPage() throws Exception {
        SettingsActivity settings = openSettings("hal4", "secret44");

        scrollTo(button(settings, "Sign Out"));
        tap(button(settings, "Sign Out"));
        waitFor(StartActivity.class);
        // Sign out leaves a back stack holding the start page alone, so back cannot return to a
        // signed-in page.
        assertEquals(1, device.activities().size());
        assertTrue(reached("/logout/user"));
        // The stored username is removed, so the getString default of null comes back.
        assertEquals(null, Dumbstruck.Preferences().getString("KeyCredentialsUser", null));
    }

    /**
     * A user signed in on this phone who opened Settings from their profile.
     */
    private SettingsActivity openSettings(String username, String password) throws Exception {
        // The account is created on the server first, then its credentials are stored, so the
        // launch signs in without the start page.
        OtherDevice.signUp(server, username, password);
        Device.storeCredentials(username, password);
        device.launch(null);
        HomeActivity home = waitFor(HomeActivity.class);
        tap(home.findViewById(R.id.toolbarItemSecondaryProfile));
        // The profile loads asynchronously, so its settings button is awaited before it is tapped.
        waitUntil("the profile shows its settings button", () -> shows(device.top(), "Settings"));
        tap(button(device.top(), "Settings"));
        return waitFor(SettingsActivity.class);
    }
}

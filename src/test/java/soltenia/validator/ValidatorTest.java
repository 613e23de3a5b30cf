/*
 * Runs the form validators as Wheelie tasks against an AppServerStub, awaiting each result and
 * reading succeeded and errorMessage. Server checks are counted from the stub's log of
 * /v2/exists/user requests, which is cleared before every test. Accounts that a check must find
 * are made first, either by OtherDevice sign-up or by the app's own create call. A failed length
 * or pattern check is shown to send no lookup, and each lookup's parameters are compared in log
 * order.
 */
package soltenia.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.SpannableString;

import application.Dumbstruck;

import appserverstub.AppServerStub;

import host.OtherDevice;
import host.StandIns;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import model.appserver.AuthOption;
import model.dumbstruck.User;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import soltenia.Wheelie;
import soltenia.WordWheelerResult;

import threading.Async;

/**
 * The sign-up, sign-in, forgot-password and settings forms check each field with these
 * validators: length, then pattern, then (for the fields that must be free or taken) the
 * stand-in's /exists/user.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {

    /**
     * Static, so one stub serves every test in the class.
     */
    private static AppServerStub server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIns.startServer();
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
    public void usernameIsCheckedForLengthThenCharactersThenAvailability() throws Exception {
        // Registers the name the availability check must report as taken.
        OtherDevice.signUp(server, "vtaken", "secret1");
        UsernameValidator validator = new UsernameValidator();

        // Two characters fail the three-character minimum before anything else is checked.
        assertFailed("That username is too short.", validate(validator, "ab"));
        // The length is fine but the space is not among the allowed characters.
        assertFailed("That username is not valid.", validate(validator, "ann lee"));
        assertTrue("no server call for a malformed name", existsCalls().isEmpty());

        assertFailed("That username is already in use.", validate(validator, "vtaken"));
        assertTrue(validate(validator, "vfree").succeeded);
        // Only the two well-formed names reached the server, in the order they were checked.
        assertEquals("[vtaken, vfree]", existsCalls().stream().map(p -> p.get("username")).collect(Collectors.toList()).toString());
    }

    @Test
    public void emailMustBeFreeForSignUpAndKnownForForgotPassword() throws Exception {
        OtherDevice.signUp(server, "vmail", "secret1");
        EmailValidator signUp = new EmailValidator();
        // true turns the rule round: the address must already belong to an account.
        EmailValidator forgotPassword = new EmailValidator(true);

        assertFailed("That email address is not valid.", validate(signUp, "vmail@example"));
        assertFailed("That email address is already in use.", validate(signUp, "vmail@example.com"));
        assertTrue(validate(signUp, "nobody@example.com").succeeded);

        assertFailed("No account uses that email address.", validate(forgotPassword, "nobody@example.com"));
        assertTrue(validate(forgotPassword, "vmail@example.com").succeeded);
        assertEquals("vmail@example.com", existsCalls().get(0).get("emailAddress"));
    }

    /**
     * A number without "+" is read in the validator's country; the server is asked about its
     * E.164 digits, and the E.164 form is what the form keeps.
     */
    @Test
    public void phoneIsParsedInTheCountryAndCheckedOnTheServerInE164() throws Exception {
        // Made through the app's create call, so a phone number the later check finds in use
        // exists.
        User taken = User.forPhoneMatch("+16502530001");
        taken.setUsername("vphone");
        taken.setEmailAddress("vphone@example.com");
        taken.setPassword("secret1");
        // Code 1 confirms the account exists before the log is cleared.
        assertEquals(1, Async.await(Dumbstruck.AppServer().create(taken, User.class, AuthOption.NOT_REQUIRED)).getCode());
        server.clearRequests();

        PhoneValidator validator = new PhoneValidator(Locale.UK);
        // With no + the digits are read as a UK number, which they do not form.
        assertFailed("That phone number is not valid.", validate(validator, "(650) 253-0000"));
        // The same validator reads the same input again, now with US rules.
        validator.setLocale(Locale.US);
        assertTrue("the same input is read again in the new country", validate(validator, "(650) 253-0000").succeeded);
        // The kept form is + and country code 1 before the ten digits; the lookup sent the same
        // digits without the +.
        assertEquals("+16502530000", validator.getValidatedPhone());
        assertEquals("16502530000", existsCalls().get(0).get("phone"));

        assertFailed("That phone number is already in use.", validate(validator, "650 253 0001"));
        // After a failed check getValidatedPhone is null, not the number from the earlier pass.
        assertNull(validator.getValidatedPhone());
        // A country code with too few digits after it still fails.
        assertFailed("That phone number is not valid.", validate(validator, "+1 555"));

        validator.setLocale(Locale.UK);
        assertTrue("a number with its country code does not depend on the country",
                validate(validator, "+1 650 253 0000").succeeded);
        // With a null locale, a number without + cannot be read at all.
        assertFailed("That phone number is not valid.", validate(new PhoneValidator(null), "650 253 0000"));
    }

    @Test
    public void passwordNeedsSevenToTwentyCharactersAndNoServerCall() throws Exception {
        PasswordValidator validator = new PasswordValidator();

        // Six characters, one under the minimum of seven.
        assertFailed("That password is too short.", validate(validator, "secret"));
        // 21 characters, one over the maximum of 20.
        assertFailed("That password is too long.", validate(validator, "secret-secret-secret1"));
        assertTrue(validate(validator, "secret1").succeeded);
        assertTrue(existsCalls().isEmpty());
    }

    /**
     * The form shows each requirement as its own bullet, and a hint with the length bounds.
     */
    @Test
    public void requirementsListEachRuleAsABullet() {
        UsernameValidator username = new UsernameValidator();
        assertEquals("Your username needs 3 to 15 characters.\n"
                + "Your username can only contain letters, numbers, _ and -.\n"
                + "Your username must not be in use already.", username.getRequirements().toString());
        // One span per line, so each of the three rules is its own bullet; the end of 1000 just
        // reaches past the text.
        assertEquals(3, ((SpannableString) username.getRequirements()).getSpans(0, 1000, Object.class).length);
        assertEquals("3 to 15 characters", username.getRequirementsHint());

        EmailValidator forgotPassword = new EmailValidator(true);
        assertEquals("Your email address must belong to an existing account.", forgotPassword.getRequirements().toString());
        // The forgot-password email form gives no length hint.
        assertNull(forgotPassword.getRequirementsHint());

        assertEquals("Enter your first name.", new FirstNameValidator().getRequirements().toString());
    }

    /**
     * Blocks on the validator's task; a failed task comes back from Async.await as TaskException.
     */
    private static WordWheelerResult<Boolean> validate(Wheelie<Boolean> validator, String text) {
        return Async.await(validator.execute(text));
    }

    private static void assertFailed(String message, WordWheelerResult<Boolean> result) {
        assertFalse("passed: " + message, result.succeeded);
        assertEquals(message, result.errorMessage);
    }

    /**
     * Parameters of each lookup in log order; sign-up and create requests go to other paths and
     * are left out.
     */
    private static List<java.util.Map<String, String>> existsCalls() {
        return server.getRequests().stream()
                .filter(r -> r.path.equals("/v2/exists/user"))
                .map(r -> r.params)
                .collect(Collectors.toList());
    }
}

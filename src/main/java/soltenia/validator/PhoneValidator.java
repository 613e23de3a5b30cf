/*
 * Checks phone numbers in steps. It strips the entered text down to '+' and digits, then parses it
 * with libphonenumber using the locale's country as the default region. A valid number is
 * reformatted to E.164 and only then sent to the helper together with a User.forPhoneMatch lookup.
 * The last phone, locale and result are cached so repeated input can skip the work.
 * getValidatedPhone reads the cache, and setLocale forces a new check when the locale object
 * changes.
 */
package soltenia.validator;

import android.util.Log;

import com.evdevo.dumbstruck.R;
import com.google.common.base.CharMatcher;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

import model.dumbstruck.User;

import threading.Async;
import threading.Task;

import soltenia.Wheelie;
import soltenia.WordWheelerResult;

public class PhoneValidator extends Wheelie<Boolean> implements Validator {

	public static final String
		PATTERN_STRING = null;

	public static final int
		OBJECT_STRING_RES = R.string.phone_validation_object,
		OBJECT_TITLE_RES = R.string.phone_validation_object_title,
		VALID_CHARACTER_STRING_RES = 0,
		MIN_LENGTH = -1,
		MAX_LENGTH = -1;

	public static final boolean
		REQUIRES_NOT_IN_USE = true;
	
	public static final String
		COUNTRY_PREFIX = "+",
		E164_CHARACTERS = COUNTRY_PREFIX + "0123456789",
		E164_ENTERABLE_CHARACTERS = E164_CHARACTERS + "()- ";
	
	private final ValidatorHelper helper;
	private Locale locale;
    private Locale lastLocale;
	private String lastPhone;
	private WordWheelerResult<Boolean> lastResult;
    private PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    private CharMatcher e164Matcher = CharMatcher.anyOf(E164_CHARACTERS);

	public PhoneValidator (Locale locale) {
		helper = new ValidatorHelper(PATTERN_STRING, OBJECT_STRING_RES, OBJECT_TITLE_RES, VALID_CHARACTER_STRING_RES,
				MIN_LENGTH, MAX_LENGTH, REQUIRES_NOT_IN_USE);
        this.locale = locale;
	}
	
	@Override
	public Task<WordWheelerResult<Boolean>> execute (String string) {
		return Async.wrap(() -> {
            WordWheelerResult<Boolean> result = null;
            if (string == null) {
                return WordWheelerResult.createFailed(false, helper.generateInvalidMessage());
            }
            // Keeps only '+' and digits. For example, '(555) 123-4567' becomes '5551234567' and
            // '+1 555-1234' becomes '+15551234'.
            String phone = e164Matcher.retainFrom(string);
            //region Reuse the last result unless the number changed, or the locale changed for a number without "+"
            if (!(lastLocale != locale && !phone.startsWith(COUNTRY_PREFIX)) && phone.equals(lastPhone) && lastResult != null) {
                // Reached when the kept text equals lastPhone, a result exists, and either the
                // locale is the same object as before or the text starts with '+'. After a valid
                // parse lastPhone holds the E.164 form, so '5551234567' does not match a stored
                // '+15551234567' and is parsed again.
                return lastResult;
            }
            //endregion
            //region Try to parse a number, see if it is valid
            try {
                // A null locale passes a null region. Any parse exception is caught below and
                // gives the same failed result as an invalid number.
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phone, (locale != null ? locale.getCountry() : null));
                if (!phoneUtil.isValidNumber(phoneNumber)) {
                    result = WordWheelerResult.createFailed(false, helper.generateInvalidMessage());
                }
                else {
                    // Only a valid number is rewritten, and this E.164 form is what the lookup
                    // receives and what lastPhone stores.
                    phone = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
                }
            }
            catch (Exception e) {
                Log.d(getClass().getSimpleName(), "Exception validating: " + e.getMessage());
                result = WordWheelerResult.createFailed(false, helper.generateInvalidMessage());
            }
            //endregion
            //region If parsed and valid, check the number with the server
            if (result == null) {
                // Runs only when parsing succeeded and the number was valid.
                result = helper.validate(phone, s -> User.forPhoneMatch(s));
            }
            //endregion
            lastPhone = phone;
            // The cache is also written for failures, so entering the same bad text again returns
            // the stored failure.
            lastLocale = locale;
            lastResult = result;
			return result;
		});
	}

    public Locale getLocale () {
        return locale;
    }

    public void setLocale (Locale locale) {
        // Compares locales by reference. When the locale changes, the word wheeler is invalidated
        // with the new locale so the number is checked again.
        if (this.locale != locale) {
            this.locale = locale;
            if (wordWheeler != null) {
                wordWheeler.invalidate(locale);
            }
        }
    }

	public String getValidatedPhone () {
		// Non-null only after a successful run, and then it is the E.164 string.
		return (lastResult != null && lastResult.succeeded ? lastPhone : null);
	}

	@Override
	public String getTitle () {
		return helper.getObjectTitle();
	}

	@Override
	public String getValidationObject () {
		return helper.getObjectString();
	}

	@Override
	public CharSequence getRequirements () {
		return helper.getRequirementsString();
	}

	@Override
	public String getRequirementsHint () {
		return helper.getRequirementsHintString();
	}

	@Override
	public void validate (String string) {
		if (wordWheeler != null){
			wordWheeler.invalidate( string );
		}
	}

}

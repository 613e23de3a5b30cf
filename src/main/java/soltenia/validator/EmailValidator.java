/*
 * Checks email addresses with a ValidatorHelper built from a regular expression and email string
 * resources. It can also query User.forEmailMatch for an account with that address. execute runs
 * validateSync inside Async.wrap so the check returns as a Task. isValidForm judges only the form
 * and passes no lookup. validate just tells any attached word wheeler to invalidate the text, and
 * the getters relay the helper's strings.
 */
package soltenia.validator;

import android.text.TextUtils;

import com.evdevo.dumbstruck.R;

import model.dumbstruck.User;

import threading.Async;
import threading.Task;

import soltenia.Wheelie;
import soltenia.WordWheelerResult;

public class EmailValidator extends Wheelie<Boolean> implements Validator {

	public static final String
		PATTERN_STRING = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	public static final int
		OBJECT_STRING_RES = R.string.email_validation_object,
		OBJECT_TITLE_RES = R.string.email_validation_object_title,
		VALID_CHARACTER_STRING_RES = 0,
		MIN_LENGTH = -1,
		MAX_LENGTH = -1;

	private final ValidatorHelper helper;
    /**
     * Fixed at construction and used twice: inverted and as-is for the helper's last two
     * constructor arguments, then again on every validateSync call.
     */
    private final boolean requireInUse;

	public EmailValidator () {
        // The no-argument form passes false, so the helper gets true then false as its final two
        // arguments.
        this(false);
	}

    public EmailValidator (boolean requireInUse) {
        this.requireInUse = requireInUse;
        helper = new ValidatorHelper(PATTERN_STRING, OBJECT_STRING_RES, OBJECT_TITLE_RES, VALID_CHARACTER_STRING_RES,
                MIN_LENGTH, MAX_LENGTH, !this.requireInUse, this.requireInUse);
    }

	public boolean isValidForm (String string) {
		// Null or empty text returns false before the helper runs. Otherwise a null lookup is
		// passed, so only the helper's result for the form decides.
		return (!TextUtils.isEmpty( string ) && helper.validate(string, null).succeeded);
	}

    public WordWheelerResult<Boolean> validateSync(String string) {
        // This is the path execute takes, with the account lookup and requireInUse both handed to
        // the helper.
        return helper.validate(string, s -> User.forEmailMatch(s), requireInUse);
    }
	
	@Override
	public Task<WordWheelerResult<Boolean>> execute (String string) {
		return Async.wrap(() -> validateSync( string ));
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

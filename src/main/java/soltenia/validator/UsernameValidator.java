/*
 * Checks usernames with a ValidatorHelper built from a regular expression, length limits of 3 and
 * 15, a resource listing the allowed characters, and the not-in-use flag set. execute runs the
 * helper inside Async.wrap with a lookup that calls User.forUsernameMatch. validate only forwards
 * the text to an attached word wheeler.
 */
package soltenia.validator;

import com.evdevo.dumbstruck.R;

import model.dumbstruck.User;

import threading.Async;
import threading.Task;

import soltenia.Wheelie;
import soltenia.WordWheelerResult;

public class UsernameValidator extends Wheelie<Boolean> implements Validator {

	public static final String
		PATTERN_STRING = "^[a-zA-Z0-9_-]{3,15}$";

	public static final int
		OBJECT_STRING_RES = R.string.username_validation_object,
		OBJECT_TITLE_RES = R.string.username_validation_object_title,
		VALID_CHARACTER_STRING_RES = R.string.username_requirements_characters,
		MIN_LENGTH = 3,
		MAX_LENGTH = 15;

	public static final boolean
		REQUIRES_NOT_IN_USE = true;

	private final ValidatorHelper helper;

	public UsernameValidator () {
		helper = new ValidatorHelper(PATTERN_STRING, OBJECT_STRING_RES, OBJECT_TITLE_RES, VALID_CHARACTER_STRING_RES,
				MIN_LENGTH, MAX_LENGTH, REQUIRES_NOT_IN_USE);
	}

	@Override
	public Task<WordWheelerResult<Boolean>> execute (String string) {
		// Sends the username to User.forUsernameMatch through the helper.
		return Async.wrap(() -> helper.validate(string, s -> User.forUsernameMatch(s)));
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

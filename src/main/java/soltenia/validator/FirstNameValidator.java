/*
 * Checks first names through a ValidatorHelper built from first-name string resources, with a null
 * pattern and -1 for both length limits. execute runs the helper inside Async.wrap with a null
 * lookup, so no account query is made. validate only asks an attached word wheeler to invalidate
 * the text, and the four getters relay the helper's strings.
 */
package soltenia.validator;

import com.evdevo.dumbstruck.R;

import threading.Async;
import threading.Task;

import soltenia.Wheelie;
import soltenia.WordWheelerResult;

public class FirstNameValidator extends Wheelie<Boolean> implements Validator {

	public static final String
		PATTERN_STRING = null;

	public static final int
		OBJECT_STRING_RES = R.string.first_name_validation_object,
		OBJECT_TITLE_RES = R.string.first_name_validation_object_title,
		VALID_CHARACTER_STRING_RES = 0,
		MIN_LENGTH = -1,
		MAX_LENGTH = -1;

	/**
	 * Passed as the helper's last constructor argument. It is false here, while the phone and
	 * username validators pass true.
	 */
	public static final boolean
		REQUIRES_NOT_IN_USE = false;
	
	private final ValidatorHelper helper;

	public FirstNameValidator () {
		// The argument order must match the other validators, since every one of them builds its
		// helper with this same seven-argument form.
		helper = new ValidatorHelper(PATTERN_STRING, OBJECT_STRING_RES, OBJECT_TITLE_RES, VALID_CHARACTER_STRING_RES,
				MIN_LENGTH, MAX_LENGTH, REQUIRES_NOT_IN_USE);
	}
	
	@Override
	public Task<WordWheelerResult<Boolean>> execute (String string) {
		return Async.wrap(() -> helper.validate(string, null));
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

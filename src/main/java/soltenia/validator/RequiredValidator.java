/*
 * Checks that a value is given, using a ValidatorHelper with no pattern, no string resources and
 * -1 limits. execute runs the helper inside Async.wrap with a null lookup. Unlike the other
 * validators here, setWordWheeler also sets the attached wheeler's delay to 0.
 */
package soltenia.validator;

import threading.Async;
import threading.Task;

import soltenia.Wheelie;
import soltenia.WordWheeler;
import soltenia.WordWheelerResult;

public class RequiredValidator extends Wheelie<Boolean> implements Validator {

	public static final String
		PATTERN_STRING = null;

	public static final int
		OBJECT_STRING_RES = 0,
		OBJECT_TITLE_RES = 0,
		VALID_CHARACTER_STRING_RES = 0,
		MIN_LENGTH = -1,
		MAX_LENGTH = -1;

	public static final boolean
		REQUIRES_NOT_IN_USE = false;

	private final ValidatorHelper helper;

	public RequiredValidator () {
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

	@Override
	public void setWordWheeler (WordWheeler wordWheeler) {
		// The superclass attaches the wheeler first. Only afterwards is its delay changed.
		super.setWordWheeler(wordWheeler);
		// A null wheeler is still handed to the superclass, but the delay step is skipped.
		if (wordWheeler != null)
			wordWheeler.setWheelieDelay(0);
	}
}

/*
 * Common contract for the validators here: four display strings plus validate.
 */
package soltenia.validator;

/**
 * Interface for validator classes
 */
public interface Validator {
	String getTitle();

	String getValidationObject();

	CharSequence getRequirements();

	String getRequirementsHint();

    void validate (String string);
}

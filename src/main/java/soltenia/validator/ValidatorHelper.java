/*
 * Checks a user-entered string against optional length bounds, an optional regular expression and
 * an optional server-side existence check, and builds the bulleted requirements text and short
 * hint that describe those rules. The constructor turns resource ids into strings, compiles the
 * pattern, and then builds both texts, which read the fields already set. validate applies the
 * checks in a fixed order and returns the first failure, with a message from one of the
 * generate*Message methods. A negative length means that bound is not enforced.
 */
package soltenia.validator;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Pair;

import application.Dumbstruck;

import com.evdevo.dumbstruck.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lambda.Function;

import model.appserver.AuthOption;
import model.appserver.Exists;
import model.appserver.PayloadResponse;

import org.apache.commons.lang3.StringUtils;

import span.BulletSpanWithRadius;

import threading.Async;

import util.DisplayUtil;

import soltenia.WordWheelerResult;

@SuppressWarnings("unused")
public class ValidatorHelper {

    /**
     * Negative values disable the bound, both in validation and in the generated texts.
     */
    private final int minLength;
    private final int maxLength;
    private final String objectString;
    private final String objectTitle;
    private final String validCharactersString;
    private final CharSequence requirementsString;
    private final String requirementsHintString;
    /**
     * Stays null when the regex is null or empty, which turns the pattern check off; it is not
     * final because it is only assigned conditionally.
     */
    private Pattern pattern;

    public ValidatorHelper(
            String regex,
            int objectStringResId,
            int objectTitleResId,
            int validCharactersStringResId,
            int minLength,
            int maxLength,
            boolean needsUniqueRequirement
    ) {
        // Delegates with needsExistingRequirement set to false, so only the uniqueness line can be
        // added.
        this(regex, objectStringResId, objectTitleResId, validCharactersStringResId, minLength, maxLength, needsUniqueRequirement, false);
    }

    public ValidatorHelper(
            String regex,
            int objectStringResId,
            int objectTitleResId,
            int validCharactersStringResId,
            int minLength,
            int maxLength,
            boolean needsUniqueRequirement,
            boolean needsExistingRequirement
    ) {
        if (!TextUtils.isEmpty(regex)) {
            pattern = Pattern.compile(regex);
        }
        // A resource id of 0 leaves the field null; an empty objectString suppresses the
        // requirements text and every validation message.
        objectString = (objectStringResId != 0) ? Dumbstruck.string(objectStringResId) : null;
        objectTitle = (objectTitleResId != 0) ? Dumbstruck.string(objectTitleResId) : null;
        validCharactersString = (validCharactersStringResId != 0) ? Dumbstruck.string(validCharactersStringResId) : null;
        this.minLength = minLength;
        this.maxLength = maxLength;
        // Must run after the fields above are assigned, because both generators read objectString,
        // validCharactersString, minLength and maxLength.
        requirementsString = generateRequirementsString(needsUniqueRequirement, needsExistingRequirement);
        requirementsHintString = generateRequirementsHintString();
    }

    /**
     * Appends one newline-terminated line per requirement, recording each line's start and end
     * offsets, then wraps the trimmed text in a SpannableString and puts a bullet span on each
     * recorded range. With an empty objectString it returns an empty string with no spans.
     */
    protected CharSequence generateRequirementsString(boolean needsUniqueRequirement, boolean needsExistingRequirement) {
        CharSequence msg = "";

        if (!TextUtils.isEmpty(objectString)) {
            ArrayList<Pair<Integer, Integer>> spans = new ArrayList<>();

            int spanStart = msg.length();
            // For example, minLength 3 and maxLength 20 choose the min-max format with arguments
            // objectString, 3 and 20.
            if (minLength >= 0 && maxLength >= 0) {
                msg = msg + String.format(Dumbstruck.string(R.string.requirements_min_max), objectString, minLength, maxLength) + "\n";
            } else if (minLength >= 0) {
                msg = msg + String.format(Dumbstruck.string(R.string.requirements_min), objectString, minLength) + "\n";
            } else if (maxLength >= 0) {
                msg = msg + String.format(Dumbstruck.string(R.string.requirements_max), objectString, maxLength) + "\n";
            }
            int spanEnd = msg.length();
            // No length line is added when both bounds are negative, so no span is recorded for
            // it.
            if (spanStart != spanEnd) {
                spans.add(new Pair<>(spanStart, spanEnd));
            }

            if (!TextUtils.isEmpty(validCharactersString)) {
                spanStart = msg.length();
                msg = msg + String.format(Dumbstruck.string(R.string.requirements_characters), objectString, validCharactersString) + "\n";
                spanEnd = msg.length();
                spans.add(new Pair<>(spanStart, spanEnd));
            }

            // The uniqueness line wins when both flags are true; the existence line is added only
            // when uniqueness is not required.
            if (needsUniqueRequirement) {
                spanStart = msg.length();
                msg = msg + String.format(Dumbstruck.string(R.string.requirements_not_in_use), objectString) + "\n";
                spanEnd = msg.length();
                spans.add(new Pair<>(spanStart, spanEnd));
            } else if (needsExistingRequirement) {
                spanStart = msg.length();
                msg = msg + String.format(Dumbstruck.string(R.string.requirements_in_use), objectString) + "\n";
                spanEnd = msg.length();
                spans.add(new Pair<>(spanStart, spanEnd));
            }

            // Fallback used only when no length, character or existence line was added, so the
            // text is never empty once objectString is set.
            if (msg.length() == 0)
            {
                spanStart = msg.length();
                msg = msg +
                        String.format(Dumbstruck.string(R.string.requirements_enter_something), objectString) + "\n";
                spanEnd = msg.length();
                spans.add(new Pair<>(spanStart, spanEnd));
            }

            // Trimming removes the final newline, so the last span can now end past the text.
            msg = new SpannableString(StringUtils.stripEnd(msg.toString().trim(), null));

            int gapWidth = DisplayUtil.spToPx(6);
            int bulletRadius = DisplayUtil.spToPx(2.5f);

            // The clamp handles that trimmed newline: lines of 10 and 12 characters give spans
            // (0,10) and (10,22), the trimmed length is 21, and the second span ends at 21.
            for (int i = 0; i < spans.size(); ++i) {
                Pair<Integer, Integer> span = spans.get(i);
                ((SpannableString) msg).setSpan(new BulletSpanWithRadius(bulletRadius, gapWidth), span.first, Math.min(span.second, msg.length()), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        return msg;
    }

    /**
     * A missing bound is shown as 0; minLength 3 with maxLength -1 formats as (3, 0). Returns null
     * when neither bound is set.
     */
    protected String generateRequirementsHintString() {
        if (minLength >= 0 || maxLength >= 0) {
            return String.format(Dumbstruck.string(R.string.requirements_hint_min_max), Math.max(minLength, 0), Math.max(maxLength, 0));
        }
        return null;
    }

    /**
     * A null string fails the too-short check only when minLength is set, and it fails the pattern
     * check whenever a pattern exists. The existence check maps the string to a request object and
     * blocks on the server call until it completes.
     */
    public WordWheelerResult<Boolean> validate(String s, Function<String, Object> checkObjectExistsFunction, boolean expectedExistenceResult) {
        // Check length
        if (minLength >= 0 && (s == null || s.length() < minLength)) {
            // For example, minLength 3 and input "ab" fail here before the pattern is tried.
            return WordWheelerResult.createFailed(false, generateTooShortMessage());
        } else if (maxLength >= 0 && s != null && s.length() > maxLength) {
            return WordWheelerResult.createFailed(false, generateTooLongMessage());
        }

        // Check regex
        if (pattern != null) {
            if (s != null) {
                Matcher matcher = pattern.matcher(s);
                if (!matcher.matches()) {
                    return WordWheelerResult.createFailed(false, generateInvalidMessage());
                }
            } else {
                return WordWheelerResult.createFailed(false, generateInvalidMessage());
            }
        }

        // Check existence vs. expected result, if applicable
        if (checkObjectExistsFunction != null) {
            Object object = checkObjectExistsFunction.apply(s);
            PayloadResponse<Exists> result = Async.await(Dumbstruck.AppServer().exists(object, AuthOption.NOT_REQUIRED));
            // A negative response code is treated as a request failure, and the server's own
            // message is passed through.
            if (result.getCode() < 0) {
                return WordWheelerResult.createFailed(false, result.getMessage());
            } else if (result.getPayload() == null || result.getPayload().booleanValue() != expectedExistenceResult) {
                return WordWheelerResult.createFailed(false, expectedExistenceResult ? generateNotInUseMessage() : generateInUseMessage());
            }
        }

        return WordWheelerResult.createSucceeded(true);
    }

    /**
     * Expects the object not to exist, which is the uniqueness case.
     */
    public WordWheelerResult<Boolean> validate(String s, Function<String, Object> checkObjectExistsFunction) {
        return validate(s, checkObjectExistsFunction, false);
    }

    /**
     * This and the following message builders return null when objectString is empty, so a failed
     * result can carry a null message.
     */
    public String generateInvalidMessage() {
        return !TextUtils.isEmpty(objectString) ? String.format(Dumbstruck.string(R.string.validation_error_invalid), objectString) : null;
    }

    public String generateTooShortMessage() {
        return !TextUtils.isEmpty(objectString) ? String.format(Dumbstruck.string(R.string.validation_error_too_short), objectString) : null;
    }

    public String generateTooLongMessage() {
        return !TextUtils.isEmpty(objectString) ? String.format(Dumbstruck.string(R.string.validation_error_too_long), objectString) : null;
    }

    public String generateInUseMessage() {
        return !TextUtils.isEmpty(objectString) ? String.format(Dumbstruck.string(R.string.validation_error_in_use), objectString) : null;
    }

    public String generateNotInUseMessage() {
        return !TextUtils.isEmpty(objectString) ? String.format(Dumbstruck.string(R.string.validation_error_not_in_use), objectString) : null;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public String getObjectString() {
        return objectString;
    }

    public String getObjectTitle() {
        return objectTitle;
    }

    public String getValidCharactersString() {
        return validCharactersString;
    }

    public CharSequence getRequirementsString() {
        return requirementsString;
    }

    public String getRequirementsHintString() {
        return requirementsHintString;
    }
}

/*
 * Backs the start screen's sign-in, sign-up, Facebook sign-up and password-reset forms with
 * observable fields that data binding reads and writes, a validator per field, and click and focus
 * handlers. Each submission runs as a Task that calls the app server, saves Credentials, then
 * calls trySignIn, which either navigates home at once or, when an input overlay is open, closes
 * it and leaves the navigation to onResume. The flag beside the phone field is loaded on a private
 * HandlerThread: onCustomInput stores the picked locale, scheduleFlagLoad keeps at most one load
 * pending, loadFlagBitmap decodes on that thread, and setNewFlagBitmap swaps the result into the
 * bound fields through Dumbstruck.runOnHandler. onInitialize must run before any flag load is
 * scheduled, because it creates the thread and its Handler, and onPreFinish quits that thread.
 */
package viewmodel;

import activity.PageActivity;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import application.Dumbstruck;

import binding.PropertyToField;
import binding.PropertyToIntField;

import com.evdevo.dumbstruck.R;

import drawable.AnimatedScaleDrawable;

import event.EventTarget;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Locale;

import model.appevent.AppEventUser;
import model.appserver.AuthOption;
import model.appserver.Authentication;
import model.appserver.Credentials;
import model.appserver.PayloadResponse;
import model.appserver.Response;
import model.country.Country;
import model.dumbstruck.User;
import model.facebook.GraphUser;

import navigation.NavigationRequest;

import span.SpanReplacement;
import span.StyleableClickableSpan;

import threading.Async;
import threading.Task;

import util.CountryFlagUtil;
import util.SpannableStringUtil;

import view.AnimatedEditText;
import view.input.CustomInputListener;
import view.input.CustomInputView;
import view.input.SubmissionFunction;
import view.list.CountryPicker;

import viewmodel.input.CustomInputViewModel;

import soltenia.validator.EmailValidator;
import soltenia.validator.FirstNameValidator;
import soltenia.validator.LastNameValidator;
import soltenia.validator.PasswordValidator;
import soltenia.validator.PhoneValidator;
import soltenia.validator.RequiredValidator;
import soltenia.validator.UsernameValidator;

/**
 * Acts as the CustomInputViewModel for the forms it opens through Dumbstruck.Input(), so country
 * picks made in those overlays come back through customInput.
 */
public class StartViewModel extends PageViewModel implements CustomInputViewModel {

    /**
     * ANDing with 0xe5ffffff keeps the red, green and blue bytes and caps the alpha byte at 0xe5;
     * an opaque colour (alpha 0xff) ends up with alpha 0xe5, which is 229 of 255.
     */
    private static final int INPUT_BACKGROUND_COLOR = Dumbstruck.color(R.color.blue) & 0xe5ffffff;

    /**
     * Shared by every generateRandomPassword call.
     */
    private static final SecureRandom PASSWORD_RANDOM = new SecureRandom();

    /**
     * Each field has a PropertyToField wrapper built over it, which the layouts use to bind the
     * same value as a source.
     */
    public final ObservableField<String> email = new ObservableField<>();
    public final PropertyToField<String> emailToSource = new PropertyToField<>(email);
    public final ObservableField<String> username = new ObservableField<>();
    public final PropertyToField<String> usernameToSource = new PropertyToField<>(username);
    public final ObservableField<String> password = new ObservableField<>();
    public final PropertyToField<String> passwordToSource = new PropertyToField<>(password);
    public final ObservableField<String> firstName = new ObservableField<>();
    public final PropertyToField<String> firstNameToSource = new PropertyToField<>(firstName);
    public final ObservableField<String> lastName = new ObservableField<>();
    public final PropertyToField<String> lastNameToSource = new PropertyToField<>(lastName);
    public final ObservableField<String> phone = new ObservableField<>();
    public final PropertyToField<String> phoneToSource = new PropertyToField<>(phone);

    /**
     * The bitmap currently shown; setNewFlagBitmap keeps the previous one in oldFlagBitmap until
     * the bindings have run.
     */
    public final ObservableField<Bitmap> flagBitmap = new ObservableField<>();
    /**
     * Wraps flagBitmap so the flag can pulse while the country field has focus; it is null
     * whenever flagBitmap is null.
     */
    public final ObservableField<AnimatedScaleDrawable> flagDrawable = new ObservableField<>();

    /**
     * Cleared while a Facebook sign-up attempt is running, so repeated taps start only one
     * attempt.
     */
    public final ObservableBoolean fbSignupEnabled = new ObservableBoolean(true);
    public final ObservableBoolean hasFacebookEmail = new ObservableBoolean();

    /**
     * Pairs a form page id with the function run when that page is submitted; sign-up has a single
     * final page.
     */
    public final ObservableField<Pair<Integer, SubmissionFunction>> signUpFunction = new ObservableField<>(new Pair<>(R.id.signUpFormFinalPage, () -> doSignUpAsync()));
    /**
     * The sign-in form has two submittable pages: the credentials page signs in and the
     * forgot-password page requests a reset.
     */
    public final ObservableField<Pair<Integer, SubmissionFunction>[]> signInFunctions = new ObservableField<>(new Pair[]{
            new Pair<Integer, SubmissionFunction>(R.id.signInFormCredentialsPage, () -> doSignInAsync()),
            new Pair<Integer, SubmissionFunction>(R.id.signInFormForgotPasswordPage, () -> resetPasswordAsync()),
    });
    /**
     * Reset to the credentials page on every onResume and after a successful reset.
     */
    public final ObservableInt signInFormPageId = new ObservableInt(R.id.signInFormCredentialsPage);
    public final PropertyToIntField signInFormPageIdToSource = new PropertyToIntField(signInFormPageId);

    //////////////////  Event listeners  //////////////////

    public final CharSequence disclaimerText;

    public final View.OnClickListener onClickSignInFormBack = view -> onSignInFormBackClicked(view);
    public final View.OnClickListener onClickSignUpNext = view -> onSignUpNextClicked(view);
    public final View.OnClickListener onClickSignUpSubmit = view -> onSignUpSubmitClicked(view);
    public final Runnable onSignUpAlertValidation = () -> onSignUpValidationAlerted();
    public final View.OnClickListener onClickSignUpFbSubmit = view -> onSignUpFbSubmitClicked(view);
    public final Runnable onSignUpFbAlertValidation = () -> onSignUpFbValidationAlerted();

    public final ObservableField<CharSequence> facebookButtonText = new ObservableField<>(
            SpannableStringUtil.format(Dumbstruck.string(R.string.sign_up_facebook_button_with_icon), SpannableStringUtil.createIconReplacement(Dumbstruck.Context(), R.drawable.fb_button_icon, true, 1)));

    public final View.OnClickListener onClickSignInButton = v -> onSignInButtonClicked(v);
    public final View.OnClickListener onClickSignUpButton = v -> onSignUpButtonClicked(v);
    public final View.OnClickListener onClickSignUpFacebookButton = v -> onSignUpFacebookButtonClicked(v);
    public final View.OnClickListener onClickTryOutButton = v -> onTryOutButtonClicked(v);
    public final View.OnClickListener onClickCountryFlag = view -> onCountryFlagClicked(view);
    public final View.OnFocusChangeListener onFocusCountryFlag = (view, isFocused) -> onCountryFlagFocusChange(view, isFocused);
    public final View.OnFocusChangeListener onFocusCountryFlagFb = (view, isFocused) -> onCountryFlagFocusChangeFb(view, isFocused);
    public final EventTarget<AnimatedEditText, Integer> onClickSignInPasswordDrawable = (v, d) -> onSignInPasswordDrawableClicked(v, d);

    //////////////////  Validators  //////////////////

    public final EmailValidator emailValidator = new EmailValidator();
    public final UsernameValidator usernameValidator = new UsernameValidator();
    public final PasswordValidator passwordValidator = new PasswordValidator();
    public final FirstNameValidator firstNameValidator = new FirstNameValidator();
    public final LastNameValidator lastNameValidator = new LastNameValidator();
    /**
     * Starts with the last picked country's locale; loadFlagBitmap switches it to each newly
     * loaded flag's locale.
     */
    public final PhoneValidator phoneValidator = new PhoneValidator(CountryPicker.lastSelectedLocale);
    public final RequiredValidator signInUsernameValidator = new RequiredValidator();
    public final RequiredValidator signInPasswordValidator = new RequiredValidator();
    public final EmailValidator forgotPasswordEmailValidator = new EmailValidator(true);

    //////////////////  Custom listeners  //////////////////

    public final CustomInputListener customInput = (v, i) -> onCustomInput(v, i);

    //////////////////  Private data  //////////////////

    private HandlerThread flagLoadHandlerThread;
    private Handler flagLoadHandler;
    private boolean isCountryFlagFocused;
    /**
     * True from scheduleFlagLoad until the posted loadFlagBitmap starts, so further country picks
     * in that gap reuse the pending load, which then reads the newest flagLocale. Volatile because
     * the loader thread clears it.
     */
    private volatile boolean isFlagLoadScheduled;
    /**
     * Set by trySignIn when it must close an input overlay first; onResume performs and clears it.
     */
    private NavigationRequest pendingNavigation;
    /**
     * Makes the contacts phone lookup run at most once per view model.
     */
    private boolean acquirePhoneAttempted;

    private Bitmap oldFlagBitmap = null;
    /**
     * Touched only on the loader thread; compared by reference with flagLocale to skip loads that
     * would change nothing.
     */
    private Locale loadedFlagLocale;
    /**
     * Written on the main thread by onCustomInput and read on the loader thread, hence volatile.
     */
    private volatile Locale flagLocale = CountryPicker.lastSelectedLocale;
    /**
     * Both times stay -1 until a load is first scheduled; previousFlagLoadScheduledTime must be
     * positive for the delayed path in scheduleFlagLoad to apply.
     */
    private long flagLoadScheduledTime = -1;
    private long previousFlagLoadScheduledTime = -1;

    /**
     * Builds the disclaimer by replacing the terms and privacy phrases inside the agreement
     * message with underlined clickable spans that call onClickTerms and onClickPrivacy.
     */
    public StartViewModel() {
        String termsProper = Dumbstruck.string(R.string.terms_proper);
        SpanReplacement termsReplacement = new SpanReplacement(termsProper, StyleableClickableSpan.Builder.instance().setOnClick(() -> onClickTerms()).setUnderlined(true).create());

        String privacyProper = Dumbstruck.string(R.string.privacy_proper);
        SpanReplacement privacyReplacement = new SpanReplacement(privacyProper, StyleableClickableSpan.Builder.instance().setOnClick(() -> onClickPrivacy()).setUnderlined(true).create());

        String disclaimerStr = Dumbstruck.string(R.string.terms_agreement_disclaimer_message);

        disclaimerText = SpannableStringUtil.format(disclaimerStr, termsReplacement, privacyReplacement);
    }

    @Override
    public void onInitialize(PageActivity<?> owner) {
        // The thread and Handler must exist before scheduleFlagLoad runs, since it posts to
        // flagLoadHandler.
        flagLoadHandlerThread = new HandlerThread("flagLoadHandlerThread");
        flagLoadHandlerThread.start();
        flagLoadHandler = new Handler(flagLoadHandlerThread.getLooper());

        // Zero arguments force the immediate path, loading the flag for
        // CountryPicker.lastSelectedLocale right away.
        scheduleFlagLoad(0, 0);

        Task.run(() -> CountryFlagUtil.init());
    }

    /**
     * Runs after the bindings have moved the views to the new flag, so the replaced bitmap is no
     * longer drawn when it is recycled here.
     */
    @Override
    protected void onBindingsExecuted() {
        recycleOldBitmap();
    }

    /**
     * Click target of the underlined terms span in disclaimerText.
     */
    final void onClickTerms() {
        Dumbstruck.Navigation().navigate("https://app.example/terms");
    }

    /**
     * Click target of the underlined privacy span in disclaimerText.
     */
    final void onClickPrivacy() {
        Dumbstruck.Navigation().navigate("https://app.example/privacy");
    }

    private void recycleOldBitmap() {
        if (this.oldFlagBitmap != null) {
            if (!this.oldFlagBitmap.isRecycled()) {
                this.oldFlagBitmap.recycle();
            }
            this.oldFlagBitmap = null;
        }
    }

    /**
     * Synchronized so that two schedulers cannot both see isFlagLoadScheduled as false and post
     * two loads.
     */
    private synchronized void scheduleFlagLoad(int minTimeDifferenceToSkip, int loadDelay) {
        if (isFlagLoadScheduled) {
            return;
        }
        isFlagLoadScheduled = true;

        this.previousFlagLoadScheduledTime = flagLoadScheduledTime;
        flagLoadScheduledTime = System.currentTimeMillis();

        // The delayed path needs a positive delay, an earlier schedule, and less than
        // minTimeDifferenceToSkip ms since it. With (50, 300), schedules at t=1000 and t=1030
        // differ by 30, which is under 50, so the flag is blanked and the load runs near t=1330;
        // schedules 80 ms apart post immediately.
        if (loadDelay > 0 && previousFlagLoadScheduledTime > 0 && flagLoadScheduledTime - previousFlagLoadScheduledTime < minTimeDifferenceToSkip) {
            // Blanks the flag during the delay rather than leaving the previous country's flag
            // visible.
            setNewFlagBitmap(null);

            flagLoadHandler.postDelayed(() -> {
                loadFlagBitmap();
            }, loadDelay);
        } else {
            flagLoadHandler.post(() -> {
                loadFlagBitmap();
            });
        }
    }

    /**
     * Runs on flagLoadHandlerThread; every decode happens off the main thread and the result is
     * handed to setNewFlagBitmap.
     */
    final void loadFlagBitmap() {
        // Cleared before flagLocale is read, so a country picked from now on schedules its own
        // load, and a reschedule below finds no pending load unless one was just queued.
        this.isFlagLoadScheduled = false;
        // Reference comparison: the same Locale object as last time means the bound flag is
        // already correct.
        if (this.loadedFlagLocale == this.flagLocale) {
            return;
        }

        // A snapshot, because onCustomInput may replace flagLocale while loadFlag is running.
        Locale currentFlagLocale = this.flagLocale;
        Bitmap newFlagBitmap = null;
        if (currentFlagLocale != null) {
            newFlagBitmap = CountryFlagUtil.loadFlag(currentFlagLocale);
        }
        // Only a result that still matches the newest locale is published; the phone validator is
        // switched to the same locale so it checks numbers for the country whose flag is shown.
        if (currentFlagLocale == this.flagLocale) {
            setNewFlagBitmap(newFlagBitmap);
            loadedFlagLocale = currentFlagLocale;
            phoneValidator.setLocale(this.loadedFlagLocale);
        } else {
            // The locale changed during the decode: the stale bitmap is recycled, never shown, and
            // a new load is scheduled with the debounce arguments country picks use.
            scheduleFlagLoad(50, 300);
            if (newFlagBitmap != null) {
                newFlagBitmap.recycle();
            }
        }
    }

    /**
     * Bound fields are changed only inside the runOnHandler block, and only when the bitmap
     * differs from the one shown.
     */
    private void setNewFlagBitmap(Bitmap newFlagBitmap) {
        Dumbstruck.runOnHandler(() -> {
            if (flagBitmap.get() == newFlagBitmap) {
                return;
            }

            // The outgoing bitmap is kept rather than recycled here, because views may still draw
            // it until the bindings run; onBindingsExecuted recycles it.
            this.oldFlagBitmap = flagBitmap.get();
            flagBitmap.set(newFlagBitmap);
            AnimatedScaleDrawable old = flagDrawable.get();
            // Passing isCountryFlagFocused lets a flag that arrives while the field has focus
            // start pulsing at once, as updateCountryFlagFocus does for the existing drawable.
            flagDrawable.set(createAnimatedDrawable(newFlagBitmap, isCountryFlagFocused));
            // The replaced drawable is stopped and emptied so it no longer holds the old bitmap.
            if (old != null) {
                old.stop();
                old.setDrawable(null);
            }
            needExecuteBindings.set(true);
        });
    }

    /**
     * Returns null for a null bitmap, so flagDrawable is cleared together with flagBitmap.
     */
    private AnimatedScaleDrawable createAnimatedDrawable(Bitmap bitmap, boolean startImmediately) {
        if (bitmap == null) {
            return null;
        }
        AnimatedScaleDrawable animated = new AnimatedScaleDrawable(new BitmapDrawable(Dumbstruck.current.getResources(), bitmap));
        // One pulse shrinks from full size to 90% over 600 ms; the scale starts at 1 so an
        // unstarted flag shows at full size.
        animated.setDuration(600);
        animated.setFromScale(1f);
        animated.setToScale(0.9f);
        animated.setScale(1f);

        if (startImmediately) {
            animated.start();
        }

        return animated;
    }

    /**
     * Logs the event and opens the sign-in form over the start screen with the translucent input
     * background.
     */
    final void onSignInButtonClicked(View v) {
        Dumbstruck.EventTracking().trackEvent("SignIn");
        Dumbstruck.Input().showInput(this, R.layout.layout_form_signin, INPUT_BACKGROUND_COLOR);
    }

    /**
     * Logs the event and opens the sign-up form over the start screen with the translucent input
     * background.
     */
    final void onSignUpButtonClicked(View v) {
        Dumbstruck.EventTracking().trackEvent("SignUpNew");
        Dumbstruck.Input().showInput(this, R.layout.layout_form_signup, INPUT_BACKGROUND_COLOR);
    }

    /**
     * Runs the whole Facebook attempt on a Task; the finally block re-enables the button however
     * the attempt ends, including by exception.
     */
    final void onSignUpFacebookButtonClicked(View v) {
        if (!fbSignupEnabled.get()) {
            return;
        }

        fbSignupEnabled.set(false);

        Task.run(() -> {
            try {
            GraphUser user = Async.await(Dumbstruck.Facebook().getMe());
            String token = Dumbstruck.Facebook().getToken();

            // With a token, the user may already have an account: the token is saved with the
            // credentials and a sign-in is tried before offering the sign-up form.
            if (token != null) {
                Credentials credentials = Dumbstruck.Credentials();
                credentials.setToken(Dumbstruck.Facebook().getToken());

                credentials.save();

                if (Async.await(trySignIn())) {
                    Dumbstruck.EventTracking().trackEvent("SignInFB");

                    fbSignupEnabled.set(true);
                    return;
                }

                Authentication auth = Dumbstruck.AppServer().getCurrentAuth();
                // An authentication error with code -98 shows the server's own message and ends
                // the attempt; other failures fall through to the sign-up form.
                if (Authentication.isError(auth) && auth.getResponse().getCode() == -98) {
                    Dumbstruck.Alert().showOkAlert(R.string.alert_server_error_title, auth.getResponse().getMessage());

                    fbSignupEnabled.set(true);
                    return;
                }
            }

            Dumbstruck.EventTracking().trackEvent("SignUpFB", Dumbstruck.CuurentActivityLabel(), AppEventUser.fromFbGraphUser(user));

            // Prefills the Facebook sign-up form from the profile; hasFacebookEmail is true only
            // when the profile email passes the email validator.
            if (user != null) {
                email.set(user.email);
                firstName.set(user.firstName);
                lastName.set(user.lastName);
                hasFacebookEmail.set(emailValidator.validateSync(user.email).succeeded);
                // The user never types this password; the "fb:" prefix is followed by a random
                // base-32 string from generateRandomPassword.
                password.set("fb:" + generateRandomPassword());

                Dumbstruck.Input().showInput(this, R.layout.layout_form_signup_fb, INPUT_BACKGROUND_COLOR);
            }

            fbSignupEnabled.set(true);
            } finally {
                fbSignupEnabled.set(true);
            }
        });
    }

    /**
     * Logs the event and navigates to the test-drive modal.
     */
    final void onTryOutButtonClicked(View v) {
        Dumbstruck.EventTracking().trackEvent("TryItOut");
        Dumbstruck.Navigation().navigate().setNavigationRequest(NavigationRequest.TEST_DRIVE_MODAL).go();
    }

    /**
     * Only Country values are acted on; the picked locale is stored before scheduling so the load,
     * whenever it runs, reads it.
     */
    final void onCustomInput(CustomInputView view, Object value) {
        if (value instanceof Country) {
            flagLocale = ((Country) value).getLocale();
            scheduleFlagLoad(50, 300);
        }
    }

    /**
     * Only drawable index 5 opens the forgot-password page.
     */
    final void onSignInPasswordDrawableClicked(AnimatedEditText view, Integer drawable) {
        Log.d(getClass().getSimpleName(), "onSignInPasswordDrawableClicked   drawable=" + drawable);
        if (drawable == 5) {
            Dumbstruck.EventTracking().trackEvent("ForgotPassword");
            signInFormPageId.set(R.id.signInFormForgotPasswordPage);
            // ObservableInt.set notifies only on a change, so notifyChange makes the page switch
            // reach observers even when the id already matched.
            signInFormPageId.notifyChange();
        }
    }

    /**
     * Only logs going back from the forgot-password page; the page change itself is not done here.
     */
    final void onSignInFormBackClicked(View view) {
        if (signInFormPageId.get() == R.id.signInFormForgotPasswordPage) {
            Dumbstruck.EventTracking().trackEvent("ForgotBack");
        }
    }

    /**
     * The sign-up tracking handlers report the form's current values through makeUser; the last
     * argument is 1 for the plain form and 2 for the Facebook form.
     */
    final void onSignUpNextClicked(View view) {
        Dumbstruck.EventTracking().trackEvent("SignUpNext", Dumbstruck.CuurentActivityLabel(), AppEventUser.fromDumbstruckUser(makeUser(), 1));
    }

    final void onSignUpSubmitClicked(View view) {
        Dumbstruck.EventTracking().trackEvent("SignUpFinish", Dumbstruck.CuurentActivityLabel(), AppEventUser.fromDumbstruckUser(makeUser(), 1));
    }

    final void onSignUpValidationAlerted() {
        Dumbstruck.EventTracking().trackEvent("SignUpWhoops", Dumbstruck.CuurentActivityLabel(), AppEventUser.fromDumbstruckUser(makeUser(), 1));
    }

    final void onSignUpFbSubmitClicked(View view) {
        Dumbstruck.EventTracking().trackEvent("SignUpFinishFB", Dumbstruck.CuurentActivityLabel(), AppEventUser.fromDumbstruckUser(makeUser(), 2));
    }

    final void onSignUpFbValidationAlerted() {
        Dumbstruck.EventTracking().trackEvent("SignUpWhoopsFB", Dumbstruck.CuurentActivityLabel(), AppEventUser.fromDumbstruckUser(makeUser(), 2));
    }

    /**
     * The country field reacts through its focus handlers rather than clicks.
     */
    final void onCountryFlagClicked(View view) {

    }

    /**
     * The two focus handlers differ only in which sign-up layout the country picker is opened
     * over.
     */
    final void onCountryFlagFocusChange(View view, boolean isFocused) {
        updateCountryFlagFocus(view, isFocused, R.layout.layout_form_signup);
    }

    final void onCountryFlagFocusChangeFb(View view, boolean isFocused) {
        updateCountryFlagFocus(view, isFocused, R.layout.layout_form_signup_fb);
    }

    /**
     * Focus pulses the flag and opens the country picker input, anchored to the focused view, over
     * the given sign-up layout; losing focus stops the pulse and resets the scale to 1 so the flag
     * does not stay partly shrunk.
     */
    private void updateCountryFlagFocus(View view, boolean isFocused, int signUpLayout) {
        if (isFocused) {
            isCountryFlagFocused = true;

            if (flagDrawable.get() != null) {
                flagDrawable.get().start();
            }

            Dumbstruck.Input().showInput(this, signUpLayout, R.layout.layout_input_country, view);
        } else {
            isCountryFlagFocused = false;
            if (flagDrawable.get() != null) {
                flagDrawable.get().stop();
                flagDrawable.get().setScale(1.0f);
            }
        }
    }

    /**
     * Resolves to true when the account was created, even if the sign-in that follows fails; on
     * any error it shows an alert and resolves to false.
     */
    final Task<Boolean> doSignUpAsync() {
        return Async.wrap(() -> {
            boolean valid = true;
            String errorMessage = null;
            try {
                User newUser = makeUser();
                PayloadResponse<User> response = Async.await(Dumbstruck.AppServer().create(newUser, User.class, AuthOption.NOT_REQUIRED));

                // Codes below -2 carry a message from the server that is shown as is; -1 and -2
                // show the generic sign-up error.
                if (response.getCode() < 0) {
                    if (response.getCode() < -2) {
                        errorMessage = response.getMessage();
                    } else {
                        errorMessage = Dumbstruck.string(R.string.sign_up_alert_error);
                    }
                } else {
                    Credentials credentials = new Credentials(newUser.getUsername(), newUser.getPassword());
                    credentials.setToken(Dumbstruck.Facebook().getToken());
                    credentials.save();

                    // makeUser sent the current gcmId with the new account, so it is recorded as
                    // sent, both in preferences and in memory.
                    if (Dumbstruck.gcmId != null) {
                        Dumbstruck.Preferences().edit().putBoolean("gcmIdSent", true).apply();
                        Dumbstruck.gcmIdSent = true;
                    }

                    if (!Async.await(trySignIn())) {
                        Log.e(getClass().getSimpleName(), "Registration succeeded, but authentication failed!");
                    }
                }
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Error while signing up.", e);
                errorMessage = Dumbstruck.string(R.string.sign_up_alert_error);
            } finally {
                // The finally block handles both server errors and exceptions: all sign-up fields
                // are validated again so their error states show, then the alert appears.
                if (errorMessage != null) {
                    invalidateAllSignUp();
                    Dumbstruck.Alert().showOkAlert(Dumbstruck.string(R.string.sign_up_alert_title), errorMessage);
                    valid = false;
                }
            }
            return valid;
        });
    }

    /**
     * Saves the typed credentials before trySignIn, which then reads them; any failure ends in one
     * alert and resolves to false.
     */
    final Task<Boolean> doSignInAsync() {
        return Async.wrap(() -> {
            boolean valid = true;
            String errorMessage = null;
            Authentication auth = null;
            try {
                Credentials credentials = new Credentials(username.get(), password.get());
                credentials.setToken(Dumbstruck.Facebook().getToken());
                credentials.save();

                if (!Async.await(trySignIn())) {
                    auth = Dumbstruck.AppServer().getCurrentAuth();
                    Log.d(getClass().getSimpleName(), "doSignInAsync auth isError=" + Authentication.isError(auth) + "   response=" + (auth != null ? auth.getResponse() : null));
                    // The server's message is shown only for an authentication error with code
                    // below -2; a missing or non-error auth, or codes -2 and up, get the generic
                    // sign-in error.
                    if (!Authentication.isError(auth) || auth.getResponse().getCode() >= -2) {
                        errorMessage = Dumbstruck.string(R.string.sign_in_alert_error);
                    } else {
                        errorMessage = auth.getResponse().getMessage();
                    }
                }
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Error while signing in.", e);
                errorMessage = Dumbstruck.string(R.string.sign_in_alert_error);
            } finally {
                if (errorMessage != null) {
                    Dumbstruck.Alert().showOkAlert(Dumbstruck.string(R.string.sign_in_alert_title), errorMessage);
                    valid = false;
                }
            }
            return valid;
        });
    }

    /**
     * Always resolves to false, whatever the outcome; on success it moves the form back to the
     * credentials page and shows the success alert itself.
     */
    final Task<Boolean> resetPasswordAsync() {
        return Async.wrap(() -> {
            String errorMessage = null;
            try {
                Response response = Async.await(Dumbstruck.AppServer().reset(User.forEmailMatch(email.get()), AuthOption.NOT_REQUIRED, "password"));
                if (response.getCode() < 0) {
                    errorMessage = Dumbstruck.string(R.string.reset_password_alert_message_failure);
                }
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Error while resetting password.", e);
                errorMessage = Dumbstruck.string(R.string.reset_password_alert_message_failure);
            } finally {
                if (errorMessage != null) {
                    // Validating the email again brings the field's error state back in step with
                    // the failure.
                    forgotPasswordEmailValidator.validate(email.get());
                    Dumbstruck.Alert().showOkAlert(Dumbstruck.string(R.string.reset_password_alert_title_error), errorMessage);
                } else {
                    // Copies the email into username so the credentials page opens prefilled for
                    // signing in with the new password.
                    username.set(email.get());
                    signInFormPageId.set(R.id.signInFormCredentialsPage);
                    signInFormPageId.notifyChange();
                    Dumbstruck.Alert().showOkAlert(Dumbstruck.string(R.string.reset_password_alert_title_success), Dumbstruck.string(R.string.reset_password_alert_message_success));
                }
            }
            return false;
        });
    }

    /**
     * Runs every sign-up validator on its field's current value so each field shows its own error
     * state after a failed submission.
     */
    private void invalidateAllSignUp() {
        emailValidator.validate(email.get());
        usernameValidator.validate(username.get());
        passwordValidator.validate(password.get());
        firstNameValidator.validate(firstName.get());
        lastNameValidator.validate(lastName.get());
        phoneValidator.validate(phone.get());
    }

    private static String generateRandomPassword() {
        // A uniform random value in 0 to 2^160 − 1 written in base 32, 5 bits per digit, so at
        // most 32 characters; leading zeros are dropped and small values come out shorter.
        return new BigInteger(160, PASSWORD_RANDOM).toString(32);
    }

    /**
     * Reads the form fields at the moment of the call; tracking handlers and doSignUpAsync call it
     * separately.
     */
    private User makeUser() {
        User user = new User();
        user.setUsername(username.get());
        user.setEmailAddress(email.get());
        // The phone comes from the validator rather than the raw field, and all non-digits are
        // stripped, so "+44 20 7946" is sent as "44207946"; it stays null when the validator
        // returns null.
        String phone = phoneValidator.getValidatedPhone();
        if (phone != null) {
            phone = phone.replaceAll("\\D", "");
        }
        user.setPhone(phone);
        user.setPassword(password.get());
        user.setFirstName(firstName.get());
        user.setLastName(lastName.get());
        user.setFacebookId(Dumbstruck.Facebook().getId());
        user.setGcmKey(Dumbstruck.gcmId);
        return user;
    }

    /**
     * Awaits Dumbstruck.init() so the current authentication reflects the credentials just saved,
     * then resolves to true only when it is valid.
     */
    private Task<Boolean> trySignIn() {
        return Async.wrap(() -> {
            boolean valid = true;
            Async.await(Dumbstruck.init());
            if (Authentication.isValid(Dumbstruck.AppServer().getCurrentAuth())) {
                // With an input overlay open, navigation waits: the request is stored, the overlay
                // is closed, and onResume carries it out.
                if (Dumbstruck.Input().isInputOpen()) {
                    pendingNavigation = NavigationRequest.HOME_ROOT;
                    Dumbstruck.Input().closeInput();
                } else {
                    // Without an overlay, navigation is posted through runOnHandler because this
                    // code runs inside a Task.
                    Dumbstruck.runOnHandler(() -> {
                        Dumbstruck.Navigation().navigate().setNavigationRequest(NavigationRequest.HOME_ROOT).go();
                    });
                }
            } else {
                valid = false;
                Dumbstruck.AppServer().getCurrentAuth();
            }
            return valid;
        });
    }

    @Override
    public CustomInputListener getCustomInputListener() {
        return customInput;
    }

    /**
     * Completes any navigation left by trySignIn, clears the password, and returns the sign-in
     * form to its credentials page.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (pendingNavigation != null) {
            Dumbstruck.Navigation().navigate().setNavigationRequest(pendingNavigation).go();
            pendingNavigation = null;
        }

        password.set("");
        if (username.get() != null && username.get().contains("@")) {
            email.set(username.get());
            username.set("");
        }
        if (!acquirePhoneAttempted) {
            acquirePhoneAttempted = true;
            // The phone number found in contacts is written to the phone field on the main thread;
            // the lookup happens once per view model.
            Dumbstruck.Contacts().getUserPhoneNumber().continueOnMainTread(p -> phone.set(p));
        }

        signInFormPageId.set(R.id.signInFormCredentialsPage);
    }

    /**
     * The loader thread is torn down only when no input overlay of this view model is open; the
     * validators' word wheelers are cleared in every case.
     */
    @Override
    public void onPreFinish() {
        if (!Dumbstruck.Input().isInputOpen(this)) {
            super.onPreFinish();

            // flagLoadHandler is dropped before the thread quits; quitSafely still runs messages
            // already due but drops delayed ones.
            this.flagLoadHandler = null;

            if (flagLoadHandlerThread != null) {
                flagLoadHandlerThread.quitSafely();
            }
            flagLoadHandlerThread = null;
        }
        emailValidator.setWordWheeler(null);
        usernameValidator.setWordWheeler(null);
        passwordValidator.setWordWheeler(null);
        firstNameValidator.setWordWheeler(null);
        lastNameValidator.setWordWheeler(null);
        phoneValidator.setWordWheeler(null);
        signInUsernameValidator.setWordWheeler(null);
        signInPasswordValidator.setWordWheeler(null);
        forgotPasswordEmailValidator.setWordWheeler(null);
    }

}

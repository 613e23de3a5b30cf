/*
 * Backs a settings page: it exposes the signed-in user's name, username, email, social-link state
 * and preference toggles as observables, and routes each tap to a handler method. Tapping a social
 * link flips its observable and then reconciles it with the real connection. Name, email, password
 * and message-setting edits are posted to one private handler thread, which sends a user update to
 * the app server, waits for the reply, and rolls back the local user model on failure.
 * onInitialize must run before any update is posted, and onPreFinish stops that thread only when
 * no input form is open.
 */
package viewmodel;

import activity.PageActivity;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import application.Dumbstruck;

import binding.PropertyToField;

import com.evdevo.dumbstruck.R;

import model.appserver.Response;
import model.dumbstruck.User;

import navigation.NavigationRequest;

import page.Action;

import threading.Async;
import threading.Task;
import threading.TaskCompletionSource;

import view.input.SubmissionFunction;

import soltenia.validator.EmailValidator;
import soltenia.validator.FirstNameValidator;
import soltenia.validator.LastNameValidator;
import soltenia.validator.PasswordValidator;
import soltenia.validator.RequiredValidator;

public class SettingsViewModel extends PageViewModel {

    /**
     * Passed to getResult as the wait limit for each user update, together with false as the
     * default result.
     */
    private static final int UPDATE_USER_TIMEOUT = 10000;
    // Blue with its alpha lowered to 0xC8
    private static final int INPUT_BACKGROUND_COLOR = Dumbstruck.color(R.color.blue) & 0xC8FFFFFF;

    /**
     * Set in onInitialize and cleared in onPreFinish. Every update method posts to it, so updates
     * run one at a time, in the order they were posted, off the calling thread. Posting before
     * onInitialize fails because this is still null.
     */
    private Handler updateUserHandler;
    private HandlerThread updateUserHandlerThread;

    /**
     * trim drops the joining space when a part is empty, e.g. "Ann" + " " + "" gives "Ann " and
     * then "Ann". The current user must be non-null when this view model is constructed, since
     * user.get() is not checked here.
     */
    public final ObservableField<String> name = new ObservableField<>((Dumbstruck.Me().user.get().getFirstName() + " " + Dumbstruck.Me().user.get().getLastName()).trim());
    public final ObservableField<String> username = new ObservableField<>(Dumbstruck.Me().user.get().getUsername());
    public final ObservableField<String> email = new ObservableField<>(Dumbstruck.Me().user.get().getEmailAddress());
    public final ObservableBoolean isFacebookConnected = new ObservableBoolean(Dumbstruck.Facebook().isConnected());
    public final ObservableBoolean isTwitterConnected = new ObservableBoolean(Dumbstruck.Twitter().isConnected());
    /**
     * A null or zero stored setting means off and any other value means on, e.g. 1 gives true.
     * changeAllowMessagesAsync applies the same rule.
     */
    public final ObservableBoolean isMessagesEnabled = new ObservableBoolean(Dumbstruck.Me().user.get().getMessagesSetting() != null && Dumbstruck.Me().user.get().getMessagesSetting() != 0);
    /**
     * Defaults to on when the preference has never been written. onSaveGalleryClicked writes the
     * same key.
     */
    public final ObservableBoolean isGallerySaveEnabled = new ObservableBoolean(Dumbstruck.Preferences().getBoolean("KeySaveToGallery", true));

    /**
     * Set while a reconcile is in progress. A tap during that time only flips the observable, and
     * the pending connect callback then reads the latest value.
     */
    private boolean isApplyingFacebookConnectStatus;
    private boolean isApplyingTwitterConnectStatus;

    public final View.OnClickListener onClickConnectFacebook = (View v) -> onConnectFacebookClicked(v);
    public final View.OnClickListener onClickConnectTwitter = (View v) -> onConnectTwitterClicked(v);
    public final View.OnClickListener onClickAllowMessages = (View v) -> onAllowMessagesClicked(v);
    public final View.OnClickListener onClickSaveGallery = (View v) -> onSaveGalleryClicked(v);
    public final View.OnClickListener onClickName = (View v) -> onNameClicked(v);
    public final View.OnClickListener onClickUsername = (View v) -> onUsernameClicked(v);
    public final View.OnClickListener onClickEmail = (View v) -> onEmailClicked(v);
    public final View.OnClickListener onClickPassword = (View v) -> onPasswordClicked(v);
    public final View.OnClickListener onClickFollowing = (View v) -> onFollowingClicked(v);
    public final View.OnClickListener onClickFollowers = (View v) -> onFollowersClicked(v);
    public final View.OnClickListener onClickClearCache = (View v) -> onClearCacheClicked(v);
    public final View.OnClickListener onClickTerms = (View v) -> onTermsClicked(v);
    public final View.OnClickListener onClickPrivacyPolicy = (View v) -> onPrivacyPolicyClicked(v);
    public final View.OnClickListener onClickSignOut = (View v) -> onSignOutClicked(v);

    /**
     * Each pair links the id of a form's final page to the method that submits it. Each of these
     * methods returns a Task that resolves to true only when the server accepted the update.
     */
    public final ObservableField<Pair<Integer, SubmissionFunction>> changeNameFunction = new ObservableField<>(new Pair<>(R.id.changeNameFormFinalPage, this::changeNameAsync));
    public final ObservableField<Pair<Integer, SubmissionFunction>> changeEmailFunction = new ObservableField<>(new Pair<>(R.id.changeEmailFormFinalPage, this::changeEmailAsync));
    public final ObservableField<Pair<Integer, SubmissionFunction>> changePasswordFunction = new ObservableField<>(new Pair<>(R.id.changePasswordFormFinalPage, this::changePasswordAsync));

    public final FirstNameValidator firstNameValidator = new FirstNameValidator();
    public final LastNameValidator lastNameValidator = new LastNameValidator();
    public final EmailValidator emailValidator = new EmailValidator();
    public final PasswordValidator passwordValidator = new PasswordValidator();
    public final RequiredValidator oldPasswordValidator = new RequiredValidator();

    public final ObservableField<String> newFirstName = new ObservableField<>();
    public final PropertyToField<String> newFirstNameToSource = new PropertyToField<>(newFirstName);

    public final ObservableField<String> newLastName = new ObservableField<>();
    public final PropertyToField<String> newLastNameToSource = new PropertyToField<>(newLastName);

    public final ObservableField<String> newEmail = new ObservableField<>();
    public final PropertyToField<String> newEmailToSource = new PropertyToField<>(newEmail);

    public final ObservableField<String> newPassword = new ObservableField<>();
    public final PropertyToField<String> newPasswordToSource = new PropertyToField<>(newPassword);

    public final ObservableField<String> oldPassword = new ObservableField<>();
    public final PropertyToField<String> oldPasswordToSource = new PropertyToField<>(oldPassword);

    public final ObservableBoolean clearCacheEnabled = new ObservableBoolean(true);

    @Override
    public void onInitialize(PageActivity<?> activity) {

        // The thread must be started before getLooper is called, because a looper exists only once
        // the thread is running. Every later post runs on this looper.
        this.updateUserHandlerThread = new HandlerThread("updateUserHandlerThread");
        this.updateUserHandlerThread.start();
        this.updateUserHandler = new Handler(this.updateUserHandlerThread.getLooper());


    }

    final void onConnectFacebookClicked(View view) {

        // The observable is flipped first because applyFacebookConnectStatus reads it as the
        // desired state.
        this.isFacebookConnected.set(!this.isFacebookConnected.get());
        this.applyFacebookConnectStatus();

    }

    final void onConnectTwitterClicked(View view) {

        this.isTwitterConnected.set(!this.isTwitterConnected.get());
        this.applyTwitterConnectStatus();

    }

    final void onAllowMessagesClicked(View view) {

        // The toggle changes at once, and changeAllowMessagesAsync puts it back if the server
        // rejects the change. The returned Task is not awaited here.
        this.isMessagesEnabled.set(!this.isMessagesEnabled.get());
        this.changeAllowMessagesAsync();

    }

    final void onSaveGalleryClicked(View view) {

        this.isGallerySaveEnabled.set(!this.isGallerySaveEnabled.get());
        // apply() writes the preference in the background, while the observable already shows the
        // new value.
        Dumbstruck.Preferences().edit().putBoolean("KeySaveToGallery", this.isGallerySaveEnabled.get()).apply();

    }

    final void onNameClicked(View view) {

        // Passing this as the owner is what lets onPreFinish ask isInputOpen(this) later.
        Dumbstruck.Input().showInput(this, R.layout.layout_form_change_name, INPUT_BACKGROUND_COLOR);

    }

    final void onUsernameClicked(View view) {

        // The username cannot be edited from here, so this tap only shows an alert.
        Dumbstruck.Alert().showOkAlert(Dumbstruck.string(R.string.settings_username_change_alert_title), Dumbstruck.string(R.string.settings_username_change_alert_error));

    }

    final void onEmailClicked(View view) {

        Dumbstruck.Input().showInput(this, R.layout.layout_form_change_email, INPUT_BACKGROUND_COLOR);

    }

    final void onPasswordClicked(View view) {

        Dumbstruck.Input().showInput(this, R.layout.layout_form_change_password, INPUT_BACKGROUND_COLOR);

    }

    final void onFollowingClicked(View view) {

        Dumbstruck.EventTracking().trackEvent("ViewFollowing");

        // Following and followers use the same modal presentation and action and differ only in
        // their initial page layout.
        Dumbstruck.Navigation().navigate()
                .setPresentationType(NavigationRequest.PEOPLE_MODAL.getPresentationType())
                .setAction(Action.PEOPLE)
                .setInitialPageRes(R.layout.page_following)
                .go();


    }

    final void onFollowersClicked(View view) {

        Dumbstruck.EventTracking().trackEvent("ViewFollowers");

        Dumbstruck.Navigation().navigate()
                .setPresentationType(NavigationRequest.PEOPLE_MODAL.getPresentationType())
                .setAction(Action.PEOPLE)
                .setInitialPageRes(R.layout.page_followers)
                .go();

    }

    final void onClearCacheClicked(View view) {

        // Turned off before clearing, and nothing here turns it back on, so the control stays
        // disabled for the life of this view model.
        this.clearCacheEnabled.set(false);

        Dumbstruck.FileCache().clearCacheStores();

        Dumbstruck.Alert().showToast(R.string.toast_cache_cleared_success, Toast.LENGTH_SHORT, android.R.drawable.ic_menu_delete);

    }

    final void onTermsClicked(View view) {

        Dumbstruck.Navigation().navigate("https://app.example/terms");

    }

    final void onPrivacyPolicyClicked(View view) {

        Dumbstruck.Navigation().navigate("https://app.example/privacy");

    }

    final void onSignOutClicked(View view) {

        // The busy flag is raised before logout, so the page shows as busy while signing out.
        this.isBusy.set(true);
        Dumbstruck.logout();

    }

    private void applyTwitterConnectStatus() {

        // Re-entry is ignored while a connect is still pending. The callback then reconciles
        // against whatever the observable holds by that time.
        if (!this.isApplyingTwitterConnectStatus) {

            this.isApplyingTwitterConnectStatus = true;

            // The desired state comes from the observable and the actual state from the service,
            // and there are three cases. For example, desired false with actual true means
            // disconnect, and desired true with actual false means connect.
            boolean shouldBeConnected = this.isTwitterConnected.get();
            boolean isActuallyConnected = Dumbstruck.Twitter().isConnected();

            if (!shouldBeConnected && isActuallyConnected) {

                Dumbstruck.Twitter().disconnect();

                // The flag is cleared before the observable is set. Setting the observable does
                // not call this method again, so the only effect is to show the service's real
                // state.
                this.isApplyingTwitterConnectStatus = false;

                this.isTwitterConnected.set(Dumbstruck.Twitter().isConnected());

            } else if (shouldBeConnected && !isActuallyConnected) {

                // Connecting is asynchronous, and the flag stays set until the callback runs on
                // the main thread.
                Dumbstruck.Twitter().connect().continueOnMainTread((Boolean success) -> {

                    // The user may have turned the toggle off while the connect was pending. For
                    // example, tap on, then tap off before the callback runs: the callback sees
                    // false, disconnects, and the observable ends up false.
                    boolean stillShouldBeConnected = this.isTwitterConnected.get();

                    if (!stillShouldBeConnected) {

                        Dumbstruck.Twitter().disconnect();

                    }

                    this.isApplyingTwitterConnectStatus = false;

                    this.isTwitterConnected.set(Dumbstruck.Twitter().isConnected());

                });

            } else {

                // Desired and actual states already match, so only the observable is refreshed
                // from the service.
                this.isApplyingTwitterConnectStatus = false;

                this.isTwitterConnected.set(Dumbstruck.Twitter().isConnected());

            }

        }


    }

    /**
     * Same reconcile logic as applyTwitterConnectStatus, applied to the Facebook service and its
     * own flag and observable.
     */
    private void applyFacebookConnectStatus() {

        if (!this.isApplyingFacebookConnectStatus) {

            this.isApplyingFacebookConnectStatus = true;

            boolean shouldBeConnected = this.isFacebookConnected.get();
            boolean isActuallyConnected = Dumbstruck.Facebook().isConnected();

            if (!shouldBeConnected && isActuallyConnected) {

                Dumbstruck.Facebook().disconnect();

                this.isApplyingFacebookConnectStatus = false;

                this.isFacebookConnected.set(Dumbstruck.Facebook().isConnected());

            } else if (shouldBeConnected && !isActuallyConnected) {

                Dumbstruck.Facebook().connect().continueOnMainTread((Boolean success) -> {

                    boolean stillShouldBeConnected = this.isFacebookConnected.get();

                    if (!stillShouldBeConnected) {

                        Dumbstruck.Facebook().disconnect();

                    }

                    this.isApplyingFacebookConnectStatus = false;

                    this.isFacebookConnected.set(Dumbstruck.Facebook().isConnected());

                });

            } else {

                this.isApplyingFacebookConnectStatus = false;

                this.isFacebookConnected.set(Dumbstruck.Facebook().isConnected());

            }

        }

    }

    /**
     * Async.wrap turns the body into a Task. The body posts the work to the update thread and then
     * blocks on the completion source until a result is set or UPDATE_USER_TIMEOUT passes.
     */
    final Task<Boolean> changeNameAsync() {

        return Async.wrap(() -> {

            TaskCompletionSource<Boolean> updateCompletion = new TaskCompletionSource<>();

            updateUserHandler.post(() -> {

                User user = Dumbstruck.Me().user.get();

                // With no signed-in user, the method fails at once with no alert and no request.
                if (user == null) {

                    updateCompletion.setResult(false);

                } else {

                    String error = null;

                    String oldFirstName = user.getFirstName();
                    String oldLastName = user.getLastName();

                    // The Facebook id is sent as null in the request and put back in finally, so
                    // the local user keeps it whether the request succeeds, fails or throws.
                    String savedFacebookId = user.getFacebookId();

                    try {

                        user.setFacebookId(null);

                        user.setFirstName(newFirstName.get());
                        user.setLastName(newLastName.get());

                        // Async.await blocks the update thread until the server replies. Any
                        // negative response code counts as a failure.
                        Response resp = Async.await(Dumbstruck.AppServer().update(user));

                        if (resp.getCode() < 0) {

                            Log.e(getClass().getSimpleName(), "Error response while changing name   code=" + resp.getCode() + "   message=" + resp.getMessage());

                            error = Dumbstruck.string(R.string.change_name_alert_error);

                        }

                    } catch (Exception ex) {

                        Log.e(getClass().getSimpleName(), "Error while changing name.", ex);

                        error = Dumbstruck.string(R.string.change_name_alert_error);

                    } finally {

                        // On failure an alert is shown and the local names are restored, so the
                        // in-memory user matches what the server still holds. On success the
                        // displayed name is updated and the form fields are emptied.
                        if (error != null) {

                            Dumbstruck.Alert().showOkAlert(R.string.change_name_alert_title, error);

                            user.setFirstName(oldFirstName);
                            user.setLastName(oldLastName);

                        } else {

                            name.set(newFirstName.get() + " " + newLastName.get());

                            newFirstName.set("");
                            newLastName.set("");
                        }

                        user.setFacebookId(savedFacebookId);

                    }

                    // The result is set after finally has run, so anyone waiting sees the model
                    // already restored or updated.
                    updateCompletion.setResult(error == null);

                }


            });

            // The completion source is completed on the update thread and waited on here.
            return updateCompletion.getResult(UPDATE_USER_TIMEOUT, false);

        });


    }

    /**
     * Follows the same post, await and rollback steps as changeNameAsync, applied to the email
     * address.
     */
    final Task<Boolean> changeEmailAsync() {

        return Async.wrap(() -> {

            TaskCompletionSource<Boolean> updateCompletion = new TaskCompletionSource<>();

            updateUserHandler.post(() -> {

                User user = Dumbstruck.Me().user.get();

                if (user == null) {

                    updateCompletion.setResult(false);

                } else {

                    String error = null;

                    String oldEmail = user.getEmailAddress();

                    String savedFacebookId = user.getFacebookId();

                    try {

                        user.setFacebookId(null);

                        user.setEmailAddress(newEmail.get());

                        Response resp = Async.await(Dumbstruck.AppServer().update(user));

                        if (resp.getCode() < 0) {

                            error = Dumbstruck.string(R.string.change_email_alert_error);

                        }

                    } catch (Exception ex) {

                        Log.e(getClass().getSimpleName(), "Error while changing email.", ex);

                        error = Dumbstruck.string(R.string.change_email_alert_error);

                    } finally {

                        // On failure newEmail keeps the rejected address and emailValidator is run
                        // on it again. On success the displayed email takes the new value and the
                        // field is emptied.
                        if (error != null) {

                            Dumbstruck.Alert().showOkAlert(R.string.change_email_alert_title, error);

                            user.setEmailAddress(oldEmail);
                            emailValidator.validate(newEmail.get());

                        } else {

                            email.set(newEmail.get());

                            newEmail.set("");
                        }

                        user.setFacebookId(savedFacebookId);

                    }

                    updateCompletion.setResult(error == null);

                }


            });

            return updateCompletion.getResult(UPDATE_USER_TIMEOUT, false);

        });


    }

    /**
     * The old and new passwords are placed on the user only for this request. The server's reply
     * decides which alert text is shown.
     */
    final Task<Boolean> changePasswordAsync() {

        return Async.wrap(() -> {

            TaskCompletionSource<Boolean> updateCompletion = new TaskCompletionSource<>();

            updateUserHandler.post(() -> {

                User user = Dumbstruck.Me().user.get();

                if (user == null) {

                    updateCompletion.setResult(false);

                } else {

                    String error = null;

                    String savedFacebookId = user.getFacebookId();

                    try {

                        user.setFacebookId(null);

                        user.setOldPassword(oldPassword.get());
                        user.setNewPassword(newPassword.get());

                        Response resp = Async.await(Dumbstruck.AppServer().update(user));

                        if (resp.getCode() < 0) {

                            // A response code of -3 selects the
                            // change_password_alert_incorrect_error text. Any other negative code
                            // is logged and gets the generic error.
                            if (resp.getCode() == -3) {

                                error = Dumbstruck.string(R.string.change_password_alert_incorrect_error);

                            } else {

                                Log.e(getClass().getSimpleName(), "Server response   code=" + resp.getCode() + "   message=" + resp.getMessage());

                                error = Dumbstruck.string(R.string.change_password_alert_error);

                            }

                        }

                    } catch (Exception ex) {

                        Log.e(getClass().getSimpleName(), "Error while changing password.", ex);

                        error = Dumbstruck.string(R.string.change_password_alert_error);

                    } finally {

                        if (error != null) {

                            Dumbstruck.Alert().showOkAlert(R.string.change_password_alert_title, error);

                        } else {

                            // On success the stored credentials take the new password and the
                            // user's username, and both are saved together in one save call.
                            Dumbstruck.Credentials().setPassword(newPassword.get());
                            Dumbstruck.Credentials().setUsername(user.getUsername());
                            Dumbstruck.Credentials().save();

                            oldPassword.set("");

                            newPassword.set("");
                        }

                        // The password fields are cleared from the model in both outcomes, so no
                        // later update sends them again.
                        user.setOldPassword(null);
                        user.setNewPassword(null);

                        user.setFacebookId(savedFacebookId);

                    }

                    updateCompletion.setResult(error == null);

                }


            });

            return updateCompletion.getResult(UPDATE_USER_TIMEOUT, false);

        });


    }

    /**
     * Syncs the message toggle to the server. A failed update flips both the toggle and the model
     * back to the value they had before.
     */
    private Task<Boolean> changeAllowMessagesAsync() {

        return Async.wrap(() -> {

            TaskCompletionSource<Boolean> updateCompletion = new TaskCompletionSource<>();

            updateUserHandler.post(() -> {

                User user = Dumbstruck.Me().user.get();

                if (user == null) {

                    updateCompletion.setResult(false);

                } else {

                    boolean error = false;

                    boolean userSetting = (user.getMessagesSetting() != null && user.getMessagesSetting() != 0);

                    boolean uiSetting = this.isMessagesEnabled.get();

                    // If the toggle was flipped back before this post ran, the stored and toggle
                    // values match and no request is sent. In that case the result is true.
                    if (userSetting == uiSetting) {

                        updateCompletion.setResult(true);

                    } else {

                        String savedFacebookId = user.getFacebookId();

                        try {

                            user.setFacebookId(null);

                            // The toggle is written as 1 for on and 0 for off.
                            user.setMessagesSetting(uiSetting ? 1 : 0);

                            Response resp = Async.await(Dumbstruck.AppServer().update(user));

                            if (resp.getCode() < 0) {

                                error = true;

                            }

                        } catch (Exception e) {

                            Log.e(this.getClass().getSimpleName(), "Error while changing message setting.", e);

                            error = true;

                        } finally {

                            // Revert the toggle if the update failed
                            if (error) {

                                // For example, the toggle is switched on and the server returns a
                                // negative code, so uiSetting becomes false. The model then stores
                                // 0 and the toggle shows off.
                                uiSetting = !uiSetting;

                            }

                            // The model and the observable are both set from the final uiSetting,
                            // so they agree after both success and failure.
                            user.setFacebookId(savedFacebookId);
                            user.setMessagesSetting(uiSetting ? 1 : 0);
                            this.isMessagesEnabled.set(uiSetting);

                        }

                        // Reports false whenever the update failed or threw.
                        updateCompletion.setResult(!error);

                    }

                }


            });

            return updateCompletion.getResult(UPDATE_USER_TIMEOUT, false);

        });
    }

    /**
     * While one of this view model's input forms is open, the super call and the thread shutdown
     * are both skipped, and only the validators are reset.
     */
    @Override
    public void onPreFinish() {

        if (!Dumbstruck.Input().isInputOpen(this)) {

            super.onPreFinish();

            if (this.updateUserHandler != null) {

                // The handler is dropped before its thread is stopped, so no new work can be
                // posted from this field.
                this.updateUserHandler = null;

                if (this.updateUserHandlerThread != null) {

                    // quitSafely lets messages that are already due finish before the looper
                    // stops, so an update already posted still completes.
                    this.updateUserHandlerThread.quitSafely();

                }

                this.updateUserHandlerThread = null;

            }

        }

        // Runs whether or not an input form is open, so every validator's word wheeler is cleared
        // on each pre-finish.
        this.emailValidator.setWordWheeler(null);
        this.passwordValidator.setWordWheeler(null);
        this.firstNameValidator.setWordWheeler(null);
        this.lastNameValidator.setWordWheeler(null);
        this.oldPasswordValidator.setWordWheeler(null);

    }

}

/*
 * Shows modal dialogs and toasts on behalf of callers that pass text as string resource ids or
 * char sequences, and icons as drawable resource ids or Drawables. Each family of overloads
 * resolves resource ids through Dumbstruck.string and Dumbstruck.drawable, then funnels into one
 * full-parameter method per kind: OK alert, yes/no alert, progress dialog and toast. The dialog
 * methods read Dumbstruck.currentActivity at call time and return null when it is unset; the
 * yes/no result comes back as a Task<Boolean>. Toasts are posted through Dumbstruck.runOnHandler
 * and can put an icon before the text and apply character styles through
 * SpannableStringUtil.format.
 */
package service;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.Toast;

import application.Dumbstruck;

import java.util.ArrayList;

import span.SpanReplacement;

import threading.Task;
import threading.TaskCompletionSource;

import util.AlertDialogUtil;
import util.SpannableStringUtil;

/**
 * Holds no fields, so instances are interchangeable; every method reads the current activity,
 * context or handler from Dumbstruck at the moment it is called, and the outcome depends on that
 * state rather than on the instance.
 */
public class Alert {

    /**
     * The OK-alert overloads only convert and delegate: int titles and messages go through
     * Dumbstruck.string, int icons through Dumbstruck.drawable, until the call reaches the
     * four-argument CharSequence/CharSequence/Drawable/Runnable method. The (Drawable) cast on
     * null picks the Drawable overload, because a bare null would also match the overload that
     * takes a Runnable in the same position and the call would be ambiguous.
     */
    public Dialog showOkAlert(@StringRes int titleRes, CharSequence message) {
        return this.showOkAlert(titleRes, message, (Drawable)null);
    }

    public Dialog showOkAlert(CharSequence title, @StringRes int messageRes) {
        return this.showOkAlert(title, messageRes, (Drawable)null);
    }

    public Dialog showOkAlert(@StringRes int titleRes, @StringRes int messageRes) {
        return this.showOkAlert(titleRes, messageRes, (Drawable)null);
    }

    /**
     * The drawable is resolved here, once, and the call then continues down the Drawable path, so
     * the int-icon and Drawable-icon variants end in the same method.
     */
    public Dialog showOkAlert(@StringRes int titleRes, CharSequence message, @DrawableRes int iconRes) {
        return this.showOkAlert(titleRes, message, Dumbstruck.drawable(iconRes));
    }

    public Dialog showOkAlert(CharSequence title, @StringRes int messageRes, @DrawableRes int iconRes) {
        return this.showOkAlert(title, messageRes, Dumbstruck.drawable(iconRes));
    }

    public Dialog showOkAlert(@StringRes int titleRes, @StringRes int messageRes, @DrawableRes int iconRes) {
        return this.showOkAlert(titleRes, messageRes, Dumbstruck.drawable(iconRes));
    }

    /**
     * Only the title needs resolving in this variant; the message is already a CharSequence and is
     * passed on untouched.
     */
    public Dialog showOkAlert(@StringRes int titleRes, CharSequence message, Drawable icon) {
        return this.showOkAlert(Dumbstruck.string(titleRes), message, icon);
    }

    public Dialog showOkAlert(CharSequence title, @StringRes int messageRes, Drawable icon) {
        return this.showOkAlert(title, Dumbstruck.string(messageRes), icon);
    }

    public Dialog showOkAlert(@StringRes int titleRes, @StringRes int messageRes, Drawable icon) {
        return this.showOkAlert(Dumbstruck.string(titleRes), Dumbstruck.string(messageRes), icon);
    }

    public Dialog showOkAlert(CharSequence title, CharSequence message) {
        return this.showOkAlert(title, message, (Drawable)null);
    }

    public Dialog showOkAlert(CharSequence title, CharSequence message, @DrawableRes int iconRes) {
        return this.showOkAlert(title, message, Dumbstruck.drawable(iconRes));
    }

    /**
     * The variants that take a dismiss callback use the same conversion chain, with null for the
     * icon, so the callback reaches the core method unchanged.
     */
    public Dialog showOkAlert(@StringRes int titleRes, CharSequence message, Runnable onDismiss) {
        return this.showOkAlert(titleRes, message, (Drawable)null, onDismiss);
    }

    public Dialog showOkAlert(CharSequence title, @StringRes int messageRes, Runnable onDismiss) {
        return this.showOkAlert(title, messageRes, (Drawable)null, onDismiss);
    }

    public Dialog showOkAlert(@StringRes int titleRes, @StringRes int messageRes, Runnable onDismiss) {
        return this.showOkAlert(titleRes, messageRes, (Drawable)null, onDismiss);
    }

    public Dialog showOkAlert(@StringRes int titleRes, CharSequence message, @DrawableRes int iconRes, Runnable onDismiss) {
        return this.showOkAlert(titleRes, message, Dumbstruck.drawable(iconRes), onDismiss);
    }

    public Dialog showOkAlert(CharSequence title, @StringRes int messageRes, @DrawableRes int iconRes, Runnable onDismiss) {
        return this.showOkAlert(title, messageRes, Dumbstruck.drawable(iconRes), onDismiss);
    }

    public Dialog showOkAlert(@StringRes int titleRes, @StringRes int messageRes, @DrawableRes int iconRes, Runnable onDismiss) {
        return this.showOkAlert(titleRes, messageRes, Dumbstruck.drawable(iconRes), onDismiss);
    }

    public Dialog showOkAlert(@StringRes int titleRes, CharSequence message, Drawable icon, Runnable onDismiss) {
        return this.showOkAlert(Dumbstruck.string(titleRes), message, icon, onDismiss);
    }

    public Dialog showOkAlert(CharSequence title, @StringRes int messageRes, Drawable icon, Runnable onDismiss) {
        return this.showOkAlert(title, Dumbstruck.string(messageRes), icon, onDismiss);
    }

    public Dialog showOkAlert(@StringRes int titleRes, @StringRes int messageRes, Drawable icon, Runnable onDismiss) {
        return this.showOkAlert(Dumbstruck.string(titleRes), Dumbstruck.string(messageRes), icon, onDismiss);
    }

    public Dialog showOkAlert(CharSequence title, CharSequence message, Runnable onDismiss) {
        return this.showOkAlert(title, message, (Drawable)null, onDismiss);
    }

    public Dialog showOkAlert(CharSequence title, CharSequence message, @DrawableRes int iconRes, Runnable onDismiss) {
        return this.showOkAlert(title, message, Dumbstruck.drawable(iconRes), onDismiss);
    }

    /**
     * A null onDismiss is passed on; the core method's dismiss listener checks for null before
     * running it.
     */
    public Dialog showOkAlert(CharSequence title, CharSequence message, Drawable icon) {
        return this.showOkAlert(title, message, icon, null);
    }

    /**
     * Core OK alert. It returns null instead of a dialog when no activity is current, so callers
     * must check the result before using it. The OK button has no click listener, so tapping it
     * only closes the dialog; because the callback is attached to the dismiss listener, onDismiss
     * runs for any way the dialog closes, whether by OK, back, an outside touch or a dismiss()
     * call on the returned dialog.
     */
    public Dialog showOkAlert(CharSequence title, CharSequence message, Drawable icon, final Runnable onDismiss) {
        // The static is read once into a local, so the null check and the builder use the same
        // activity even if the field is changed meanwhile.
        Activity currentActivity = Dumbstruck.currentActivity;
        if(currentActivity == null) {
            return null;
        }
        return AlertDialogUtil.show(AlertDialogUtil.getBuilder(currentActivity)
                .setTitle(title)
                .setIcon(icon)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> {
                    // The check is needed because every overload without a callback ends up
                    // passing null here.
                    if(onDismiss != null) {
                        onDismiss.run();
                    }
                }));
    }

    /**
     * The yes/no overloads follow the same conversion and delegation pattern as the OK alerts and
     * end in the four-argument method at the bottom of the group, which creates the task.
     */
    public Task<Boolean> showYesNoAlert(@StringRes int titleRes, CharSequence message) {
        return this.showYesNoAlert(titleRes, message, (Drawable)null);
    }

    public Task<Boolean> showYesNoAlert(CharSequence title, @StringRes int messageRes) {
        return this.showYesNoAlert(title, messageRes, (Drawable)null);
    }

    public Task<Boolean> showYesNoAlert(@StringRes int titleRes, @StringRes int messageRes) {
        return this.showYesNoAlert(titleRes, messageRes, (Drawable)null);
    }

    public Task<Boolean> showYesNoAlert(@StringRes int titleRes, CharSequence message, @DrawableRes int iconRes) {
        return this.showYesNoAlert(titleRes, message, Dumbstruck.drawable(iconRes));
    }

    public Task<Boolean> showYesNoAlert(CharSequence title, @StringRes int messageRes, @DrawableRes int iconRes) {
        return this.showYesNoAlert(title, messageRes, Dumbstruck.drawable(iconRes));
    }

    public Task<Boolean> showYesNoAlert(@StringRes int titleRes, @StringRes int messageRes, @DrawableRes int iconRes) {
        return this.showYesNoAlert(titleRes, messageRes, Dumbstruck.drawable(iconRes));
    }

    public Task<Boolean> showYesNoAlert(@StringRes int titleRes, CharSequence message, Drawable icon) {
        return this.showYesNoAlert(Dumbstruck.string(titleRes), message, icon);
    }

    public Task<Boolean> showYesNoAlert(CharSequence title, @StringRes int messageRes, Drawable icon) {
        return this.showYesNoAlert(title, Dumbstruck.string(messageRes), icon);
    }

    public Task<Boolean> showYesNoAlert(@StringRes int titleRes, @StringRes int messageRes, Drawable icon) {
        return this.showYesNoAlert(Dumbstruck.string(titleRes), Dumbstruck.string(messageRes), icon);
    }

    public Task<Boolean> showYesNoAlert(CharSequence title, CharSequence message) {
        return this.showYesNoAlert(title, message, (Drawable)null);
    }

    public Task<Boolean> showYesNoAlert(CharSequence title, CharSequence message, @DrawableRes int iconRes) {
        return this.showYesNoAlert(title, message, Dumbstruck.drawable(iconRes));
    }

    public Task<Boolean> showYesNoAlert(@StringRes int titleRes, CharSequence message, Runnable onDismiss) {
        return this.showYesNoAlert(titleRes, message, (Drawable)null, onDismiss);
    }

    public Task<Boolean> showYesNoAlert(CharSequence title, @StringRes int messageRes, Runnable onDismiss) {
        return this.showYesNoAlert(title, messageRes, (Drawable)null, onDismiss);
    }

    public Task<Boolean> showYesNoAlert(@StringRes int titleRes, @StringRes int messageRes, Runnable onDismiss) {
        return this.showYesNoAlert(titleRes, messageRes, (Drawable)null, onDismiss);
    }

    public Task<Boolean> showYesNoAlert(@StringRes int titleRes, CharSequence message, @DrawableRes int iconRes, Runnable onDismiss) {
        return this.showYesNoAlert(titleRes, message, Dumbstruck.drawable(iconRes), onDismiss);
    }

    public Task<Boolean> showYesNoAlert(CharSequence title, @StringRes int messageRes, @DrawableRes int iconRes, Runnable onDismiss) {
        return this.showYesNoAlert(title, messageRes, Dumbstruck.drawable(iconRes), onDismiss);
    }

    public Task<Boolean> showYesNoAlert(@StringRes int titleRes, @StringRes int messageRes, @DrawableRes int iconRes, Runnable onDismiss) {
        return this.showYesNoAlert(titleRes, messageRes, Dumbstruck.drawable(iconRes), onDismiss);
    }

    public Task<Boolean> showYesNoAlert(@StringRes int titleRes, CharSequence message, Drawable icon, Runnable onDismiss) {
        return this.showYesNoAlert(Dumbstruck.string(titleRes), message, icon, onDismiss);
    }

    public Task<Boolean> showYesNoAlert(CharSequence title, @StringRes int messageRes, Drawable icon, Runnable onDismiss) {
        return this.showYesNoAlert(title, Dumbstruck.string(messageRes), icon, onDismiss);
    }

    public Task<Boolean> showYesNoAlert(@StringRes int titleRes, @StringRes int messageRes, Drawable icon, Runnable onDismiss) {
        return this.showYesNoAlert(Dumbstruck.string(titleRes), Dumbstruck.string(messageRes), icon, onDismiss);
    }

    public Task<Boolean> showYesNoAlert(CharSequence title, CharSequence message, Runnable onDismiss) {
        return this.showYesNoAlert(title, message, (Drawable)null, onDismiss);
    }

    public Task<Boolean> showYesNoAlert(CharSequence title, CharSequence message, @DrawableRes int iconRes, Runnable onDismiss) {
        return this.showYesNoAlert(title, message, Dumbstruck.drawable(iconRes), onDismiss);
    }

    /**
     * A null onDismiss is passed on; the core method checks it before running it.
     */
    public Task<Boolean> showYesNoAlert(CharSequence title, CharSequence message, Drawable icon) {
        return this.showYesNoAlert(title, message, icon, null);
    }

    /**
     * Core yes/no alert. The task resolves true only when Yes is tapped. No, a dismissal without a
     * button (for example back) and a failure to show the dialog all resolve false. When no
     * activity is current it returns null rather than a task, so a caller that chains on the
     * result must test for null first.
     */
    public Task<Boolean> showYesNoAlert(CharSequence title, CharSequence message, Drawable icon, final Runnable onDismiss) {
        // The activity is captured once, so the check and the builder see the same instance.
        final Activity currentActivity = Dumbstruck.currentActivity;
        if(currentActivity == null) {
            return null;
        }
        // The completion source is created before the dialog so the button listeners, the dismiss
        // listener and the catch block can resolve the same task.
        TaskCompletionSource<Boolean> resultCompletion = new TaskCompletionSource<>();
        // A one-element array is used because the lambdas below can only capture effectively final
        // locals, and all three listeners must share this flag. A button's click listener runs
        // before the dialog's dismiss listener, so the flag is already set by the time dismissal
        // is handled, and the task is resolved just once. Example: tapping No sets the flag and
        // resolves false; the dismiss listener then skips setResult and only runs onDismiss.
        final boolean[] resolved = {false};
        try {
            AlertDialogUtil.show(AlertDialogUtil.getBuilder(currentActivity)
                    .setTitle(title)
                    .setIcon(icon)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        // The flag is set before the result so that the dismiss listener, which
                        // follows the click, sees the button's answer as final.
                        resolved[0] = true;
                        resultCompletion.setResult(true);
                    })
                    .setNegativeButton(android.R.string.no, (dialog, which) -> {
                        resolved[0] = true;
                        resultCompletion.setResult(false);
                    })
                    .setOnDismissListener(dialog -> {
                        // This branch covers closing without a button, such as back, an outside
                        // touch or a dismiss() call; the answer is then treated as no.
                        if(!resolved[0]) {
                            resolved[0] = true;
                            resultCompletion.setResult(false);
                        }
                        // onDismiss runs after the task has its result, on every path through the
                        // dismiss listener, including Yes and No, since both buttons also close
                        // the dialog.
                        if(onDismiss != null) {
                            onDismiss.run();
                        }
                    }));
        } catch(final Throwable e) {
            // If building or showing the dialog throws, the error is logged and the task is still
            // resolved false, so code waiting on it does not wait forever. In that case the task
            // returned below is already complete.
            Log.e(this.getClass().getSimpleName(), "Could not show yes/no dialog.", e);
            resultCompletion.setResult(false);
        }
        return resultCompletion.getTask();
    }

    /**
     * The progress overloads form three groups: with an icon and/or dismiss callback, with an
     * indeterminate flag, and with both. All of them convert resource ids the same way and end in
     * the five-argument method.
     */
    public ProgressDialog showProgress(@StringRes int titleRes, CharSequence message) {
        return this.showProgress(titleRes, message, (Drawable)null);
    }

    public ProgressDialog showProgress(CharSequence title, @StringRes int messageRes) {
        return this.showProgress(title, messageRes, (Drawable)null);
    }

    public ProgressDialog showProgress(@StringRes int titleRes, @StringRes int messageRes) {
        return this.showProgress(titleRes, messageRes, (Drawable)null);
    }

    public ProgressDialog showProgress(@StringRes int titleRes, CharSequence message, @DrawableRes int iconRes) {
        return this.showProgress(titleRes, message, Dumbstruck.drawable(iconRes));
    }

    public ProgressDialog showProgress(CharSequence title, @StringRes int messageRes, @DrawableRes int iconRes) {
        return this.showProgress(title, messageRes, Dumbstruck.drawable(iconRes));
    }

    public ProgressDialog showProgress(@StringRes int titleRes, @StringRes int messageRes, @DrawableRes int iconRes) {
        return this.showProgress(titleRes, messageRes, Dumbstruck.drawable(iconRes));
    }

    public ProgressDialog showProgress(@StringRes int titleRes, CharSequence message, Drawable icon) {
        return this.showProgress(Dumbstruck.string(titleRes), message, icon);
    }

    public ProgressDialog showProgress(CharSequence title, @StringRes int messageRes, Drawable icon) {
        return this.showProgress(title, Dumbstruck.string(messageRes), icon);
    }

    public ProgressDialog showProgress(@StringRes int titleRes, @StringRes int messageRes, Drawable icon) {
        return this.showProgress(Dumbstruck.string(titleRes), Dumbstruck.string(messageRes), icon);
    }

    public ProgressDialog showProgress(CharSequence title, CharSequence message) {
        return this.showProgress(title, message, (Drawable)null);
    }

    public ProgressDialog showProgress(CharSequence title, CharSequence message, @DrawableRes int iconRes) {
        return this.showProgress(title, message, Dumbstruck.drawable(iconRes));
    }

    public ProgressDialog showProgress(@StringRes int titleRes, CharSequence message, Runnable onDismiss) {
        return this.showProgress(titleRes, message, (Drawable)null, onDismiss);
    }

    public ProgressDialog showProgress(CharSequence title, @StringRes int messageRes, Runnable onDismiss) {
        return this.showProgress(title, messageRes, (Drawable)null, onDismiss);
    }

    public ProgressDialog showProgress(@StringRes int titleRes, @StringRes int messageRes, Runnable onDismiss) {
        return this.showProgress(titleRes, messageRes, (Drawable)null, onDismiss);
    }

    public ProgressDialog showProgress(@StringRes int titleRes, CharSequence message, @DrawableRes int iconRes, Runnable onDismiss) {
        return this.showProgress(titleRes, message, Dumbstruck.drawable(iconRes), onDismiss);
    }

    public ProgressDialog showProgress(CharSequence title, @StringRes int messageRes, @DrawableRes int iconRes, Runnable onDismiss) {
        return this.showProgress(title, messageRes, Dumbstruck.drawable(iconRes), onDismiss);
    }

    public ProgressDialog showProgress(@StringRes int titleRes, @StringRes int messageRes, @DrawableRes int iconRes, Runnable onDismiss) {
        return this.showProgress(titleRes, messageRes, Dumbstruck.drawable(iconRes), onDismiss);
    }

    public ProgressDialog showProgress(@StringRes int titleRes, CharSequence message, Drawable icon, Runnable onDismiss) {
        return this.showProgress(Dumbstruck.string(titleRes), message, icon, onDismiss);
    }

    public ProgressDialog showProgress(CharSequence title, @StringRes int messageRes, Drawable icon, Runnable onDismiss) {
        return this.showProgress(title, Dumbstruck.string(messageRes), icon, onDismiss);
    }

    public ProgressDialog showProgress(@StringRes int titleRes, @StringRes int messageRes, Drawable icon, Runnable onDismiss) {
        return this.showProgress(Dumbstruck.string(titleRes), Dumbstruck.string(messageRes), icon, onDismiss);
    }

    public ProgressDialog showProgress(CharSequence title, CharSequence message, Runnable onDismiss) {
        return this.showProgress(title, message, (Drawable)null, onDismiss);
    }

    public ProgressDialog showProgress(CharSequence title, CharSequence message, @DrawableRes int iconRes, Runnable onDismiss) {
        return this.showProgress(title, message, Dumbstruck.drawable(iconRes), onDismiss);
    }

    /**
     * Without a callback, null is passed on and the dialog's dismiss listener skips it.
     */
    public ProgressDialog showProgress(CharSequence title, CharSequence message, Drawable icon) {
        return this.showProgress(title, message, icon, null);
    }

    public ProgressDialog showProgress(@StringRes int titleRes, CharSequence message, boolean indeterminate) {
        return this.showProgress(titleRes, message, (Drawable)null, indeterminate);
    }

    public ProgressDialog showProgress(CharSequence title, @StringRes int messageRes, boolean indeterminate) {
        return this.showProgress(title, messageRes, (Drawable)null, indeterminate);
    }

    public ProgressDialog showProgress(@StringRes int titleRes, @StringRes int messageRes, boolean indeterminate) {
        return this.showProgress(titleRes, messageRes, (Drawable)null, indeterminate);
    }

    public ProgressDialog showProgress(@StringRes int titleRes, CharSequence message, @DrawableRes int iconRes, boolean indeterminate) {
        return this.showProgress(titleRes, message, Dumbstruck.drawable(iconRes), indeterminate);
    }

    public ProgressDialog showProgress(CharSequence title, @StringRes int messageRes, @DrawableRes int iconRes, boolean indeterminate) {
        return this.showProgress(title, messageRes, Dumbstruck.drawable(iconRes), indeterminate);
    }

    public ProgressDialog showProgress(@StringRes int titleRes, @StringRes int messageRes, @DrawableRes int iconRes, boolean indeterminate) {
        return this.showProgress(titleRes, messageRes, Dumbstruck.drawable(iconRes), indeterminate);
    }

    public ProgressDialog showProgress(@StringRes int titleRes, CharSequence message, Drawable icon, boolean indeterminate) {
        return this.showProgress(Dumbstruck.string(titleRes), message, icon, indeterminate);
    }

    public ProgressDialog showProgress(CharSequence title, @StringRes int messageRes, Drawable icon, boolean indeterminate) {
        return this.showProgress(title, Dumbstruck.string(messageRes), icon, indeterminate);
    }

    public ProgressDialog showProgress(@StringRes int titleRes, @StringRes int messageRes, Drawable icon, boolean indeterminate) {
        return this.showProgress(Dumbstruck.string(titleRes), Dumbstruck.string(messageRes), icon, indeterminate);
    }

    public ProgressDialog showProgress(CharSequence title, CharSequence message, boolean indeterminate) {
        return this.showProgress(title, message, (Drawable)null, indeterminate);
    }

    public ProgressDialog showProgress(CharSequence title, CharSequence message, @DrawableRes int iconRes, boolean indeterminate) {
        return this.showProgress(title, message, Dumbstruck.drawable(iconRes), indeterminate);
    }

    public ProgressDialog showProgress(@StringRes int titleRes, CharSequence message, boolean indeterminate, Runnable onDismiss) {
        return this.showProgress(titleRes, message, (Drawable)null, indeterminate, onDismiss);
    }

    public ProgressDialog showProgress(CharSequence title, @StringRes int messageRes, boolean indeterminate, Runnable onDismiss) {
        return this.showProgress(title, messageRes, (Drawable)null, indeterminate, onDismiss);
    }

    public ProgressDialog showProgress(@StringRes int titleRes, @StringRes int messageRes, boolean indeterminate, Runnable onDismiss) {
        return this.showProgress(titleRes, messageRes, (Drawable)null, indeterminate, onDismiss);
    }

    public ProgressDialog showProgress(@StringRes int titleRes, CharSequence message, @DrawableRes int iconRes, boolean indeterminate, Runnable onDismiss) {
        return this.showProgress(titleRes, message, Dumbstruck.drawable(iconRes), indeterminate, onDismiss);
    }

    public ProgressDialog showProgress(CharSequence title, @StringRes int messageRes, @DrawableRes int iconRes, boolean indeterminate, Runnable onDismiss) {
        return this.showProgress(title, messageRes, Dumbstruck.drawable(iconRes), indeterminate, onDismiss);
    }

    public ProgressDialog showProgress(@StringRes int titleRes, @StringRes int messageRes, @DrawableRes int iconRes, boolean indeterminate, Runnable onDismiss) {
        return this.showProgress(titleRes, messageRes, Dumbstruck.drawable(iconRes), indeterminate, onDismiss);
    }

    public ProgressDialog showProgress(@StringRes int titleRes, CharSequence message, Drawable icon, boolean indeterminate, Runnable onDismiss) {
        return this.showProgress(Dumbstruck.string(titleRes), message, icon, indeterminate, onDismiss);
    }

    public ProgressDialog showProgress(CharSequence title, @StringRes int messageRes, Drawable icon, boolean indeterminate, Runnable onDismiss) {
        return this.showProgress(title, Dumbstruck.string(messageRes), icon, indeterminate, onDismiss);
    }

    public ProgressDialog showProgress(@StringRes int titleRes, @StringRes int messageRes, Drawable icon, boolean indeterminate, Runnable onDismiss) {
        return this.showProgress(Dumbstruck.string(titleRes), Dumbstruck.string(messageRes), icon, indeterminate, onDismiss);
    }

    public ProgressDialog showProgress(CharSequence title, CharSequence message, boolean indeterminate, Runnable onDismiss) {
        return this.showProgress(title, message, (Drawable)null, indeterminate, onDismiss);
    }

    public ProgressDialog showProgress(CharSequence title, CharSequence message, @DrawableRes int iconRes, boolean indeterminate, Runnable onDismiss) {
        return this.showProgress(title, message, Dumbstruck.drawable(iconRes), indeterminate, onDismiss);
    }

    /**
     * With no callback given, null is passed on and the dismiss listener checks for it.
     */
    public ProgressDialog showProgress(CharSequence title, CharSequence message, Drawable icon, boolean indeterminate) {
        return this.showProgress(title, message, icon, indeterminate, null);
    }

    /**
     * When no indeterminate flag is given it defaults to false, so the bar shows the progress
     * value the caller sets.
     */
    public ProgressDialog showProgress(CharSequence title, CharSequence message, Drawable icon, Runnable onDismiss) {
        return this.showProgress(title, message, icon, false, onDismiss);
    }

    /**
     * Core progress dialog, built directly as a ProgressDialog rather than through
     * AlertDialogUtil. It returns null when no activity is current; otherwise it is shown at once,
     * and the caller owns the returned dialog, must update and dismiss it, and gets onDismiss on
     * dismissal. With indeterminate false, progress is read against a max of 100, so
     * setProgress(40) on the result fills 40 of 100; with true the bar animates and the value is
     * not shown as a fill.
     */
    public ProgressDialog showProgress(CharSequence title, CharSequence message, Drawable icon, boolean indeterminate, final Runnable onDismiss) {
        Activity currentActivity = Dumbstruck.currentActivity;
        if(currentActivity == null) {
            return null;
        }
        ProgressDialog progressDialog = new ProgressDialog(currentActivity);
        progressDialog.setIcon(icon);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(indeterminate);
        // The horizontal style is set together with the max of 100, so callers can pass
        // percentages directly.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setOnDismissListener(dialog -> {
            if(onDismiss != null) {
                onDismiss.run();
            }
        });
        // Shown before it is returned, so callers receive a dialog that is already visible.
        progressDialog.show();
        return progressDialog;
    }

    /**
     * An icon of 0 means no icon; the core toast method checks iconRes != 0 before adding one.
     */
    public void showToast(final @StringRes int textRes, final int duration) {
        this.showToast(textRes, duration, 0);
    }

    public void showToast(final @StringRes int textRes, final int duration, final @DrawableRes int iconRes) {
        this.showToast(textRes, duration, iconRes, 0);
    }

    /**
     * A color resource of 0 means no text color. Otherwise the resource is resolved to a color int
     * and passed to the overload that wraps it in a ForegroundColorSpan; the else branch passes an
     * empty style array, which leaves the text unstyled.
     */
    public void showToast(final @StringRes int textRes, final int duration, final @DrawableRes int iconRes, final @ColorRes int textColorRes) {
        if(textColorRes != 0) {
            this.showToast(Dumbstruck.string(textRes), duration, iconRes, Dumbstruck.color(textColorRes));
        } else {
            this.showToast(Dumbstruck.string(textRes), duration, iconRes, new CharacterStyle[0]);
        }
    }

    /**
     * The duration is passed unchanged to Toast.makeText, so it takes the same values that call
     * accepts.
     */
    public void showToast(final String text, final int duration) {
        this.showToast(text, duration, 0, new CharacterStyle[0]);
    }

    /**
     * textColor is a resolved color int here, not a resource id; it becomes the single style span
     * on the text.
     */
    public void showToast(final String text, final int duration, final int iconRes, @ColorInt int textColor) {
        this.showToast(text, duration, iconRes, new ForegroundColorSpan(textColor));
    }

    /**
     * Styles without an icon; 0 is passed for iconRes, which the core method reads as no icon.
     */
    public void showToast(final String text, final int duration, CharacterStyle... textStyles) {
        this.showToast(text, duration, 0, textStyles);
    }

    /**
     * Core toast. All work is posted through Dumbstruck.runOnHandler rather than done on the
     * caller's thread, so the method returns before the toast exists and reports no result. Any
     * exception while building or showing it is caught and logged inside the posted block, so it
     * never reaches the caller. The context comes from Dumbstruck.Context() rather than the
     * current activity, so toasts, unlike the dialogs above, do not need a current activity.
     */
    public void showToast(final String text, final int duration, final int iconRes, final CharacterStyle... textStyles) {
        Dumbstruck.runOnHandler(() -> {
            String messageTemplate = null;
            try {
                // The plain text is the default message; it is replaced by a spanned version only
                // when there is an icon or at least one style.
                CharSequence message = text;
                Context context = Dumbstruck.Context();
                // Null entries are dropped, and a null varargs array (for example an explicit
                // (CharacterStyle[])null) is treated as no styles, so a null never reaches
                // SpanReplacement.
                ArrayList<CharacterStyle> styleList = new ArrayList<>();
                if(textStyles != null) {
                    for(CharacterStyle characterStyle : textStyles) {
                        if(characterStyle != null) {
                            styleList.add(characterStyle);
                        }
                    }
                }
                // The case is chosen from these two flags. Example: iconRes 0 with an empty style
                // list leaves both false, and the raw text goes straight to Toast.makeText with no
                // call to SpannableStringUtil.
                boolean haveIcon = iconRes != 0;
                boolean haveStyle = styleList.size() > 0;
                if(haveIcon || haveStyle) {
                    if(haveIcon) {
                        // The two placeholders take the icon replacement and then the text, with a
                        // space between them. The style array may be empty here when only an icon
                        // was given, in which case the text keeps no extra spans; for a text of
                        // "Saved" plus an icon, the toast reads as icon, space, "Saved".
                        messageTemplate = "^s ^s";
                        message = SpannableStringUtil.format(
                                messageTemplate,
                                SpannableStringUtil.createIconReplacement(context, iconRes),
                                new SpanReplacement(text, styleList.toArray(new CharacterStyle[styleList.size()])));
                    } else {
                        // With styles but no icon, a single placeholder wraps the whole text in
                        // the collected spans.
                        messageTemplate = "^s";
                        message = SpannableStringUtil.format(
                                messageTemplate,
                                new SpanReplacement(text, styleList.toArray(new CharacterStyle[styleList.size()])));
                    }
                }
                // The toast is made and shown inside the posted block, so it uses the context read
                // on that handler rather than on the caller's thread.
                Toast.makeText(context, message, duration).show();
            } catch(final Throwable e) {
                // Inside the lambda, this refers to the enclosing instance, so the log tag is that
                // object's class name.
                Log.e(this.getClass().getSimpleName(), "Could not show toast.", e);
            }
        });
    }
}

/*
 * Builds and shows alert dialogs through a builder wrapper that hides the platform split.
 * getBuilder picks the stock builder on KitKat and older and the AppCompat builder on newer
 * releases, and show displays whatever the wrapper built on a thread that has a looper. Every
 * showOkAlert overload turns resource ids into strings or drawables and ends in the
 * all-CharSequence, Drawable version, which sets title, icon and message plus a single OK button
 * and hands the builder to show.
 */
package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.evdevo.dumbstruck.R;

import dialog.AlertDialogBuilderWrapper;
import dialog.AppCompatAlertDialogBuilderWrapper;
import dialog.StockAlertDialogBuilderWrapper;

import threading.TaskCompletionSource;

public class AlertDialogUtil {

    /**
     * The decor view of an Activity is passed to the wrapper as parent view; any other context,
     * such as an application context, gives a null parent.
     */
    public static AlertDialogBuilderWrapper getBuilder(Context context) {
        View parentView = null;
        if (context instanceof Activity) {
            parentView = ((Activity)context).getWindow().getDecorView();
        }
        // Devices at API 19 or lower get the stock builder; later devices get the AppCompat
        // builder themed with AppCompatAlertDialogStyle.
        return (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) ?
                new StockAlertDialogBuilderWrapper(new AlertDialog.Builder(context), parentView) :
                new AppCompatAlertDialogBuilderWrapper(new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle), parentView);
    }

    /**
     * Returns the shown dialog, or null when the builder is null or no dialog came back from the
     * completion source.
     */
    public static Dialog show(AlertDialogBuilderWrapper builder) {
        Dialog dialog = null;
        if (builder != null) {
            // The completion source lets both branches below hand the dialog back the same way,
            // whether it is shown right here or later on the main thread.
            final TaskCompletionSource<Dialog> dialogCompletion = new TaskCompletionSource<>();
            if (Looper.myLooper() != null) {
                // this thread has a looper, show the dialog directly
                dialogCompletion.setResult(builder.show());
            }
            else {
                // no looper on this thread, post the show action to the main thread handler
                Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                // The posted lambda runs on the main looper, so builder.show() executes there even
                // when the caller is a plain worker thread.
                mainThreadHandler.post(() -> dialogCompletion.setResult(builder.show()));
            }
            // getResult is given 2000L and a null default; a null dialog skips the styling below
            // and is returned as is.
            dialog = dialogCompletion.getResult(2000L, null);

            // For stock dialogs, style the divider bar below the title.
            // No effect on later styled dialogs.
            if (dialog != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                Context context = builder.getContext();
                // The divider is looked up by name in the android package, so a dialog without
                // that view only skips the recolouring through the null check below.
                int dividerId = context.getResources().getIdentifier("titleDivider","id", "android");
                View divider = dialog.findViewById(dividerId);
                if (divider != null) {
                    divider.setBackgroundColor(context.getResources().getColor(R.color.purple));
                }
            }
        }
        return dialog;
    }

    /**
     * Each int title or message is a string resource id and each int icon a drawable resource id;
     * overloads without an icon pass a null Drawable.
     */
    public static Dialog showOkAlert(Context context, int title, CharSequence message) {
        return showOkAlert(context, title, message, null);
    }

    public static Dialog showOkAlert(Context context, CharSequence title, int message) {
        return showOkAlert(context, title, message, null);
    }

    public static Dialog showOkAlert(Context context, int title, int message) {
        return showOkAlert(context, title, message, null);
    }

    public static Dialog showOkAlert(Context context, int title, CharSequence message, int icon) {
        return showOkAlert(context, title, message, context.getResources().getDrawable(icon));
    }

    public static Dialog showOkAlert(Context context, CharSequence title, int message, int icon) {
        return showOkAlert(context, title, message, context.getResources().getDrawable(icon));
    }

    public static Dialog showOkAlert(Context context, int title, int message, int icon) {
        return showOkAlert(context, title, message, context.getResources().getDrawable(icon));
    }

    public static Dialog showOkAlert(Context context, int title, CharSequence message, Drawable icon) {
        return showOkAlert(context, context.getResources().getString(title), message, icon);
    }

    public static Dialog showOkAlert(Context context, CharSequence title, int message, Drawable icon) {
        return showOkAlert(context, title, context.getResources().getString(message), icon);
    }

    public static Dialog showOkAlert(Context context, int title, int message, Drawable icon) {
        return showOkAlert(context, context.getResources().getString(title), context.getResources().getString(message), icon);
    }

    public static Dialog showOkAlert(Context context, CharSequence title, CharSequence message) {
        return showOkAlert(context, title, message, (Drawable)null);
    }

    public static Dialog showOkAlert(Context context, CharSequence title, CharSequence message, int icon) {
        return showOkAlert(context, title, message, context.getResources().getDrawable(icon));
    }

    /**
     * The OK button gets no listener, so pressing it only closes the dialog.
     */
    public static Dialog showOkAlert(Context context, CharSequence title, CharSequence message, Drawable icon) {
        return show(
                getBuilder(context)
                        .setTitle(title)
                        .setIcon(icon)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null));
    }
}

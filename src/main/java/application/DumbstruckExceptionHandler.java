/*
 * Catches crashes in two ways: as a thread's uncaught-exception handler and as the handler for
 * exceptions that escape tasks. A thread crash is handled at most once per instance. It logs a
 * fatal message listing the process names and PID, then tries to relaunch the app's launch
 * activity and kill the process. If no relaunch happens, the wrapped default handler gets the
 * throwable. A task exception is logged, reported to Crashlytics and followed by a crash alert
 * posted to the app's handler, while the process keeps running.
 */
package application;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.evdevo.dumbstruck.R;

import java.util.List;

import threading.Task;
import threading.TaskExceptionHandler;

public class DumbstruckExceptionHandler implements Thread.UncaughtExceptionHandler, TaskExceptionHandler {

    private static final String   TAG = "DumbstruckExHandler";
    /**
     * Every uncaught exception that does not end in a relaunch finally goes to this handler. The
     * constructor unwraps instances of this class, so it is never one of them.
     */
    private final        Thread.UncaughtExceptionHandler defaultUnCaughtExceptionHandler;
    /**
     * Set once and never reset. A second uncaught exception on any thread returns early from
     * inside the try, so it skips the default handler as well.
     */
    private boolean isCrashing = false;

    public DumbstruckExceptionHandler(Thread.UncaughtExceptionHandler defaultUnCaughtExceptionHandler) {
        // unwrap a nested handler so the original default handler is kept
        if (defaultUnCaughtExceptionHandler instanceof DumbstruckExceptionHandler) {
            // One level of unwrapping is enough, because every instance already holds an unwrapped
            // handler.
            defaultUnCaughtExceptionHandler = ((DumbstruckExceptionHandler)defaultUnCaughtExceptionHandler).defaultUnCaughtExceptionHandler;
        }

        this.defaultUnCaughtExceptionHandler = defaultUnCaughtExceptionHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            if (isCrashing) {
                // don't handle any more exceptions if we're already crashing.
                return;
            }

            // The flag is raised before any work, so exceptions arriving from other threads during
            // logging or restart are dropped.
            isCrashing = true;
            logFatalException(t, e);
            // A successful relaunch kills the process inside this call, so the default handler
            // below is reached only when no relaunch took place.
            doAppRestart(t, e);
        } catch (Throwable ex) { // catch anything thrown here so the default handler still runs
            Log.e(TAG, "Could not alert crash exception. Resorting to default.", ex);
        }

        // Runs after a failed restart and also after anything thrown in the try block.
        defaultUnCaughtExceptionHandler.uncaughtException(t, e);
    }

    @Override
    public void handleException(Task task, Throwable e) {
        try {
            // The empty catch keeps a logging failure from stopping the Crashlytics report and the
            // alert.
            Log.e(TAG, "Unhandled exception in task.", e);
        } catch(Throwable ex ) {}

        try {
            Crashlytics.logException(e);
        } catch (Throwable ex) {
            Log.e(TAG, "Could not log unhandled task exception with Crashlytics: ", ex);
        }

        // The alert is only posted, so this returns before it shows. Unlike a thread crash, there
        // is no restart and no default handler here.
        tryCrashDialog(ex -> Log.e(TAG, "Could not alert task crash exception.", ex));
    }

    private void logFatalException(Thread t, Throwable e) {
        try {
            StringBuilder msg = new StringBuilder();
            // Example result: "FATAL EXCEPTION: main\nProcesses: a, b, PID: 1234". Each name is
            // followed by ", ", so the list runs straight into "PID".
            msg.append("FATAL EXCEPTION: ").append(t.getName()).append("\n");

            Context currentContext = Dumbstruck.Context();

            if (currentContext != null) {
                ActivityManager am = (ActivityManager)currentContext.getSystemService(Context.ACTIVITY_SERVICE);

                if (am != null) {
                    List<ActivityManager.ProcessErrorStateInfo> errorProcesses = am.getProcessesInErrorState();

                    if (errorProcesses != null && !errorProcesses.isEmpty()) {
                        boolean firstProcess = true;

                        for (ActivityManager.ProcessErrorStateInfo pInfo : errorProcesses) {
                            // Processes with empty names are skipped, so the "Processes: " label
                            // is written only before the first non-empty name, and never if there
                            // is none.
                            if (!TextUtils.isEmpty(pInfo.processName)) {
                                if (firstProcess) {
                                    msg.append("Processes: ");
                                    firstProcess = false;
                                }

                                msg.append(pInfo.processName).append(", ");
                            }
                        }
                    }
                }
            }

            msg.append("PID: ").append(android.os.Process.myPid());
            // The whole method sits in a try with an empty catch, so a logging failure can never
            // block the restart that follows.
            Log.e(TAG, msg.toString(), e);
        } catch (Throwable ex) {}
    }

    /**
     * Both failure routes end in the same callback: failing to post the runnable, and the dialog
     * throwing later on the handler's thread. A null callback ignores both.
     */
    private void tryCrashDialog(OnExceptionCallback onException) {
        try {
            Dumbstruck.runOnHandler(() -> {
                try {
                    showCrashDialog();
                } catch(Throwable e) {
                    if (onException != null) onException.callback(e);
                }
            });
        } catch(Throwable e) {
            if (onException != null) onException.callback(e);
        }
    }

    private void showCrashDialog() {
        Dumbstruck.Alert().showOkAlert(R.string.alert_crash_exception_title, R.string.alert_crash_exception_message);
    }

    private void doAppRestart(Thread t, Throwable e) {
        try {
            Activity currentActivity = Dumbstruck.CurrentActivity();

            if (currentActivity != null) {
                Intent i = currentActivity.getPackageManager().getLaunchIntentForPackage(currentActivity.getPackageName());
                i.putExtra("com.evdevo.dumbstruck.CrashFlag", true);
                // The launch is requested before killProcess ends this process, so the code after
                // startActivity is not expected to run in the normal case.
                currentActivity.startActivity(i);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            } else {
                Log.e(TAG, "Could not perform app restart: No activity. Resorting to default.");
            }
        } catch (Throwable ex) {
            Log.e(TAG, "Could not perform app restart. Resorting to default.", ex);
        }

        // This is reached only when no restart happened: either there was no activity or the
        // restart threw. The caller then passes the throwable to the default handler.
    }

    /**
     * Returns the unwrapped handler held by this instance.
     */
    public Thread.UncaughtExceptionHandler getDefaultUnCaughtExceptionHandler() {
        return defaultUnCaughtExceptionHandler;
    }

    /**
     * Lets tryCrashDialog report failures without choosing how they are logged.
     */
    interface OnExceptionCallback {
        void callback(Throwable e);
    }
}

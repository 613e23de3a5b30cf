/*
 * Writes long text to logcat in 4000-character pieces so nothing is cut off. It handles a
 * throwable's full cause chain with its stack frames, followed recursively by each suppressed
 * throwable, or a plain debug string.
 */
package util;

import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LogUtil {
    public static void logFullStacktrace(String TAG, Throwable t) {
        int maxMsgLen = 4000;

        Throwable th = t;
        StringBuilder message = new StringBuilder();
        List<Throwable> suppressExceptions = new ArrayList<>();
        // Each cause is appended with its frames, prefixed "Caused by: " except for the first.
        // Suppressed throwables from every level are collected and logged only after the whole
        // chain. getSuppressed exists only from API 19, hence the version check.
        while (th != null) {
            message.append((th != t ? "Caused by: " : "")
                           + th.getClass().getName() + ": " + th.getMessage() +
                           "\n");

            for (StackTraceElement ste : th.getStackTrace()) {
                message.append("\t" + ste.toString() + "\n");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (th.getSuppressed() != null) {
                    for (Throwable s : th.getSuppressed()) {
                        suppressExceptions.add(s);
                    }
                }
            }

            th = th.getCause();
        }

        // Log message size is limited so split up the message into 4000 character chunks
        for (int i=0;i<message.length();i+=maxMsgLen) {
            Log.e(TAG, message.substring(i,Math.min(i+4000, message.length())));
        }

        if (suppressExceptions.size() > 0) {
            for (Throwable s : suppressExceptions) {
                Log.e(TAG, "**** Suppressed ****");
                LogUtil.logFullStacktrace(TAG, s);
            }
        }
    }

    /**
     * Same chunking at debug level; an empty message produces no log call.
     */
    public static void logLongStringD(String TAG, String message) {
        int maxMsgLen = 4000;
        // Log message size is limited so split up the message into 4000 character chunks
        for (int i=0;i<message.length();i+=maxMsgLen) {
            Log.d(TAG, message.substring(i,Math.min(i+4000, message.length())));
        }
    }

}

/*
 * Reports a throwable to Crashlytics and swallows any throwable the report itself raises.
 */
package util;

import com.crashlytics.android.Crashlytics;

public class CrashlyticsUtil {

    public static void logExceptionSafe(Throwable t) {
        try {
            Crashlytics.logException(t);
        }
        catch (Throwable t2) {}
    }

}

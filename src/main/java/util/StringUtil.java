/*
 * Formats how long ago a date was as a compact label.
 */
package util;

import java.util.Calendar;
import java.util.Date;

public class StringUtil
{
    public static String getAgeString(Date time)
    {
        String ret = null;

        if(time != null)
        {
            // Whole seconds elapsed, truncated; each coarser unit is integer-divided from the one
            // before.
            int age = (int) ((System.currentTimeMillis() - time.getTime()) / 1000);
            int minutes = age / 60;
            int hours = minutes / 60;
            int days = hours / 24;
            int weeks = days / 7;

            // Beyond 52 weeks it shows month and two-digit year, e.g. a March 2019 date gives
            // "3/19".
            if(weeks > 52)
            {
                Calendar cal = Calendar.getInstance();
                cal.setTime(time);

                ret = (cal.get(Calendar.MONTH) + 1) + "/" + (cal.get(Calendar.YEAR) - 2000);
            }
            else
            {
                // The largest non-zero unit wins: 90 minutes gives "1h", and under a minute gives
                // "0m".
                ret = "" +
                        (weeks > 0 ? weeks + "w" :
                        (days > 0 ? days + "d" :
                        (hours > 0 ? hours + "h" :
                        minutes + "m")));
            }
        }

        return ret;
    }
}

/*
 * Formats millisecond timestamps as local date and time, and gives the current time in whole
 * seconds.
 */
package app.util2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static synchronized String formatMillis(long millis) {
        // synchronized because one shared SimpleDateFormat is used by every caller.
        return dateFormat.format(new Date(millis));
    }

    public static long currentUnixSeconds() {
        // Integer division drops the fraction, so 5,999 ms gives 5.
        return System.currentTimeMillis() / 1000L;
    }
}

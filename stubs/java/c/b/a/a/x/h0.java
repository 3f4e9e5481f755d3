/*
 * Stand-in for Material's UTC date helper (obfuscated name c.b.a.a.x.h0), which is package-private
 * in the served library and cannot be called. Only the members app.util4.CommonUtils uses.
 */
package c.b.a.a.x;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

public class h0 {
    /** A fixed "now" in millis (a Long) when set; else the system clock is used. */
    public static final AtomicReference a = new AtomicReference();

    /** The UTC time zone every date here is read in. */
    public static TimeZone g() {
        return TimeZone.getTimeZone("UTC");
    }

    /** An empty UTC calendar. */
    public static Calendar i() {
        Calendar calendar = Calendar.getInstance(g());
        calendar.clear();
        return calendar;
    }

    /** Today at 00:00 UTC. */
    public static Calendar h() {
        Object now = a.get();
        Calendar calendar = Calendar.getInstance(g());
        calendar.setTimeInMillis(now instanceof Long ? (Long) now : System.currentTimeMillis());
        Calendar today = i();
        today.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return today;
    }

    /** A UTC format for the locale's best pattern of the skeleton, e.g. "MMMd". */
    public static SimpleDateFormat c(String skeleton, java.util.Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, skeleton), locale);
        format.setTimeZone(g());
        return format;
    }

    /**
     * From start, walking by step, the index of the first of chars outside quoted text; length
     * (or -1 walking back) when there is none.
     */
    public static int b(String pattern, String chars, int step, int start) {
        boolean quoted = false;
        int i = start;
        while (i >= 0 && i < pattern.length()) {
            char c = pattern.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && chars.indexOf(c) != -1) {
                return i;
            }
            i += step;
        }
        return i;
    }
}

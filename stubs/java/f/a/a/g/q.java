/*
 * Stand-in for an obfuscated statistics SDK (f.a.a.*) that cannot be had. Only the members
 * app.util4.CommonUtils uses; events are kept in memory, nothing is sent anywhere.
 */
package f.a.a.g;

import android.content.Context;

import f.a.a.h.b_2;

/** The SDK's settings. */
public class q {
    public static final b_2 a = new b_2();
    /** statistics on */
    public static boolean e = true;
    /** the session id */
    public static String q;
    static String appKey;

    public static void f(boolean enabled) {
        e = enabled;
    }

    public static String h() {
        return q;
    }

    public static void a(Context context, String key) {
        appKey = key;
    }
}

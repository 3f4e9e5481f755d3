/*
 * Stand-in for an obfuscated statistics SDK (f.a.a.*) that cannot be had. Only the members
 * app.util4.CommonUtils uses; events are kept in memory, nothing is sent anywhere.
 */
package f.a.a.g;

import android.content.Context;

import f.a.a.h.b_2;
import f.a.a.h.g;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The statistics service: holds the app context and the recorded events. */
public class r {
    public static final g a = new g();
    public static final b_2 j = new b_2();
    static Context context;
    static final List events = Collections.synchronizedList(new ArrayList());

    /** The application context, kept from the first non-null context given. */
    public static synchronized Context b(Context ctx) {
        if (context == null && ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
        return context;
    }

    /** The event store, or null while no context is known. */
    public static List j(Context ctx) {
        return b(ctx) == null ? null : events;
    }
}

/*
 * Stand-in for an obfuscated statistics SDK (f.a.a.*) that cannot be had. Only the members
 * app.util4.CommonUtils uses; events are kept in memory, nothing is sent anywhere.
 */
package f.a.a.g;

import android.content.Context;

import java.util.UUID;

/** Starts a session: a new session id, recorded as an event. */
public class x_2 implements Runnable {
    final Context context;

    public x_2(Context context, Object info) {
        this.context = context;
    }

    @Override
    public void run() {
        q.q = UUID.randomUUID().toString();
        r.j(context).add(q.q);
    }
}

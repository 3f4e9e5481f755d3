/*
 * Stand-in for an obfuscated statistics SDK (f.a.a.*) that cannot be had. Only the members
 * app.util4.CommonUtils uses; events are kept in memory, nothing is sent anywhere.
 */
package f.a.a.g;

import android.content.Context;

import f.a.a.i.b_2;

/** Records a custom event. */
public class o implements Runnable {
    final Context context;
    final b_2 event;

    public o(Context context, Object info, b_2 event) {
        this.context = context;
        this.event = event;
    }

    @Override
    public void run() {
        r.j(context).add(event);
    }
}

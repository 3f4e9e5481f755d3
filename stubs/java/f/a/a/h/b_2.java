/*
 * Stand-in for an obfuscated statistics SDK (f.a.a.*) that cannot be had. Only the members
 * app.util4.CommonUtils uses; events are kept in memory, nothing is sent anywhere.
 */
package f.a.a.h;

import android.util.Log;

/** The SDK's logger. */
public class b_2 {
    public String a = "StatSDK";
    public boolean b = true;

    public void e(String msg) {
        if (b) {
            Log.e(a, msg);
        }
    }
}

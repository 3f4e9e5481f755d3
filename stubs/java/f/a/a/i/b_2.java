/*
 * Stand-in for an obfuscated statistics SDK (f.a.a.*) that cannot be had. Only the members
 * app.util4.CommonUtils uses; events are kept in memory, nothing is sent anywhere.
 */
package f.a.a.i;

import java.util.Properties;

/** A custom event. */
public class b_2 {
    public final String a;
    public final String[] b;
    public final Properties c;

    public b_2(String eventId, String[] args, Properties prop) {
        this.a = eventId;
        this.b = args;
        this.c = prop;
    }
}

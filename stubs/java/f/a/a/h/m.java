/*
 * Stand-in for an obfuscated statistics SDK (f.a.a.*) that cannot be had. Only the members
 * app.util4.CommonUtils uses; events are kept in memory, nothing is sent anywhere.
 */
package f.a.a.h;

/** SDK utilities. */
public class m {
    public static final b_2 i = new b_2();

    /** A version such as "2.0.4" as a number that orders like the version; 0 when unreadable. */
    public static long c(String version) {
        long value = 0;
        if (version == null) {
            return value;
        }
        String[] parts = version.split("\\.");
        for (int n = 0; n < 3; n++) {
            long part = 0;
            try {
                part = n < parts.length ? Long.parseLong(parts[n].trim()) : 0;
            } catch (NumberFormatException e) {
                return 0;
            }
            value = value * 1000 + part;
        }
        return value;
    }
}

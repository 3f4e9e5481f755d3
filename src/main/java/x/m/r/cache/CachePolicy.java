/*
 * Caching policies, each tied to a fixed int code that fromValue maps back to its policy.
 */
package x.m.r.cache;

public enum CachePolicy {

    INSTANT(1), ONLY_WIFI(2), BATCH(3),APP_LAUNCH(4), DEVELOPER(5) ,PERIOD(6) ,ONLY_WIFI_NO_CACHE(7);
    public int value = 0;

    private CachePolicy(int value) { 
        this.value = value;
    }

    public static CachePolicy fromValue(int value) {
        for (CachePolicy c : CachePolicy.values()) {
            if (value == c.getValue()) {
                return c;
            }
        }
        // Codes outside 1 to 7 give null, so callers must check the result.
        return null;
    }

    public final int getValue() {
        return value;
    }
}

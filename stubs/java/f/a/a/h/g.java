/*
 * Stand-in for an obfuscated statistics SDK (f.a.a.*) that cannot be had. Only the members
 * app.util4.CommonUtils uses; events are kept in memory, nothing is sent anywhere.
 */
package f.a.a.h;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The SDK's task queue. */
public class g {
    public final ExecutorService a = Executors.newSingleThreadExecutor();
}

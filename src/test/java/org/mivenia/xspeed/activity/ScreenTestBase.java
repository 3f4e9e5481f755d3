/*
 * Base class for the screen tests. Before each test it clears the AppPrefs and TsManager
 * singletons, so nothing carries over from earlier tests in the same process, starts the stub
 * ApiServer on a free port, and makes that port the preferred gateway. After each test it stops
 * the server. waitFor, nextActivity and register are the shared steps the tests build on.
 */
package org.mivenia.xspeed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import app.model.AppPrefs;
import app.util2.TsManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.mivenia.xspeed.model.UserVo;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.ApiServer;

/** The stub server on a free port as the preferred gateway, and fresh app singletons per test. */
public abstract class ScreenTestBase {
    public ApiServer server;
    public Application app;

    @Before
    public void startApp() throws Exception {
        // as on a device, binding a service of the manifest creates it (MainActivity binds VpnStateService)
        System.setProperty("robolectric.bindRealServices", "true");
        app = RuntimeEnvironment.getApplication();
        AppPrefs.instance = null;
        // TsManager's instance field is reached by reflection, because it cannot be assigned
        // directly like AppPrefs.instance.
        Field tsInstance = TsManager.class.getDeclaredField("instance");
        tsInstance.setAccessible(true);
        tsInstance.set(null, null);
        // Port 0 lets the operating system choose a free port; port() reports which one.
        server = ApiServer.start(0);
        prefs().edit().putString("KEY_PREFER_GW", "127.0.0.1:" + server.port()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("robolectric.bindRealServices");
    }

    public SharedPreferences prefs() {
        return AppPrefs.getInstance(app).prefs;
    }

    /** Runs the main looper until done holds, while background requests are answered. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 3000 rounds of 10 ms, about 30 s. The sleep gives the server and request
        // threads time, and idle() then runs whatever they posted to the main looper.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the condition never became true, the test fails here.
        assertTrue(done.getAsBoolean());
    }

    public Intent nextActivity(Class<?> expected) {
        Intent next = shadowOf(app).getNextStartedActivity();
        // If nothing was started, next is null and the test fails on the lookup.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Registers name through AutoRegisterActivity and returns the stored user. */
    public UserVo register(String name) throws InterruptedException {
        Intent intent = new Intent(app, AutoRegisterActivity.class).putExtra("I_USERNAME", name);
        AutoRegisterActivity activity = Robolectric.buildActivity(AutoRegisterActivity.class, intent).setup().get();
        waitFor(activity::isFinishing);
        // Clears the intent the registration screen started, so later nextActivity calls only see
        // newer starts.
        shadowOf(app).clearNextStartedActivities();
        return AppPrefs.getInstance(app).getUser();
    }
}

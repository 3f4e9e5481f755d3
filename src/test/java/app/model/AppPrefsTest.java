/*
 * Robolectric tests of AppPrefs. They check that a saved user reads back with its channel kept
 * apart, that the host list is built-ins, then saved gateways, then the preferred one, and that
 * allowed apps survive a reload. They also check that location selection falls back to the first
 * entry. Each test starts from a freshly built singleton.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.util2.AppUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivenia.xspeed.model.UserVo;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {
    Context context;
    AppPrefs prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clearing the static instance makes getInstance build a new AppPrefs over this test's
        // context instead of reusing one left by an earlier test.
        AppPrefs.instance = null;
        prefs = AppPrefs.getInstance(context);
    }

    @Test
    public void savedUserReadsBack() throws Exception {
        // Every key is set so that each field's round trip is checked.
        prefs.saveUser(new UserVo(new JSONObject("{\"username\":\"u1\",\"token\":\"t1\",\"status\":1,"
                + "\"vipEndTimeStr\":\"2030-01-01\",\"expireTimeLocal\":99,\"unViewedTicketCount\":2,"
                + "\"wxChannel\":\"w\",\"trial\":true,\"trialTime\":600,\"channel\":\"c7\"}")));
        UserVo user = prefs.getUser();
        assertEquals("u1", user.username);
        assertEquals("t1", user.token);
        assertEquals(1, user.status);
        assertEquals("2030-01-01", user.vipEndTimeStr);
        assertEquals(99L, user.expireTimeLocal);
        assertEquals(2, user.unViewedTicketCount);
        assertEquals("w", user.wxChannel);
        assertTrue(user.trial);
        assertEquals(600L, user.trialTime);
        // the channel is kept apart from the user, under its own key
        assertNull(user.channel);
        assertEquals("c7", AppUtil.getChannel(context));
        assertEquals("u1", prefs.prefs.getString("KEY_USERNAME", null));

        // an empty channel keeps the stored one
        prefs.saveUser(new UserVo(new JSONObject("{\"username\":\"u2\",\"channel\":\"\"}")));
        assertEquals("u2", prefs.getUser().username);
        assertEquals("c7", AppUtil.getChannel(context));
    }

    @Test
    public void hostsAreBuiltInsThenSavedThenPreferred() {
        prefs.prefs.edit().putString("KEY_API_GATEWAY", "api2.example;;host3.example;api1.example")
                .putString("KEY_PREFER_GW", "127.0.0.1:8080").commit();
        List hosts = prefs.getHosts();
        // The built-ins are compared as a set because the test does not fix their order.
        assertEquals(new HashSet<>(Arrays.asList("host1.example", "host2.example", "host3.example",
                "host4.example", "host5.example", "host6.example")), new HashSet<>(hosts.subList(0, 6)));
        // Saved entries follow in stored order, with the empty entry and the one already among the
        // built-ins dropped; the preferred gateway comes last, for nine hosts in all.
        assertEquals(Arrays.asList("api2.example", "api1.example", "127.0.0.1:8080"), hosts.subList(6, 9));

        // A blank preferred value and no saved list leave only the six built-ins.
        prefs.prefs.edit().putString("KEY_PREFER_GW", " ").remove("KEY_API_GATEWAY").commit();
        assertEquals(6, prefs.getHosts().size());
    }

    @Test
    public void allowedAppsReadBack() {
        prefs.allowedApps.add("com.a");
        prefs.allowedApps.add("com.b");
        prefs.saveAllowApps();
        // A new AppPrefs reads from storage, which proves the save persisted rather than only the
        // in-memory set.
        assertEquals(new HashSet<>(Arrays.asList("com.a", "com.b")), new AppPrefs(context).allowedApps);

        prefs.allowedApps.clear();
        prefs.saveAllowApps();
        // An empty set saves and reloads as empty.
        assertTrue(new AppPrefs(context).allowedApps.isEmpty());
    }

    @Test
    public void selectLocationPrefersSavedElseFirst() throws Exception {
        List list = new ArrayList();
        list.add(new LocationVo(new JSONObject("{\"location\":\"us1\",\"name\":\"美国\"}")));
        list.add(new LocationVo(new JSONObject("{\"location\":\"jp1\",\"name\":\"日本\"}")));

        // With nothing saved, the first location is picked and stored as current.
        assertEquals("us1", prefs.selectLocation(list).location);
        assertEquals("us1", prefs.getCurrentLocation());

        prefs.saveCurrentLocation((LocationVo) list.get(1));
        assertEquals("jp1", prefs.selectLocation(list).location);
        // Saving a location also stores its display name, under its own key.
        assertEquals("日本", prefs.prefs.getString("KEY_CURRENT_LOCATION_NAME", null));

        // An empty list gives null and leaves the stored location unchanged.
        assertNull(prefs.selectLocation(new ArrayList()));
        assertEquals("jp1", prefs.getCurrentLocation());
    }
}

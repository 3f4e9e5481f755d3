package org.mivenia.xspeed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.AppInfo;
import app.model.AppPrefs;
import app.util2.DrawableCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivenia.xspeed.api.ApiRequest;
import org.mivenia.xspeed.model.UserVo;
import org.raptorgame.gameapp.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LocationSmartRouteTest {
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void locationListSpeedTestAndTapConnects() throws Exception {
        UserVo user = StubSession.signIn(server, "sky_location");
        // the main screen loads the locations and listens for the choice
        Robolectric.buildActivity(MainActivity.class).setup();
        final SharedPreferences prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication()).prefs;
        StubSession.waitFor(() -> prefs.getString("KEY_LOCATION_LIST", null) != null);

        final LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        assertEquals(6, activity.adapter.getCount());
        View first = activity.adapter.getView(0, null, activity.listView);
        assertEquals("香港01", ((TextView) first.findViewById(R.id.textName)).getText().toString());
        assertEquals(DrawableCache.getDrawable("hk"), ((ImageView) first.findViewById(R.id.imgFlag)).getDrawable());
        assertEquals(R.drawable.check_checked,
                shadowOf(((ImageView) first.findViewById(R.id.imgCheck)).getDrawable()).getCreatedFromResId());
        View second = activity.adapter.getView(1, null, activity.listView);
        assertEquals(R.drawable.check_normal,
                shadowOf(((ImageView) second.findViewById(R.id.imgCheck)).getDrawable()).getCreatedFromResId());

        // opening the screen asks for the speed-test data and measures each location's gateway
        assertEquals(user.token, server.lastParams(ApiRequest.PATH_GET_SPEED_TEST_DATA).get("token"));
        StubSession.waitFor(() -> server.lastParams(ApiRequest.PATH_SPEED_TEST) != null);
        CountDownLatch measured = new CountDownLatch(1);
        activity.speedHandler.post(measured::countDown);
        assertTrue(measured.await(60, TimeUnit.SECONDS));
        System.out.println("best " + activity.bestSpeed);
        assertTrue(activity.bestSpeed > 0);

        // tapping another location saves it, closes the screen and connects to it
        second.findViewById(R.id.itemWrap).performClick();
        assertEquals("jp01", prefs.getString("KEY_CURRENT_LOCATION", null));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        StubSession.waitFor(() -> startedLocation() != null);
        assertEquals("jp01", startedLocation());
    }

    static String startedLocation() {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (intent.hasExtra("KEY_LOCATION")) {
                return intent.getStringExtra("KEY_LOCATION");
            }
        }
        return null;
    }

    static void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static List<String> names(List items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            names.add(((AppInfo) item).name);
        }
        return names;
    }

    @Test
    public void smartRouteListsAppsStoresChecksAndAllowAll() throws Exception {
        StubSession.signIn(server, "sky_route");
        install("com.example.zeta", "zeta", 0);
        install("com.whatsapp", "WhatsApp", 0);
        install("com.example.alpha", "Alpha", 0);
        install("com.example.sys", "com.example.sys", ApplicationInfo.FLAG_SYSTEM);

        ActivityController<SmartRouteActivity> controller = Robolectric.buildActivity(SmartRouteActivity.class).setup();
        final SmartRouteActivity activity = controller.get();
        StubSession.waitFor(() -> !activity.progressDialog.isShowing());

        // the common tab holds the listed apps, the other all apps by label; system package names are left out
        System.out.println(names(activity.pagerAdapter.fragments[1].adapter.items));
        assertEquals(2, activity.tabLayout.getTabCount());
        assertEquals("常用应用", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals(List.of("WhatsApp"), names(activity.pagerAdapter.fragments[0].adapter.items));
        assertEquals(List.of("Alpha", "WhatsApp", "zeta", "游戏加速"), names(activity.pagerAdapter.fragments[1].adapter.items));

        // allow-all is on by default: the overlay covers the lists; turning it off stores the flag
        assertTrue(activity.checkAllApp.isChecked());
        assertEquals(View.VISIBLE, activity.overlayView.getVisibility());
        activity.checkAllApp.performClick();
        assertEquals(View.GONE, activity.overlayView.getVisibility());
        assertFalse(activity.paymentHelper.isAllowAll());
        activity.checkAllApp.performClick();
        assertEquals(View.VISIBLE, activity.overlayView.getVisibility());
        assertTrue(activity.paymentHelper.isAllowAll());

        // checking an app stores it; leaving the screen saves the allowed apps
        View row = activity.pagerAdapter.fragments[1].adapter.getView(0, null, null);
        ((CheckBox) row.findViewById(R.id.checkApp)).performClick();
        assertTrue(activity.paymentHelper.allowedApps.contains("com.example.alpha"));
        controller.pause();
        assertEquals("com.example.alpha", activity.paymentHelper.prefs.getString("KEY_ALLOW_APPS", null));
    }
}

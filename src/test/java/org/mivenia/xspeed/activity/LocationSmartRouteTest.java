/*
 * Tests the location list screen and the smart route app screen, using the register, prefs, server
 * and waitFor helpers inherited from ScreenTestBase. The location test seeds stored preferences
 * and opens LocationActivity. It then checks the row contents and the speed-test requests, taps a
 * row, and confirms the result and that the speed thread ends. The smart route test installs
 * packages through Robolectric's package manager and waits for the loading dialog to close. It
 * then checks the two tabs, the allow-all overlay and how checked apps are saved.
 */
package org.mivenia.xspeed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.AppInfo;
import app.model.LocationVo;
import app.util2.DrawableCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivenia.xspeed.api.ApiRequest;
import org.mivenia.xspeed.model.UserVo;
import org.raptorgame.gameapp.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocationSmartRouteTest extends ScreenTestBase {

    /**
     * Reads which drawable resource the row's check image was created from, so the checked and
     * unchecked states can be told apart by resource id.
     */
    static int checkOf(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.imgCheck)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void locationListSpeedTestAndTap() throws Exception {
        UserVo user = register("sky_location");
        // as the main screen stores them: two of the server's locations, the second one current
        prefs().edit().putString("KEY_LOCATION_LIST", "[{\"location\":\"hk01\",\"country\":\"hk\",\"name\":\"香港01\"},"
                + "{\"location\":\"jp01\",\"country\":\"jp\",\"name\":\"日本东京\"}]")
                .putString("KEY_CURRENT_LOCATION", "jp01").commit();
        // selectListener is static and stays set after this test. It collects every location the
        // screen reports.
        List<LocationVo> chosen = new ArrayList<>();
        LocationActivity.selectListener = chosen::add;

        ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class).setup();
        LocationActivity activity = controller.get();
        // Both stored locations appear in stored order, and only the stored current one, jp01, is
        // drawn as checked.
        assertEquals(2, activity.adapter.getCount());
        View first = activity.adapter.getView(0, null, activity.listView);
        assertEquals("香港01", ((TextView) first.findViewById(R.id.textName)).getText().toString());
        assertEquals(DrawableCache.getDrawable("hk"), ((ImageView) first.findViewById(R.id.imgFlag)).getDrawable());
        assertEquals(R.drawable.check_normal, checkOf(first));
        assertEquals(R.drawable.check_checked, checkOf(activity.adapter.getView(1, null, activity.listView)));

        // opening the screen asks for the speed-test data and downloads from each listed location's gateway
        assertEquals(user.token, server.lastParams(ApiRequest.PATH_GET_SPEED_TEST_DATA).get("token"));
        // lastParams holds the params of the latest request to a path, and the first request must
        // carry the registered user's token. The speed test itself runs on a background thread, so
        // the test polls until the server has seen it.
        waitFor(() -> server.lastParams(ApiRequest.PATH_SPEED_TEST) != null);
        CountDownLatch measured = new CountDownLatch(1);
        // A runnable posted to speedHandler runs only after everything queued on that handler
        // before it, so the latch opening means the measured speeds are in place. The wait is
        // capped at 60 s.
        activity.speedHandler.post(measured::countDown);
        assertTrue(measured.await(60, TimeUnit.SECONDS));
        assertTrue(activity.bestSpeed > 0);
        // Each location gets a positive measured speed, and bestSpeed is above zero too.
        assertTrue(activity.locations.get(0).speed > 0 && activity.locations.get(1).speed > 0);

        // tapping a location reports it, and the screen closes with RESULT_OK
        first.findViewById(R.id.itemWrap).performClick();
        // The listener receives the tapped row's location, hk01, not the current jp01.
        assertEquals("hk01", chosen.get(0).location);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // the closed screen's speed thread ends with it
        controller.destroy();
        // join waits up to 5 seconds, and the thread must have stopped by then once the activity
        // is destroyed.
        activity.speedThread.join(5000);
        assertFalse(activity.speedThread.isAlive());
    }

    /**
     * Registers a package with the shadow package manager. nonLocalizedLabel is the name the app
     * list shows, and flags can mark a package as a system one.
     */
    void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Takes a raw List because the adapter items are untyped here. Every element must be an
     * AppInfo, or the cast throws.
     */
    static List<String> names(List items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            names.add(((AppInfo) item).name);
        }
        return names;
    }

    @Test
    public void smartRouteListsAppsStoresChecksAndAllowAll() throws Exception {
        install("com.example.zeta", "zeta", 0);
        install("com.whatsapp", "WhatsApp", 0);
        install("com.example.alpha", "Alpha", 0);
        // This package is flagged as a system app and its label equals its package name. It is
        // expected in neither tab.
        install("com.example.sys", "com.example.sys", ApplicationInfo.FLAG_SYSTEM);

        ActivityController<SmartRouteActivity> controller = Robolectric.buildActivity(SmartRouteActivity.class).setup();
        SmartRouteActivity activity = controller.get();
        waitFor(() -> !activity.progressDialog.isShowing());

        // the first tab holds the listed apps, the second all apps by label; system package names are left out
        assertEquals("常用应用", activity.tabLayout.getTabAt(0).getText().toString());
        // Of the four installed packages, only WhatsApp is in the first tab.
        assertEquals(Arrays.asList("WhatsApp"), names(activity.pagerAdapter.fragments[0].adapter.items));
        // The second tab lists the installed labels in order plus a fourth entry this test did not
        // install. The system package is absent.
        assertEquals(Arrays.asList("Alpha", "WhatsApp", "zeta", "游戏加速"), names(activity.pagerAdapter.fragments[1].adapter.items));

        // allow-all is on by default: the overlay covers the lists; the check stores the flag
        assertTrue(activity.checkAllApp.isChecked());
        assertEquals(View.VISIBLE, activity.overlayView.getVisibility());
        activity.checkAllApp.performClick();
        assertEquals(View.GONE, activity.overlayView.getVisibility());
        assertFalse(activity.appPrefs.isAllowAll());
        activity.checkAllApp.performClick();
        assertEquals(View.VISIBLE, activity.overlayView.getVisibility());
        assertTrue(activity.appPrefs.isAllowAll());

        // checking an app stores it; leaving the screen saves the allowed apps
        View row = activity.pagerAdapter.fragments[1].adapter.getView(0, null, null);
        ((CheckBox) row.findViewById(R.id.checkApp)).performClick();
        // Row 0 of the all-apps tab is Alpha, so clicking its box adds com.example.alpha to the
        // in-memory set.
        assertTrue(activity.appPrefs.allowedApps.contains("com.example.alpha"));
        // The set is written to KEY_ALLOW_APPS on pause. With a single allowed app, the stored
        // string is just its package name.
        controller.pause();
        assertEquals("com.example.alpha", prefs().getString("KEY_ALLOW_APPS", null));
    }
}

/*
 * Tests MainActivity and several side screens against the server from ScreenTestBase, after
 * registering a user. launchMain sets up MainActivity and waits for both the config load and the
 * VPN state service, and every main-screen test relies on that state. Tests read views and stored
 * preferences, feed VPN states and activity results straight into the activity, and check the
 * intents it starts. The FAQ, About and TS setting screens are opened on their own to check the
 * loaded URL, the upgrade button and the stored toggle.
 */
package org.mivenia.xspeed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import app.model.AppPrefs;
import app.model.LocationVo;
import app.util2.AppUtil;
import app.util2.DrawableCache;
import app.util2.TsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivenia.xspeed.api.ApiRequest;
import org.mivenia.xspeed.api.ApiUtil;
import org.mivenia.xspeed.logic.CharonVpnService;
import org.mivenia.xspeed.logic.VpnStateService;
import org.mivenia.xspeed.model.UserVo;
import org.raptorgame.gameapp.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ScreenTestBase {

    /**
     * Both conditions are needed: loadingView hides when the config load ends, but vpnStateService
     * only becomes non-null later, and tests touch both.
     */
    private MainActivity launchMain() throws Exception {
        register("sky_main_android");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.loadingView.getVisibility() == View.GONE && main.vpnStateService != null);
        return main;
    }

    @Test
    public void showsTrialLocationAndDisconnectedStatus() throws Exception {
        MainActivity main = launchMain();
        assertEquals("试用中", main.vipText.getText().toString());
        assertEquals("香港01", main.locationText.getText().toString());
        assertSame(DrawableCache.getDrawable("hk"), main.flagImage.getDrawable());
        assertEquals("未连接", main.statusText.getText().toString());
        assertEquals("连接", main.connectVpn.getText().toString());
        // what the config load stored for the other screens
        AppPrefs prefs = AppPrefs.getInstance(app);
        // The config load stores the current location, the location list, the version, and raw
        // JSON for products and payment configs in preferences.
        assertEquals("hk01", prefs.getCurrentLocation());
        // The server's config answer holds six locations.
        assertEquals(6, prefs.getLocationList().size());
        assertEquals(1, prefs.getVersion().version);
        assertTrue(prefs().getString("KEY_PRODUCT_LIST", "").contains("\"id\":\"vip365\""));
        assertTrue(prefs().getString("KEY_PAYMENT_CONFIGS", "").contains("\"payMethod\":\"alipay\""));
    }

    @Test
    public void endedTrialShowsEndTimeAndNewerVersionOffersUpgradeAndMarksAbout() throws Exception {
        UserVo user = register("sky_older_android");
        // The server ends the user's paid time before the screen loads. A versionCode of 0 makes
        // the version from the config higher than the installed one, so the upgrade alert appears.
        server.expireUser(user.username);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.loadingView.getVisibility() == View.GONE);
        // The label must be followed by a yyyy-MM-dd HH:mm timestamp.
        assertTrue(main.vipText.getText().toString().matches("VIP到期：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(app.getString(R.string.upgrade_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The about row is found by its label's resource id in menuItems, and its dot image must
        // be visible.
        View about = main.drawerAdapter.getView(main.drawerAdapter.menuItems.indexOf(R.string.menu_about), null, main.menuList);
        assertEquals(View.VISIBLE, about.findViewById(R.id.imgDot).getVisibility());
    }

    @Test
    public void statusFollowsVpnStateAndConnectControlGoesThroughVpnDialog() throws Exception {
        MainActivity main = launchMain();
        main.connectVpn.performClick();
        // Tapping connect does not start the VPN itself. It opens VpnDialogActivity with an action
        // key naming where the request came from.
        assertEquals("NOTIFY_ACTION_CONNECT_BTN", nextActivity(VpnDialogActivity.class).getStringExtra("NOTIFY_ACTION_KEY"));

        // 3725000 ms is 1 h 2 min 5 s, so the button's elapsed-time text starts with 01:02:0 while
        // the seconds stay below 10.
        main.vpnStateService.setLastConnectionTime(System.currentTimeMillis() - 3725000L);
        main.vpnStateService.setState(VpnStateService.State.CONNECTED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已连接", main.statusText.getText().toString());
        assertTrue(main.connectVpn.getText().toString().startsWith("01:02:0"));
        assertEquals(main.statusOnColor, main.connectVpn.getCurrentTextColor());
        // smart route changed while connected: reconnect
        main.onActivityResult(108, Activity.RESULT_CANCELED, null);
        // Request code 108 leads to a reconnect even with RESULT_CANCELED, and this time it
        // carries the icon action key.
        assertEquals("NOTIFY_ACTION_CONNECT_ICON", nextActivity(VpnDialogActivity.class).getStringExtra("NOTIFY_ACTION_KEY"));

        // An error state replaces the connected text and resets the button label.
        main.vpnStateService.setError(VpnStateService.ErrorState.VIP_EXPIRED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("VIP已过期，请续费", main.statusText.getText().toString());
        assertEquals("连接", main.connectVpn.getText().toString());
    }

    @Test
    public void chosenLocationIsSavedAndConnected() throws Exception {
        MainActivity main = launchMain();
        // Clearing first ensures the next started service is the one the selection caused.
        shadowOf(app).clearStartedServices();
        LocationVo tokyo = (LocationVo) AppPrefs.getInstance(app).getLocationList().get(1);
        // Calls the static selectListener directly instead of opening LocationActivity and tapping
        // a row.
        LocationActivity.selectListener.onLocationSelected(tokyo);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("jp01", AppPrefs.getInstance(app).getCurrentLocation());
        assertEquals("日本东京", main.locationText.getText().toString());
        // The chosen location reaches CharonVpnService as the KEY_LOCATION extra.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CharonVpnService.class.getName(), service.getComponent().getClassName());
        assertEquals("jp01", service.getStringExtra("KEY_LOCATION"));
    }

    @Test
    public void recoveredAccountIsRegisteredAgain() throws Exception {
        MainActivity main = launchMain();
        // what VipRecoverActivity leaves before it returns RESULT_OK
        prefs().edit().remove("KEY_USERVO").putString("KEY_USERNAME", "sky_recovered_android").commit();
        // Request code 107 with RESULT_OK makes the main screen finish and pass the stored
        // username to AutoRegisterActivity.
        main.onActivityResult(107, Activity.RESULT_OK, null);
        assertEquals("sky_recovered_android", nextActivity(AutoRegisterActivity.class).getStringExtra("I_USERNAME"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        MainActivity main = launchMain();
        clickMenu(main, R.string.menu_support);
        nextActivity(TicketActivity.class);
        clickMenu(main, R.string.menu_faq);
        nextActivity(FaqActivity.class);
        clickMenu(main, R.string.menu_smart_route);
        nextActivity(SmartRouteActivity.class);
        clickMenu(main, R.string.menu_vip_log);
        nextActivity(VipLogActivity.class);
        clickMenu(main, R.string.menu_about);
        nextActivity(AboutActivity.class);

        clickMenu(main, R.string.menu_share);
        clickPositive();
        // Share opens a confirm dialog first. Only after its positive button does a chooser
        // wrapping the share intent start.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.share_content), share.getStringExtra(Intent.EXTRA_TEXT));

        clickMenu(main, R.string.menu_rate);
        clickPositive();
        // Rate also confirms first, then opens the store details URI for the app's package.
        assertEquals("market://details?id=org.raptorgame.gameapp", shadowOf(app).getNextStartedActivity().getDataString());
    }

    private void clickMenu(MainActivity main, int label) {
        // indexOf returns -1 if the label is not in menuItems, and getView would then be called
        // with -1.
        int position = main.drawerAdapter.menuItems.indexOf(label);
        View row = main.drawerAdapter.getView(position, null, main.menuList);
        // performItemClick hands the row to the list's item click listener as a tap would, with
        // the position also used as the id.
        main.menuList.performItemClick(row, position, position);
    }

    private void clickPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted, so the started activity is recorded before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void configLoadErrorShowsRetryAndTapReloads() throws Exception {
        // Saving the user with a token of "expired" makes the config call fail, so the retry text
        // appears and no locations are stored.
        UserVo user = register("sky_retry_android");
        String token = user.token;
        user.token = "expired";
        AppPrefs.getInstance(app).saveUser(user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.retryText.getVisibility() == View.VISIBLE);
        assertEquals("登录已失效，请重新登录，点击重试", main.retryText.getText().toString());
        assertTrue(AppPrefs.getInstance(app).getLocationList().isEmpty());

        // The original token is restored before retrying so the reload succeeds. The retry text
        // hides as soon as it is tapped, before loading ends.
        user.token = token;
        AppPrefs.getInstance(app).saveUser(user);
        main.retryText.performClick();
        assertEquals(View.GONE, main.retryText.getVisibility());
        waitFor(() -> main.loadingView.getVisibility() == View.GONE);
        assertEquals(View.GONE, main.retryText.getVisibility());
        assertEquals("香港01", main.locationText.getText().toString());
    }

    @Test
    public void huaweiBatteryAlertUntilSkipped() throws Exception {
        // The manufacturer is what makes MainActivity build the battery alert.
        ShadowBuild.setManufacturer("HUAWEI");
        MainActivity main = launchMain();
        AlertDialog alert = main.batteryAlertDialog;
        assertTrue(alert.isShowing());
        ((CheckBox) shadowOf(alert).getView()).setChecked(true);
        // The alert's custom view is a checkbox. Checking it dismisses the alert and stores the
        // skip flag, so a fresh MainActivity creates no alert.
        assertFalse(alert.isShowing());
        assertTrue(prefs().getBoolean("KEY_HUA_WEI_ALERT_SKIP", false));
        assertNull(Robolectric.buildActivity(MainActivity.class).setup().get().batteryAlertDialog);
    }

    @Test
    public void faqLoadsFaqPageOfFirstHost() throws Exception {
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        String url = shadowOf(faq.webView).getLastLoadedUrl();
        // The host must be one of six numbered hosts, and the query carries the alias and the
        // app's channel. The URL doubles as the assertion message.
        assertTrue(url, url.matches("http://host[1-6]\\.example/api/faq\\.html\\?alias=sky&channel=" + AppUtil.getChannel(app)));
        // Calling onPageFinished directly ends loading, after which the loadingDialog field is
        // cleared.
        shadowOf(faq.webView).getWebViewClient().onPageFinished(faq.webView, url);
        assertNull(faq.loadingDialog);
    }

    @Test
    public void aboutShowsVersionAndUpgradeOpensStoredUrl() throws Exception {
        // A stored version of 2 with a url is enough to show the upgrade button, and clicking it
        // opens that url.
        prefs().edit().putString("KEY_VERSION", "{\"version\":2,\"url\":\"http://127.0.0.1/app.apk\"}").commit();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("版本 1.0", about.versionText.getText().toString());
        assertEquals(View.VISIBLE, about.upgradeButton.getVisibility());
        about.upgradeButton.performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/app.apk", view.getDataString());
    }

    @Test
    public void tsSettingTogglesAndFetchesSettings() throws Exception {
        TsSettingActivity ts = Robolectric.buildActivity(TsSettingActivity.class).setup().get();
        assertEquals(app.getString(R.string.ts_status_disable), ts.statusText.getText().toString());
        // Turning the feature on finishes the screen and stores true. The manager then fetches
        // settings in the background until a notice is stored.
        ts.toggleButton.performClick();
        assertTrue(ts.isFinishing());
        assertTrue(prefs().getBoolean("KEY_TS_ENABLED", false));
        TsManager manager = ts.tsSettingManager;
        waitFor(() -> manager.store.notice != null);
        // A successful fetch records an update time under the manager's key.
        assertTrue(AppPrefs.getInstance(app).getTsUpdateTime(manager.key) > 0);

        TsSettingActivity again = Robolectric.buildActivity(TsSettingActivity.class).setup().get();
        assertEquals(app.getString(R.string.ts_status_enable), again.statusText.getText().toString());
        again.toggleButton.performClick();
        assertFalse(prefs().getBoolean("KEY_TS_ENABLED", true));

        // the server's answer when it has nothing newer keeps the stored notice
        ApiRequest since = new ApiRequest();
        // Rebuilds the settings request by hand with updateTime set to the stored time and passes
        // the synchronous answer to the manager's callback. Reloading the store must still find
        // the notice content.
        since.addGateway("127.0.0.1:" + server.port());
        since.setPath("/api/tsSetting.json");
        since.addParam("updateTime", "" + AppPrefs.getInstance(app).getTsUpdateTime(manager.key));
        manager.callback.onResult(ApiUtil.getHttpResultSync(since));
        manager.store.load(manager.key);
        assertNotNull(manager.store.notice.content);
    }
}

/*
 * Runs the main screen. onCreate wires the views and listeners, shows what the stored preferences
 * hold, binds VpnStateService and starts loading the server config. LocationListCallback stores
 * that config in appStore and redraws the menu, user and location. VpnStateService reports state
 * changes through stateListener, and onVpnStateChanged then redraws the connect control and the
 * status text. Buying, choosing locations and connecting happen in other activities, whose results
 * return through onActivityResult and trigger a redraw or a reconnect. The shared handler carries
 * timer ticks and deferred start tasks, and onDestroy clears it.
 */
package org.mivenia.xspeed.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;

import app.model.AppConfigVo;
import app.model.AppPrefs;
import app.model.LocationVo;
import app.model.VersionVo;
import app.ui.BatterySaveDialogListener;
import app.ui.CancelDialogListener;
import app.ui.ConfirmOpenUrlListener;
import app.ui.ConnectionTimerTask;
import app.ui.DismissDialogListener;
import app.ui.FakeVpnStartTask;
import app.ui.HuaweiAlertCheckListener;
import app.ui.LocationOpenListener;
import app.ui.LocationRefreshClickListener;
import app.ui.MainMenuItemClickListener;
import app.ui.MainProductClickListener;
import app.ui.MainSmartRouteClickListener;
import app.ui.MainVipRecoverClickListener;
import app.ui.MainVpnStateListener;
import app.ui.ProductOpenListener;
import androidx.appcompat.app.AppCompatActivity;
import app.ui.VpnLocationStartTask;
import app.ui.adapter.MenuAdapter;
import app.util.StringHelper;
import app.util2.AppUtil;
import app.util2.DrawableCache;

import org.raptorgame.gameapp.R;
import org.mivenia.xspeed.api.ApiCallback;
import org.mivenia.xspeed.api.ApiRequest;
import org.mivenia.xspeed.api.ApiResult;
import org.mivenia.xspeed.api.ApiUtil;
import org.mivenia.xspeed.logic.VpnStateService;
import org.mivenia.xspeed.model.UserVo;

/**
 * Main screen: the user's VIP state, the current location, the connect control with the VPN
 * status, and the drawer menu. Loads the app config from the server when it opens.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The AppPrefs singleton, which every load and show method reads and writes through.
     */
    public AppPrefs appStore;
    public Handler handler;
    /**
     * Null until the service binds, and null again after it disconnects.
     */
    public VpnStateService vpnStateService;
    public TextView connectVpn;
    /**
     * Start of the current connection as reported by the service, or 0 whenever the VPN is not
     * connected.
     */
    public long connectionStartTime;
    public int statusOnColor;
    /**
     * Recreated by each showMenu call, so dot flags must be set after showMenu or they are lost
     * with the old adapter.
     */
    public MenuAdapter drawerAdapter;
    /**
     * Holds the prompt built in showBatteryAlert, and stays null when that prompt was not shown.
     */
    public AlertDialog batteryAlertDialog;

    public DrawerLayout drawer;
    public ListView menuList;
    public TextView vipText;
    public TextView locationText;
    public ImageView flagImage;
    public TextView statusText;
    public View loadingView;
    public TextView retryText;

    /**
     * Created with the activity and registered with the service once it binds; onDestroy
     * unregisters it.
     */
    public MainVpnStateListener stateListener = new MainVpnStateListener(this);
    /**
     * Posted to handler while connected, and onVpnStateChanged removes it before each redraw so no
     * stale tick stays queued.
     */
    public ConnectionTimerTask timerTask = new ConnectionTimerTask(this);

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Casting to LocalBinder gives direct access to the service object.
            vpnStateService = ((VpnStateService.LocalBinder) service).getService();
            vpnStateService.registerListener(stateListener);
            // Draws the current state at once instead of waiting for the next change.
            onVpnStateChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the connection to the service is lost, and the screen keeps its last
            // drawn state.
            vpnStateService = null;
        }
    };

    /**
     * Answer of the config load: stores what the other screens read, then shows it. Any failure
     * shows the retry text, which reloads on a tap.
     */
    public static class LocationListCallback implements ApiCallback {
        public final MainActivity mainActivity;

        public LocationListCallback(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public void onResult(ApiResult result) {
            // The failure text embeds the server's message in retry_format.
            if (!result.isSuccess()) {
                showRetry(String.format(mainActivity.getString(R.string.retry_format), result.getErrorMsg()));
                return;
            }
            AppConfigVo config = (AppConfigVo) result.getData();
            // The loading view is hidden here only on success; on failure showRetry hides it.
            mainActivity.loadingView.setVisibility(View.GONE);

            Gson gson = new Gson();
            // Each list is saved as Gson JSON under its own key, and all of them are written in
            // one commit.
            SharedPreferences.Editor editor = mainActivity.appStore.prefs.edit();
            editor.putString("KEY_LOCATION_LIST", gson.toJson(config.locations));
            editor.putString("KEY_PRODUCT_LIST", gson.toJson(config.products));
            editor.putString("KEY_PAYMENT_CONFIGS", gson.toJson(config.paymentConfigs));
            // The version and the preferred gateway are written only when present, so an absent
            // value keeps the one stored before.
            if (config.version != null) {
                editor.putString("KEY_VERSION", gson.toJson(config.version));
            }
            editor.putBoolean("KEY_SHOW_PURCHASE", config.showPurchase);
            if (config.preferGw != null) {
                editor.putString("KEY_PREFER_GW", config.preferGw);
            }
            editor.commit();
            // saveUser runs after the commit, and per AppUtil.getChannel it also keeps the user's
            // channel.
            mainActivity.appStore.saveUser(config.user);

            // The menu is drawn first because showUser and the version check below set dots on the
            // adapter that showMenu creates.
            mainActivity.showMenu();
            mainActivity.showUser();
            mainActivity.showLocation();

            // A newer version on the server offers the upgrade and marks the About row.
            VersionVo version = config.version;
            // Compares integer version codes: a server value of 12 against an installed 11 offers
            // the upgrade, while 11 or less does not.
            if (version != null && version.version > AppUtil.getVersionCode(mainActivity)) {
                mainActivity.drawerAdapter.showAboutDot = true;
                mainActivity.drawerAdapter.notifyDataSetChanged();
                new AlertDialog.Builder(mainActivity)
                        .setTitle(R.string.upgrade_title)
                        .setMessage(version.desc)
                        .setPositiveButton(R.string.upgrade, new ConfirmOpenUrlListener(mainActivity, version))
                        .setNegativeButton(R.string.cancel, new DismissDialogListener(mainActivity))
                        .show();
            }
            if (config.fakeMode) {
                // Posted rather than run inline, so the start happens after this callback has
                // returned.
                mainActivity.handler.post(new FakeVpnStartTask(mainActivity));
            }
        }

        @Override
        public void onNetworkError() {
            showRetry(mainActivity.getString(R.string.network_error_retry));
        }

        public final void showRetry(String text) {
            // The retry text reloads through LocationRefreshClickListener, which receives this
            // callback.
            mainActivity.loadingView.setVisibility(View.GONE);
            mainActivity.retryText.setText(text);
            mainActivity.retryText.setVisibility(View.VISIBLE);
            mainActivity.retryText.setOnClickListener(new LocationRefreshClickListener(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Home-as-up shows the icon that onOptionsItemSelected uses to open the drawer.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        appStore = AppPrefs.getInstance(this);
        // This Handler uses the main thread's looper, because onCreate runs on that thread.
        handler = new Handler();
        statusOnColor = getResources().getColor(R.color.status_on);

        drawer = findViewById(R.id.drawer);
        menuList = findViewById(R.id.listMenu);
        menuList.setOnItemClickListener(new MainMenuItemClickListener(this));
        vipText = findViewById(R.id.textVip);
        vipText.setOnClickListener(new ProductOpenListener(this));
        locationText = findViewById(R.id.textLocation);
        flagImage = findViewById(R.id.imgFlag);
        findViewById(R.id.locationWrap).setOnClickListener(new LocationOpenListener(this));
        statusText = findViewById(R.id.textStatus);
        loadingView = findViewById(R.id.loading);
        retryText = findViewById(R.id.textRetry);
        findViewById(R.id.btnBuy).setOnClickListener(new MainProductClickListener(this));
        findViewById(R.id.btnVipRecover).setOnClickListener(new MainVipRecoverClickListener(this));
        findViewById(R.id.btnSmartRoute).setOnClickListener(new MainSmartRouteClickListener(this));
        connectVpn = findViewById(R.id.connectVpn);
        connectVpn.setText(R.string.main_connect);
        connectVpn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same control connects and, while connected, disconnects.
                connect("NOTIFY_ACTION_CONNECT_BTN");
            }
        });

        // The location screen reports the chosen location here: it is saved and connected.
        LocationActivity.selectListener = new LocationActivity.SelectListener() {
            @Override
            public void onLocationSelected(LocationVo location) {
                // This listener is stored in a static field, so it keeps referring to this
                // activity until it is replaced.
                appStore.saveCurrentLocation(location);
                showLocation();
                // Posted so the connection starts after the selection callback has finished.
                handler.post(new VpnLocationStartTask(MainActivity.this, location.location));
            }
        };

        // Draws from stored data first, so the screen is filled before the server answers.
        showMenu();
        showUser();
        showLocation();
        // BIND_AUTO_CREATE starts the service if needed, and its state arrives in
        // onServiceConnected.
        bindService(new Intent(this, VpnStateService.class), serviceConnection, BIND_AUTO_CREATE);
        showBatteryAlert();
        // Passing true shows the loading view for the first load.
        loadLocations(true);
    }

    @Override
    public void onDestroy() {
        // Clears timer ticks and posted start tasks so none of them runs after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        if (vpnStateService != null) {
            vpnStateService.unregisterListener(stateListener);
        }
        // Unbinding pairs with the bindService call in onCreate.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * Sends the config request. showLoading puts the screen back into its loading state first.
     */
    public final void loadLocations(boolean showLoading) {
        if (showLoading) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Each new attempt hides the previous retry text.
        retryText.setVisibility(View.GONE);

        // username and token are read without a null check, so a stored user must exist before
        // this is called.
        UserVo user = appStore.getUser();
        ApiRequest request = new ApiRequest();
        StringHelper.applyGatewayAndPath(appStore, request, "/api/locations.json");
        request.addParam("username", user.username);
        request.addParam("token", user.token);
        request.addParam("platform", "android");
        request.addParam("channel", AppUtil.getChannel(this));
        request.addParam("alias", "sky");
        request.addParam("version", String.valueOf(AppUtil.getVersionCode(this)));
        // The answer comes back to a new LocationListCallback bound to this activity.
        ApiUtil.sendRequest(request, new LocationListCallback(this));
    }

    /**
     * The drawer: the adapter's own items, with tickets, FAQ and smart route in front.
     */
    public final void showMenu() {
        drawerAdapter = new MenuAdapter(this);
        // Each add at index 0 goes in front of the one before it, so after the three calls the
        // order is support, FAQ, smart route, then the adapter's own items.
        drawerAdapter.menuItems.add(0, R.string.menu_smart_route);
        drawerAdapter.menuItems.add(0, R.string.menu_faq);
        drawerAdapter.menuItems.add(0, R.string.menu_support);
        menuList.setAdapter(drawerAdapter);
    }

    public final void showUser() {
        UserVo user = appStore.getUser();
        // Nothing is drawn until a user is stored.
        if (user == null) {
            return;
        }
        if (user.trial) {
            vipText.setText(R.string.vip_trial);
        } else {
            // vipEndTimeStr fills the placeholder in vip_end_format.
            vipText.setText(String.format(getString(R.string.vip_end_format), user.vipEndTimeStr));
        }
        // An unread ticket count above 0 shows the support dot, and 0 hides it.
        drawerAdapter.showSupportDot = user.unViewedTicketCount > 0;
        drawerAdapter.notifyDataSetChanged();
    }

    public final void showLocation() {
        // selectLocation picks a location from the stored list; null leaves the prompt text with
        // the default flag.
        LocationVo location = appStore.selectLocation(appStore.getLocationList());
        if (location == null) {
            locationText.setText(R.string.select_location);
            flagImage.setImageDrawable(DrawableCache.getDrawable("default"));
        } else {
            locationText.setText(location.name);
            flagImage.setImageDrawable(DrawableCache.getDrawable(location.country));
        }
    }

    /**
     * Shows the state and error VpnStateService holds; while connected the timer task draws the
     * connected time into connectVpn.
     */
    public final void onVpnStateChanged() {
        // Every redraw starts from the disconnected look: the timer is stopped, the start time is
        // 0 and the color is status_off.
        handler.removeCallbacks(timerTask);
        connectionStartTime = 0;
        connectVpn.setTextColor(getResources().getColor(R.color.status_off));
        switch (vpnStateService.getState()) {
            case CONNECTED:
                connectVpn.setText(R.string.status_connected);
                statusText.setText(R.string.status_connected);
                // The timer counts from the service's last connection time, not from this redraw.
                connectionStartTime = vpnStateService.getLastConnectionTime();
                handler.post(timerTask);
                break;
            case CONNECTING:
                connectVpn.setText(R.string.status_connecting);
                statusText.setText(R.string.status_connecting);
                break;
            case DISCONNECTING:
                connectVpn.setText(R.string.status_disconnecting);
                statusText.setText(R.string.status_disconnecting);
                break;
            // Any other state, disconnected included, offers to connect.
            default:
                connectVpn.setText(R.string.main_connect);
                statusText.setText(R.string.status_disabled);
                break;
        }
        // This runs after the state switch, so an error message replaces the state text in
        // statusText while connectVpn keeps the state label.
        switch (vpnStateService.getErrorState()) {
            case AUTH_FAILED:
                statusText.setText(R.string.error_auth_failed);
                break;
            case PEER_AUTH_FAILED:
                statusText.setText(R.string.error_peer_auth_failed);
                break;
            case LOOKUP_FAILED:
                statusText.setText(R.string.error_lookup_failed);
                break;
            case UNREACHABLE:
                statusText.setText(R.string.error_unreachable);
                break;
            case GENERIC_ERROR:
                statusText.setText(R.string.error_generic);
                break;
            case CERTIFICATE_UNAVAILABLE:
                statusText.setText(R.string.error_certificate_unavailable);
                break;
            case VIP_EXPIRED:
                statusText.setText(R.string.error_vip_expired);
                break;
            case ACQUIRE_FAIL:
                statusText.setText(R.string.error_acquire_fail);
                break;
            // When there is no error, the state text set above stays.
            default:
                break;
        }
    }

    /**
     * Connects through VpnDialogActivity, which asks for the VPN permission first; action is
     * NOTIFY_ACTION_CONNECT_BTN (connect or disconnect) or NOTIFY_ACTION_CONNECT_ICON (reconnect).
     */
    public final void connect(String action) {
        // Every connect request goes through VpnDialogActivity, and the action extra tells it
        // which control asked.
        Intent intent = new Intent(this, VpnDialogActivity.class);
        intent.putExtra("NOTIFY_ACTION_KEY", action);
        startActivity(intent);
    }

    /**
     * Huawei devices stop background apps to save battery: offer the setting unless skipped.
     */
    public final void showBatteryAlert() {
        // Returns at once for any other manufacturer, or when KEY_HUA_WEI_ALERT_SKIP is true.
        if (!"huawei".equalsIgnoreCase(Build.MANUFACTURER) || appStore.prefs.getBoolean("KEY_HUA_WEI_ALERT_SKIP", false)) {
            return;
        }
        CheckBox skipCheck = new CheckBox(this);
        skipCheck.setText(R.string.no_more_alert);
        skipCheck.setOnCheckedChangeListener(new HuaweiAlertCheckListener(this));
        // The battery-optimization settings screen is handed to the positive button's listener,
        // which opens it.
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        batteryAlertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.battery_save_title)
                .setMessage(R.string.battery_save_msg)
                .setView(skipCheck)
                .setPositiveButton(R.string.battery_save_set, new BatterySaveDialogListener(this, intent))
                .setNegativeButton(R.string.cancel, new CancelDialogListener(this))
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the codes listed here react, and any other request code does nothing.
        switch (requestCode) {
            case 104:
            case 106:
                // tickets read (unread count) or VIP bought: the stored user changed
                showUser();
                break;
            case 107:
                // VIP recovered: the stored user is gone, register the recovered account
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, AutoRegisterActivity.class);
                    intent.putExtra("I_USERNAME", appStore.prefs.getString("KEY_USERNAME", null));
                    startActivity(intent);
                    // This screen finishes so that the registration flow replaces it.
                    finish();
                }
                break;
            case 108:
                // allowed apps changed: a running tunnel takes them on reconnect
                if (vpnStateService != null && vpnStateService.getState() == VpnStateService.State.CONNECTED) {
                    // Reconnects with the icon action rather than the button action, because the
                    // button action would disconnect a connected tunnel.
                    connect("NOTIFY_ACTION_CONNECT_ICON");
                }
                break;
            case 109:
                // A location chosen elsewhere is redrawn from the stored data.
                showLocation();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home icon opens the drawer from the start edge instead of navigating up.
            drawer.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

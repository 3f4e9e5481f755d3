/*
 * Drives CharonVpnService end to end under Robolectric, from the main screen or by direct starts,
 * through permission, gateway acquisition, tunnel setup, fallback to other gateways and relays,
 * error reporting and disconnection. The test plays the system's VPN manager through a dynamic
 * proxy that records every VpnConfig in tunnels and returns either a usable descriptor or null.
 * Started-service intents are not run automatically: startServices delivers them to a single
 * service instance, and await advances the main looper's clock so timers and the delayed
 * connection report can fire. State changes heard through VpnStateService are gathered in heard so
 * that the order of transitions can be checked.
 */
package org.mivenia.xspeed.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.IVpnManager;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;

import app.model.AppPrefs;
import app.ui.FakeVpnStartTask;
import app.util2.AppUtil;

import com.android.internal.net.VpnConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivenia.xspeed.activity.MainActivity;
import org.mivenia.xspeed.activity.ScreenTestBase;
import org.mivenia.xspeed.activity.VpnDialogActivity;
import org.mivenia.xspeed.logic.VpnStateService.ErrorState;
import org.mivenia.xspeed.logic.VpnStateService.State;
import org.mivenia.xspeed.model.GatewayVo;
import org.mivenia.xspeed.model.UserVo;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Connecting and disconnecting through the real service, its native engine stand-in and the stub
 * server. The test stands in for the system's VPN manager: it hands out a descriptor for each
 * tunnel the app establishes and keeps the configuration it was given.
 */
@RunWith(RobolectricTestRunner.class)
public class CharonVpnServiceTest extends ScreenTestBase {
    /**
     * Every configuration passed to establishVpn, in order. It is never cleared within a test, so
     * indices count attempts across reconnects.
     */
    private final List<VpnConfig> tunnels = new ArrayList<>();
    /**
     * States recorded by the listener that launchMain registers, one entry per notification.
     */
    private final List<State> heard = new ArrayList<>();
    /**
     * Stays null until startServices first meets a CharonVpnService intent. connectTo resets it so
     * that a fresh service is created.
     */
    private ServiceController<CharonVpnService> vpnController;
    private CharonVpnService vpn;
    private MainActivity main;

    @Before
    public void systemVpn() {
        // A null prepare result means the VPN permission already counts as granted, so connects
        // skip the system dialog unless a test says otherwise.
        ShadowVpnService.setPrepareResult(null);
        systemEstablishes(true);
    }

    @After
    public void stopVpn() {
        if (vpnController != null) {
            // Destroys the service that startServices created, so its connection does not outlive
            // the test. connectTo calls this as well.
            vpnController.destroy();
        }
    }

    @Test
    public void connectsAfterPermissionThenDisconnects() throws Exception {
        // A non-null prepare result makes the permission check hand back an intent, so the dialog
        // has to ask the user.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.action.CONFIRM"));
        launchMain("sky_vpn_android");
        main.connectVpn.performClick();
        VpnDialogActivity dialog = Robolectric.buildActivity(VpnDialogActivity.class, nextActivity(VpnDialogActivity.class)).setup().get();
        // the system asks for the VPN permission; the user grants it
        ShadowActivity.IntentForResult ask = shadowOf(dialog).getNextStartedActivityForResult();
        // The dialog must ask for the permission with request code 103.
        assertEquals(103, ask.requestCode);
        // Cleared before the result arrives so that the permission counts as granted from this
        // point.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(dialog).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertTrue(dialog.isFinishing());
        // The dialog only queued the service start, so it has to be delivered here.
        startServices();

        await(() -> main.vpnStateService.getState() == State.CONNECTED);
        // Exactly two transitions are expected, with no error or disabled state in between.
        assertEquals(Arrays.asList(State.CONNECTING, State.CONNECTED), heard);
        assertEquals("已连接", main.statusText.getText().toString());
        // A trial user gets a toast with the remaining minutes, for example "…剩余时间：45分钟".
        assertTrue(ShadowToast.getTextOfLatestToast().matches("您正在试用，剩余时间：\\d+分钟"));
        assertEquals(1, tunnels.size());
        // 1280 is the MTU for a direct gateway. The relay test expects 800 instead.
        assertEquals(1280, tunnels.get(0).mtu);
        // the timer draws the connected time
        await(() -> main.connectVpn.getText().toString().matches("00:00:0\\d"));
        // The report with state "0" marks a successful connect and names the gateway it used.
        Map<String, String> report = awaitReport("0");
        assertEquals("127.0.0.1", report.get("gateway"));

        heard.clear();
        // A second tap on the same control toggles the service toward disconnecting.
        tapConnect();
        assertTrue(ShadowToast.showedToast("正在断开连接…"));
        await(() -> main.vpnStateService.getState() == State.DISABLED);
        assertEquals(Arrays.asList(State.DISCONNECTING, State.DISABLED), heard);
        assertEquals("未连接", main.statusText.getText().toString());
    }

    @Test
    public void connectNeedsLocationAndUser() throws Exception {
        // no location chosen: the dialog says so and starts nothing
        Intent intent = new Intent(app, VpnDialogActivity.class).putExtra("NOTIFY_ACTION_KEY", "NOTIFY_ACTION_CONNECT_BTN");
        // With no location chosen, the dialog finishes straight away.
        assertTrue(Robolectric.buildActivity(VpnDialogActivity.class, intent).setup().get().isFinishing());
        assertTrue(ShadowToast.showedToast("请先选择线路"));
        assertNull(shadowOf(app).getNextStartedService());

        // no user: the service asks for a login and acquires nothing
        startVpnService(new Intent(app, CharonVpnService.class).putExtra("KEY_LOCATION", "hk01")
                .putExtra("KEY_CONNECT_OR_DISCONNECT", true));
        assertTrue(ShadowToast.showedToast("请先登录"));
        // Moves the clock on by 5 s so that any delayed connect step would have run before the
        // state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(State.DISABLED, vpn.mService.getState());
        // No acquire request reached the server, which shows the missing user stopped the service
        // before any network call.
        assertNull(server.lastParams("/api/v2/acquire.json"));
    }

    @Test
    public void vipExpiredIsShownAndReported() throws Exception {
        UserVo user = launchMain("sky_expired_android");
        // The server marks this user as expired, so the acquire reply carries the VIP-expired
        // status.
        server.expireUser(user.username);
        tapConnect();

        await(() -> main.vpnStateService.getErrorState() == ErrorState.VIP_EXPIRED);
        assertEquals(State.DISABLED, main.vpnStateService.getState());
        assertEquals("VIP已过期，请续费", main.statusText.getText().toString());
        assertTrue(ShadowToast.showedToast("会员已过期，请续费"));
        // Acquisition failed, so establishVpn was never called.
        assertTrue(tunnels.isEmpty());
        // The failure report carries errorState 99 for an expired membership.
        assertEquals("99", awaitReport("1").get("errorState"));
    }

    @Test
    public void noGatewaysAsksForAnotherLocation() throws Exception {
        // a provider's node list for a location that has no gateways left
        List<String> reports = new ArrayList<>();
        // Port 0 on the loopback address gets a free port from the system. The real port is read
        // back to set the preferred gateway.
        HttpServer node = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        node.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Keeps only the connection reports, whose form bodies hold state and errorState.
            if (exchange.getRequestURI().getPath().equals("/api/setConnectStat.json")) {
                // The handler runs on the server's own thread while the test polls, so access to
                // the list is synchronized.
                synchronized (reports) {
                    reports.add(form);
                }
            }
            // Every path gets the same successful reply, with a user but empty gateways and
            // relayGateways lists.
            byte[] answer = "{\"status\":0,\"data\":{\"user\":{\"username\":\"u\",\"token\":\"t\"},\"gateways\":[],\"relayGateways\":[]}}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        node.start();
        try {
            AppPrefs prefs = AppPrefs.getInstance(app);
            // Pointing KEY_PREFER_GW at this server is what makes the service's requests,
            // including its report, arrive here.
            prefs.prefs.edit().putString("KEY_PREFER_GW", "127.0.0.1:" + node.getAddress().getPort()).commit();
            prefs.saveUser(new UserVo(new JSONObject("{\"username\":\"u\",\"token\":\"t\"}")));
            startVpnService(new Intent(app, CharonVpnService.class).putExtra("KEY_LOCATION", "hk01")
                    .putExtra("KEY_CONNECT_OR_DISCONNECT", true));

            await(() -> vpn.mService.getErrorState() == ErrorState.ACQUIRE_FAIL);
            assertTrue(ShadowToast.showedToast("当前线路不可用，请换一条线路"));
            assertEquals(State.DISABLED, vpn.mService.getState());
            await(() -> {
                synchronized (reports) {
                    return !reports.isEmpty();
                }
            });
            // The report is form-encoded, so the test looks for the key=value pairs and does not
            // parse them.
            assertTrue(reports.get(0).contains("state=1"));
            assertTrue(reports.get(0).contains("errorState=100"));
        } finally {
            node.stop(0);
        }
    }

    @Test
    public void serverCheckActionStartsTheServiceThatAnswersIt() throws Exception {
        // KEY_START_ONLY creates the service without asking it to connect.
        startVpnService(new Intent(app, CharonVpnService.class).putExtra("KEY_START_ONLY", true));
        // Cleared so that the next started service can only be the one that isSsCheck starts.
        shadowOf(app).clearStartedServices();
        // No installed component answers the action, so the check fails.
        assertFalse(vpn.isSsCheck("org.example.action.CHECK"));

        // an app that answers the action is installed: its service is started by name
        ComponentName checker = new ComponentName("org.example.checker", "org.example.checker.CheckService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(checker);
        shadowOf(app.getPackageManager()).addIntentFilterForService(checker, new IntentFilter("org.example.action.CHECK"));
        assertTrue(vpn.isSsCheck("org.example.action.CHECK"));
        // The service is started by its explicit component, resolved from the intent filter
        // registered above.
        assertEquals(checker, shadowOf(app).getNextStartedService().getComponent());
    }

    @Test
    public void failingGatewayFallsBackToNextThenRelayThenError() throws Exception {
        register("sky_fallback_android");
        // closedPort gives a port that nothing listens on, so connecting there fails, while
        // server.port() answers.
        GatewayVo down = gateway(closedPort());
        GatewayVo up = gateway(server.port());

        // the first gateway does not answer: the next one is connected
        connectTo(Arrays.asList(down, up), new ArrayList<>());
        await(() -> vpn.mService.getState() == State.CONNECTED);
        assertEquals(1280, tunnels.get(0).mtu);
        // The error log shows the second gateway's port, which proves the first was skipped.
        assertTrue(AppUtil.readErrorLog(app).contains("CHILD_SA established with 127.0.0.1:" + server.port()));

        // no gateway answers: the relay is connected, with its smaller MTU
        connectTo(Arrays.asList(down, down), Arrays.asList(up));
        await(() -> vpn.mService.getState() == State.CONNECTED);
        // tunnels.get(1) is the second tunnel of the test, because the list keeps the first
        // connect's entry.
        assertEquals(800, tunnels.get(1).mtu);

        // the relay does not answer either: the engine's error is shown and reported
        connectTo(Arrays.asList(down), Arrays.asList(down));
        await(() -> vpn.mService.getErrorState() == ErrorState.UNREACHABLE);
        assertEquals(State.DISABLED, vpn.mService.getState());
        // Still two tunnels: the failed third connect never reached establishVpn.
        assertEquals(2, tunnels.size());
        // The engine's unreachable error is reported as errorState 4.
        assertEquals("4", awaitReport("1").get("errorState"));
    }

    @Test
    public void tunnelThatCannotBeBuiltIsReportedAsTunError() throws Exception {
        // establishVpn now returns null, so every attempt to build the tunnel fails after its
        // configuration has been recorded.
        systemEstablishes(false);
        launchMain("sky_tun_android");
        tapConnect();

        await(() -> main.vpnStateService.getErrorState() == ErrorState.GENERIC_ERROR);
        assertEquals("连接出错", main.statusText.getText().toString());
        assertTrue(AppUtil.readErrorLog(app).contains("failed to build TUN device"));
        // both gateways and the relay were tried
        assertEquals(3, tunnels.size());
        // The failure report carries errorState 97.
        assertEquals("97", awaitReport("1").get("errorState"));
    }

    @Test
    public void smartRouteChangeReconnectsWithAllowedApps() throws Exception {
        launchMain("sky_route_android");
        tapConnect();
        await(() -> main.vpnStateService.getState() == State.CONNECTED);
        // With no allow list, the first tunnel sets no allowed apps and excludes the torrent
        // client.
        assertNull(tunnels.get(0).allowedApplications);
        assertTrue(tunnels.get(0).disallowedApplications.contains("com.utorrent.client"));

        // the smart route screen stored its choice; the main screen reconnects
        AppPrefs prefs = AppPrefs.getInstance(app);
        prefs.allowedApps.add("com.example.game");
        prefs.allowedApps.add("com.utorrent.client");
        prefs.saveAllowApps();
        prefs.prefs.edit().putBoolean("KEY_ALLOW_ALL", false).commit();
        heard.clear();
        // Request code 108 with RESULT_OK is how the main screen learns the route choice changed,
        // which opens the dialog to reconnect.
        main.onActivityResult(108, Activity.RESULT_OK, null);
        Robolectric.buildActivity(VpnDialogActivity.class, nextActivity(VpnDialogActivity.class)).setup();
        assertTrue(ShadowToast.showedToast("正在重新连接…"));
        startServices();

        await(() -> tunnels.size() == 2 && main.vpnStateService.getState() == State.CONNECTED);
        assertEquals(Arrays.asList(State.DISCONNECTING, State.DISABLED, State.CONNECTING, State.CONNECTED), heard);
        assertTrue(vpn.isUsingSmartRoute());
        assertTrue(tunnels.get(1).allowedApplications.contains("com.example.game"));
        // Even though it was chosen, the torrent client is left out of the allowed apps.
        assertFalse(tunnels.get(1).allowedApplications.contains("com.utorrent.client"));
    }

    @Test
    public void fakeModeShowsConnectedWithoutTunnel() throws Exception {
        launchMain("sky_fake_android");
        startVpnService(new Intent(app, CharonVpnService.class).putExtra("KEY_START_ONLY", true));
        // Runs the fake start directly on the main screen, and the state still reaches CONNECTED.
        new FakeVpnStartTask(main).run();
        startServices();

        await(() -> main.vpnStateService.getState() == State.CONNECTED);
        assertTrue(tunnels.isEmpty());
        // The report succeeds with an empty gateway, since no tunnel or gateway was used.
        assertEquals("", awaitReport("0").get("gateway"));
    }

    private UserVo launchMain(String name) throws Exception {
        UserVo user = register(name);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until loading is done and the state service is bound, because the listener below
        // needs vpnStateService.
        waitFor(() -> main.loadingView.getVisibility() == View.GONE && main.vpnStateService != null);
        // Each notification records the state as it is at that moment, so a fast pair of changes
        // may record the same state twice.
        main.vpnStateService.registerListener(() -> heard.add(main.vpnStateService.getState()));
        return user;
    }

    /* the main screen's connect control: VpnDialogActivity with its action, then what it starts */
    private void tapConnect() {
        main.connectVpn.performClick();
        Robolectric.buildActivity(VpnDialogActivity.class, nextActivity(VpnDialogActivity.class)).setup();
        startServices();
    }

    /* delivers started services as Android does: CharonVpnService is created once, every start reaches it */
    private void startServices() {
        // Drains the queue of started services. Intents for any other service are read and
        // dropped.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (CharonVpnService.class.getName().equals(intent.getComponent().getClassName())) {
                if (vpnController == null) {
                    // The first intent builds and creates the service. Later intents reuse this
                    // instance, as a running service would.
                    vpnController = Robolectric.buildService(CharonVpnService.class, intent).create();
                    vpn = vpnController.get();
                }
                // Every start is delivered with flags 0 and startId 1.
                vpn.onStartCommand(intent, 0, 1);
            }
        }
    }

    private void startVpnService(Intent intent) throws Exception {
        // Clears leftover intents so that only this start is delivered.
        shadowOf(app).clearStartedServices();
        app.startService(intent);
        startServices();
        // mService is the state service the service binds to. The tests read the state through it.
        waitFor(() -> vpn.mService != null);
    }

    /* a fresh service given the gateways as acquireVpnAndConnect hands them on */
    private void connectTo(List<GatewayVo> gateways, List<GatewayVo> relays) throws Exception {
        stopVpn();
        // Nulling the controller after destroy forces startServices to build a new service
        // instance.
        vpnController = null;
        startVpnService(new Intent(app, CharonVpnService.class).putExtra("KEY_START_ONLY", true));
        // The lists are mutable copies, because Arrays.asList gives a fixed-size list.
        vpn.gatewayToConnectList = new ArrayList<>(gateways);
        vpn.relayGatewayVos = new ArrayList<>(relays);
        // This calls the connect step directly with the first gateway the service picks, which
        // skips the acquire request.
        vpn.prepareProfileAndConnect(vpn.obtainOneGatewayToConnect());
    }

    private static GatewayVo gateway(int ikePort) throws Exception {
        return new GatewayVo(new JSONObject().put("address", "127.0.0.1").put("ikePort", ikePort));
    }

    private static int closedPort() throws Exception {
        // Binding port 0 takes a free port. Closing the socket at the end of the try block leaves
        // nothing listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /* the connection report with that state, sent 4 s after the outcome */
    private Map<String, String> awaitReport(String state) throws Exception {
        // Matches only a report whose state equals the one expected, so an earlier report with
        // another state does not satisfy the wait.
        await(() -> server.lastParams("/api/setConnectStat.json") != null
                && state.equals(server.lastParams("/api/setConnectStat.json").get("state")));
        return server.lastParams("/api/setConnectStat.json");
    }

    /* runs the main looper, its clock moving on, until done holds */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 10 ms so background threads can progress and moves the looper clock on
        // by 50 ms. With 3000 rounds that allows about 30 s of real time and 150 s of looper time.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Fails the test if the condition never held within the rounds.
        assertTrue(done.getAsBoolean());
    }

    /* the system's VPN manager: keeps each configuration and hands out a tunnel descriptor, or none */
    private void systemEstablishes(boolean tunnel) {
        // The proxy implements IVpnManager, and every method except establishVpn returns null.
        IVpnManager manager = (IVpnManager) Proxy.newProxyInstance(IVpnManager.class.getClassLoader(),
                new Class<?>[] {IVpnManager.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("establishVpn")) {
                        return null;
                    }
                    // The configuration is recorded whether or not a descriptor is returned, so
                    // failed builds are counted too.
                    tunnels.add((VpnConfig) args[0]);
                    return tunnel ? descriptor() : null;
                });
        // Registering under "vpn_management" replaces any earlier proxy, so a later call changes
        // what establishVpn returns.
        ShadowServiceManager.addBinderService("vpn_management", IVpnManager.class, manager);
    }

    /*
     * a descriptor whose detachFd hands over a real file descriptor, as the platform's does: the
     * engine owns it from then on. FileDescriptor.set(-1) also drops the cleaner that would close
     * the number again once the file is collected, by then maybe another socket's.
     */
    private static ParcelFileDescriptor descriptor() throws Exception {
        File file = File.createTempFile("tun", null);
        return new ParcelFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE)) {
            @Override
            public int detachFd() {
                try {
                    // Each call opens the temp file again, so every detach hands over a new number
                    // that belongs only to the engine.
                    FileDescriptor fd = new RandomAccessFile(file, "rw").getFD();
                    Field raw = FileDescriptor.class.getDeclaredField("fd");
                    Method set = FileDescriptor.class.getDeclaredMethod("set", int.class);
                    raw.setAccessible(true);
                    set.setAccessible(true);
                    // The descriptor's private int is read through reflection, because
                    // FileDescriptor exposes no getter for it.
                    int detached = raw.getInt(fd);
                    set.invoke(fd, -1);
                    return detached;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }
}

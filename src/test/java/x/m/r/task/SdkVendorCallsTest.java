/*
 * Exercises the payment SDK's background tasks and HTTP helpers when their hosts cannot be reached
 * or refuse. Each test reads the results list, where ResultCallback and ErrorCallback record codes
 * and messages in arrival order. Tasks finish on background threads and post back to the main
 * looper, so the tests alternate real sleeps with idling the looper until a result appears. One
 * test runs a loopback HttpServer to count requests and to check that refusals are reported
 * without holding connections.
 */
package x.m.r.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.callback.ResultCallback;
import app.context.PayLoader;
import app.pay.bean.PayDetailBean;
import app.pay.bean.QueryResponse;
import app.pay.net.PayNetHelper;
import app.ssl.ErrorCallback;
import app.util3.EncryptedPrefs;
import app.util4.CommonUtils;
import x.m.r.pay.PayStateTask;

/**
 * The SDK's vendor calls: their billing hosts are not answered here (stubs/hosts does not name
 * them), so each runs its error path. The HTTP helpers they post through also meet a local vendor
 * host that refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkVendorCallsTest {

    /**
     * Filled by both callbacks as "code:message", by "ok" on success, or by a bare message. Its
     * toString order is what the tests assert.
     */
    private final List<String> results = new ArrayList<>();

    private final ResultCallback listener = new ResultCallback() {
        @Override
        public void onError(int code, String message) {
            results.add(code + ":" + message);
        }

        @Override
        public void onResult(QueryResponse result) {
            results.add("ok");
        }
    };

    private final ErrorCallback reporter = new ErrorCallback() {
        @Override
        public void reportError(int code, String message) {
            results.add(code + ":" + message);
        }

        @Override
        public void reportMessage(String message) {
            results.add(message);
        }
    };

    /** Runs the main looper until a background task has reported back. */
    private void awaitResult(Runnable done) throws InterruptedException {
        // Polls for up to 200 rounds of 25 ms, about 5 s. done runs each round so the caller can
        // turn a side effect into a result and end the wait.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done.run();
            Thread.sleep(25);
        }
        // One last idle delivers anything posted after the final check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initRunsOncePerDayAndReportsAnUnreachableHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // already initialised today: nothing is sent
        EncryptedPrefs.getPreferences(app).edit().putInt(EncryptedPrefs.keyCipher.encrypt("pre_initial_step"),
                Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).commit();
        InitTask.start(app, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());

        EncryptedPrefs.getPreferences(app).edit().clear().commit();
        InitTask.start(app, listener);
        awaitResult(() -> { });
        // The unreachable host is reported as 400 with the task's generic error message.
        assertEquals("[400:未知异常]", results.toString());
        // a failed init is not recorded, so the next start sends again
        assertEquals(0, EncryptedPrefs.getPreferences(app).getInt(EncryptedPrefs.keyCipher.encrypt("pre_initial_step"), 0));
    }

    @Test
    public void payRequestAnswersEmptyAndCanRunAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int run = 1; run <= 2; run++) {
            PaymentTask.start(app, null, listener);
            // Waits until this run has added its own result, so the second run starts only after
            // the first has answered.
            for (int i = 0; i < 200 && results.size() < run; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
        }
        // Both runs give the same -102 error, so a finished task does not stop a new one.
        assertEquals("[-102:支付返回数据为空, -102:支付返回数据为空]", results.toString());
    }

    @Test
    public void orderQueryToAnUnreachableHostReportsAndCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayLoader loader = new PayLoader(activity);
        loader.connector.listener = (code, message) -> results.add(code + ":" + message);
        Message message = Message.obtain();
        message.what = 0;
        message.obj = new PayDetailBean();

        loader.connector.onMessage(message, activity);
        awaitResult(() -> { });

        assertEquals(1, results.size());
        // The message passed in is included in the assertion so that a failure shows the actual
        // text.
        assertTrue(results.get(0), results.get(0).startsWith("-1:未知异常,java.net.UnknownHostException"));
        // substring(3) removes the three characters "-1:", so the toast must show exactly the
        // listener's message.
        assertEquals(results.get(0).substring(3), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vendorPostsReportRefusalsFreeTheirConnectionsAndSendOnce() throws Exception {
        // a vendor host that refuses each form (500, with a body) and answers each XML order
        AtomicInteger received = new AtomicInteger();
        HttpServer vendor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        vendor.createContext("/", exchange -> {
            received.incrementAndGet();
            boolean xml = exchange.getRequestURI().getPath().equals("/xml");
            // Any path other than /xml gets status 500 with the body "busy".
            byte[] body = (xml ? "<xml>ok</xml>" : "busy").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(xml ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        vendor.start();
        String url = "http://127.0.0.1:" + vendor.getAddress().getPort();
        Map<String, String> form = Collections.singletonMap("a", "1");
        try {
            // more refusals than the pool has connections per host: each is answered, none waits for a free connection
            for (int i = 0; i < 3; i++) {
                // postFormAndParse adds nothing to results. The refusal only appears as
                // responseCode 400 after parsing.
                assertEquals(400, PayNetHelper.parseResponse(CommonUtils.postFormAndParse(url, form)).responseCode);
                CommonUtils.postFormWithCallback(url, form, reporter);
            }
            PayNetHelper.post(url, form, reporter);
            // Three rounds of two posts plus the one PayNetHelper.post give 7 requests.
            assertEquals(7, received.get());
            // The three callback posts each report -1, and PayNetHelper.post reports 400, in the
            // order they were called.
            assertEquals("[-1:请求失败, -1:请求失败, -1:请求失败, 400:网络请求失败]", results.toString());

            results.clear();
            // postXml returns the body and also passes it to reportMessage, so the same text shows
            // up in results.
            assertEquals("<xml>ok</xml>", CommonUtils.postXml(url + "/xml", Collections.singletonMap("xml", "<xml/>"), reporter));
            assertEquals(8, received.get());
            assertEquals("[<xml>ok</xml>]", results.toString());
        } finally {
            vendor.stop(0);
        }
    }

    @Test
    public void orderQueriesWithoutNetworkTellTheirCallback() {
        Application app = RuntimeEnvironment.getApplication();
        // No active network makes both query tasks fail before sending anything.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HeemoneyQueryTask.start(app, Collections.emptyMap(), reporter);
        OrderQueryTask.start(app, Collections.emptyMap(), reporter);
        shadowOf(Looper.getMainLooper()).idle();

        // Both tasks report -101 after a single idle, with no request made.
        assertEquals("[-101:网络不可用，请检查网络连接, -101:网络不可用，请检查网络连接]", results.toString());
    }

    @Test
    public void payStateQueryToAnUnreachableHostShowsBusy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host cannot be resolved, so the query fails. The callback would add any trade state
        // it received to results.
        new PayStateTask(app, "http://api.vendorhost.example/pay", "prepay-1", results::add).execute();
        awaitResult(() -> {
            // Turns the busy toast into a result so that awaitResult stops waiting.
            if (ShadowToast.getLatestToast() != null) {
                results.add("toast");
            }
        });

        assertEquals("系统繁忙，请稍后再试！", ShadowToast.getTextOfLatestToast());
        // no trade state reached the callback
        assertEquals("[toast]", results.toString());
    }
}

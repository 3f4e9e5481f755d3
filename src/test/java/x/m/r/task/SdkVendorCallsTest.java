package x.m.r.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.callback.ResultCallback;
import app.context.PayLoader;
import app.pay.bean.PayDetailBean;
import app.pay.bean.QueryResponse;
import app.util3.EncryptedPrefs;
import x.m.r.pay.PayStateTask;

/**
 * The SDK's vendor calls: their billing hosts are not answered here (stubs/hosts does not name
 * them), so each runs its error path.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkVendorCallsTest {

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

    /** Runs the main looper until a background task has reported back. */
    private void awaitResult(Runnable done) throws InterruptedException {
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done.run();
            Thread.sleep(25);
        }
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
        assertEquals("[400:未知异常]", results.toString());
        // a failed init is not recorded, so the next start sends again
        assertEquals(0, EncryptedPrefs.getPreferences(app).getInt(EncryptedPrefs.keyCipher.encrypt("pre_initial_step"), 0));
    }

    @Test
    public void payRequestAnswersEmptyAndCanRunAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int run = 1; run <= 2; run++) {
            PaymentTask.start(app, null, listener);
            for (int i = 0; i < 200 && results.size() < run; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
        }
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
        assertTrue(results.get(0), results.get(0).startsWith("-1:未知异常,java.net.UnknownHostException"));
        assertEquals(results.get(0).substring(3), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payStateQueryToAnUnreachableHostShowsBusy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new PayStateTask(app, "http://api.vendorhost.example/pay", "prepay-1", results::add).execute();
        awaitResult(() -> {
            if (ShadowToast.getLatestToast() != null) {
                results.add("toast");
            }
        });

        assertEquals("系统繁忙，请稍后再试！", ShadowToast.getTextOfLatestToast());
        // no trade state reached the callback
        assertEquals("[toast]", results.toString());
    }
}

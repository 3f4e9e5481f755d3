package org.mivenia.xspeed.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.model.AppPrefs;
import app.util4.CommonUtils;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.mivenia.xspeed.api.ApiRequest;
import org.mivenia.xspeed.api.ApiResult;
import org.mivenia.xspeed.api.ApiUtil;
import org.mivenia.xspeed.model.UserVo;
import org.robolectric.RuntimeEnvironment;

import stub.ApiServer;

/** Test support: a signed-in user against the stub server, and waiting for the app's callbacks. */
final class StubSession {
    private StubSession() {
    }

    /** Fresh prefs pointing at the server, and a user registered there and saved as the app does. */
    static UserVo signIn(ApiServer server, String username) throws Exception {
        AppPrefs.instance = null;
        AppPrefs prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.prefs.edit().putString("KEY_PREFER_GW", "127.0.0.1:" + server.port()).commit();
        ApiResult result = call(server, ApiRequest.PATH_AUTO_REGISTER, null,
                "deviceId", "dev-" + username, "secret", CommonUtils.md5Hex(username + "dev-" + username),
                "username", username);
        UserVo user = (UserVo) result.getData();
        prefs.saveUser(user);
        return user;
    }

    /** A request made the way the screens make theirs, answered synchronously. */
    static ApiResult call(ApiServer server, String path, UserVo user, String... params) {
        ApiRequest request = new ApiRequest();
        request.setGateways(Collections.singletonList("127.0.0.1:" + server.port()));
        request.setPath(path);
        if (user != null) {
            request.addParam("username", user.username);
            request.addParam("token", user.token);
        }
        for (int i = 0; i < params.length; i += 2) {
            request.addParam(params[i], params[i + 1]);
        }
        return ApiUtil.getHttpResultSync(request);
    }

    /** An order of the user's that the payment provider reports paid; returns its number. */
    static String paidOrder(ApiServer server, UserVo user) {
        String orderNo = ((app.model.PayOrder) call(server, ApiRequest.PATH_PAYMENT_CHARGE_WX_H5_PAY, user,
                "productId", "vip30").getData()).orderNo;
        server.markPaid(orderNo);
        return orderNo;
    }

    /** Runs the main looper until the condition holds (answers arrive from request threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }
}

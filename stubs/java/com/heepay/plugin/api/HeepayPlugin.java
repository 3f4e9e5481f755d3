/*
 * Stand-in for the Heepay payment plug-in (com.heepay.plugin.api.HeepayPlugin), a billing
 * service that cannot be had here. It takes no payment: every call answers "unpaid" the way
 * AlPaySyntonyActivity reads the plug-in's answer, as an activity result with result code
 * 0x1020 and the extras respCode / respMessage.
 */
package com.heepay.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class HeepayPlugin {

    private static final int REQUEST_CODE = 0x1010;
    private static final int RESULT_CODE = 0x1020;
    private static final String UNPAID = "01";

    public static void pay(final Activity activity, String payParams) {
        final Intent data = new Intent();
        data.putExtra("respCode", UNPAID);
        // payParams is only checked for null and never parsed or sent, whereas the plug-in pays
        // from these parameters.
        data.putExtra("respMessage", payParams == null ? "未支付：缺少支付参数" : "未支付");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE, RESULT_CODE, data);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}

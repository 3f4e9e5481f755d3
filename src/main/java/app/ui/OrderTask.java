/*
 * Meant to run on a worker thread. It passes the order's pay URL to the payment client, then hands
 * the outcome to the activity's UI thread.
 */
package app.ui;

import android.widget.Toast;

import app.model.PayOrder;

import org.raptorgame.gameapp.R;
import org.mivenia.xspeed.activity.ProductActivity;

import stub.AlipayClient;

/**
 * Hands a native Alipay order to the payment client and reports its answer on the UI thread:
 * paid goes to the payment check, anything else is shown to the user.
 */
public class OrderTask implements Runnable {
    public final ProductActivity activity;
    public final PayOrder order;

    // constructor
    public OrderTask(ProductActivity activity, PayOrder order) {
        this.activity = activity;
        this.order = order;
    }

    @Override
    public void run() {
        // The payment client waits for the user, so this runs on its own thread.
        final AlipayClient.Result result = AlipayClient.pay(order.payUrl);
        // result is final so this UI-thread runnable can read it, and only that outcome crosses
        // between the threads.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result.paid) {
                    // On success only the order number is passed on, to
                    // ProductActivity.checkPayment.
                    activity.checkPayment(order.orderNo);
                } else {
                    // result.memo fills the placeholder in the alipay_failed string.
                    Toast.makeText(activity, activity.getString(R.string.alipay_failed, result.memo), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}

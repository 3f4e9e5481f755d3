/*
 * Click handler that reports a successful payment: it returns RESULT_OK with the payState and
 * checkOnce extras to the screen that started the payment, then closes.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.mivenia.xspeed.activity.H5PaymentActivity;

public class PaymentSuccessListener implements View.OnClickListener {

    public final H5PaymentActivity activity;

    public PaymentSuccessListener(H5PaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 支付成功
        Intent intent = new Intent();
        intent.putExtra("payState", "success");
        intent.putExtra("checkOnce", "true");// 只判断一次
        // The result has to be set before finish for the caller to receive it.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}

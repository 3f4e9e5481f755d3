/*
 * Does the same reveal as PaymentViewRevealRunnable, but reaches the payment activity through the
 * PaymentWebViewClient it holds, reading host.activity each time it runs.
 */
package app.ui;

import android.view.View;

import org.mivenia.xspeed.activity.H5PaymentActivity;

public class PaymentViewRevealTask implements Runnable {

    public final PaymentWebViewClient host;

    public PaymentViewRevealTask(PaymentWebViewClient host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.activity.doneButton.setVisibility(View.VISIBLE);
        host.activity.cancelButton.setVisibility(View.VISIBLE);
        H5PaymentActivity.dismissLoading(host.activity);
    }
}

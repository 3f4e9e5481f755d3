package app.ui;

import android.view.View;

import org.mivenia.xspeed.activity.H5PaymentActivity;

/**
 * Shows the done and cancel buttons and closes the loading dialog. Posted one second after a page finishes.
 */
public class PaymentShowViewsTask implements Runnable {
    public final PaymentWebViewClient webClient;

    // constructor
    public PaymentShowViewsTask(PaymentWebViewClient client) {
        this.webClient = client;
    }

    @Override
    public void run() {
        this.webClient.activity.doneButton.setVisibility(View.VISIBLE);
        this.webClient.activity.cancelButton.setVisibility(View.VISIBLE);
        H5PaymentActivity.dismissLoading(this.webClient.activity);
    }
}

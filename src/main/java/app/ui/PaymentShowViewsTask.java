package app.ui;

import android.view.View;

import org.mivenia.xspeed.activity.H5PaymentActivity;

/**
 * Shows the header and footer and reports the shown page. Posted one second after a page finishes.
 */
public class PaymentShowViewsTask implements Runnable {
    public final PaymentWebViewClient webClient;

    // constructor
    public PaymentShowViewsTask(PaymentWebViewClient client) {
        this.webClient = client;
    }

    @Override
    public void run() {
        this.webClient.activity.headerView.setVisibility(View.VISIBLE);
        this.webClient.activity.footerView.setVisibility(View.VISIBLE);
        H5PaymentActivity.onPageShown(this.webClient.activity);
    }
}

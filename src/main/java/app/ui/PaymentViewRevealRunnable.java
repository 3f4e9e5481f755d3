package app.ui;

import android.view.View;

import org.mivenia.xspeed.activity.H5PaymentActivity;

public class PaymentViewRevealRunnable implements Runnable {

    public final H5PaymentActivity activity;

    public PaymentViewRevealRunnable(H5PaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The header and footer are shown before onPageReady runs.
        activity.headerView.setVisibility(View.VISIBLE);
        activity.footerView.setVisibility(View.VISIBLE);
        H5PaymentActivity.onPageReady(activity);
    }
}

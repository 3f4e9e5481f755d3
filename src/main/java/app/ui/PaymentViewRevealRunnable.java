/*
 * Task that reveals the payment screen's done and cancel buttons and then calls dismissLoading on
 * that screen. It holds the activity directly and changes views, so it has to run on the UI
 * thread.
 */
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
        // The done and cancel buttons are shown before dismissLoading runs.
        activity.doneButton.setVisibility(View.VISIBLE);
        activity.cancelButton.setVisibility(View.VISIBLE);
        H5PaymentActivity.dismissLoading(activity);
    }
}

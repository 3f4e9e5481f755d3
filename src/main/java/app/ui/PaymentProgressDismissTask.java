/*
 * Runnable that, only while the H5PaymentActivity has a loading dialog, makes that dialog
 * cancelable and shows the cancel and done buttons. It does not dismiss the dialog, and does
 * nothing when no dialog exists.
 */
package app.ui;

import android.view.View;

import org.mivenia.xspeed.activity.H5PaymentActivity;

public class PaymentProgressDismissTask implements Runnable {
    public final H5PaymentActivity activity;

    // constructor
    public PaymentProgressDismissTask(H5PaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.loadingDialog != null) {
            this.activity.loadingDialog.setCancelable(true);
            this.activity.cancelButton.setVisibility(View.VISIBLE);
            this.activity.doneButton.setVisibility(View.VISIBLE);
        }
    }
}

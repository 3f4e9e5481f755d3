/*
 * Click handler that closes the payment activity by finishing it; unlike the success handler, it
 * sets no result first.
 */
package app.ui;

import android.view.View;

import org.mivenia.xspeed.activity.H5PaymentActivity;

public class PaymentCloseListener implements View.OnClickListener {

    public final H5PaymentActivity activity;

    public PaymentCloseListener(H5PaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}

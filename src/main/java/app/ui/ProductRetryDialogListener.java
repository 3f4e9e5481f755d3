/*
 * Dialog button listener that dismisses the dialog and then calls checkPayment with the payment
 * helper's temporary order id, so a retry checks the same pending order again.
 */
package app.ui;

import android.content.DialogInterface;

import org.mivenia.xspeed.activity.ProductActivity;

public class ProductRetryDialogListener implements DialogInterface.OnClickListener {
    public final ProductActivity activity;

    // constructor
    public ProductRetryDialogListener(ProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.checkPayment(this.activity.paymentHelper.getTempOrderId());
    }
}

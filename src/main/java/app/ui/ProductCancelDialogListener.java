/*
 * Dialog button listener that dismisses the dialog and then finishes the ProductActivity, closing
 * the product screen from whichever button it is attached to.
 */
package app.ui;

import android.content.DialogInterface;

import org.mivenia.xspeed.activity.ProductActivity;

public class ProductCancelDialogListener  implements DialogInterface.OnClickListener{
    public final ProductActivity activity;

    // constructor
    public ProductCancelDialogListener(ProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.finish();
    }
}

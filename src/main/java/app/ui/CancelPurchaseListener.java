/*
 * Dismisses the price prompt and does nothing else.
 */
package app.ui;

import android.content.DialogInterface;

import org.mivenia.xspeed.activity.ProductActivity;

/**
 * The cancel button of the price prompt: closes the prompt and stays on the product screen.
 */
public class CancelPurchaseListener implements DialogInterface.OnClickListener {

    /**
     * The activity argument is accepted but not kept.
     */
    public CancelPurchaseListener(ProductActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

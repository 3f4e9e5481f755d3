/*
 * Carries the chosen product and channel from the price prompt to ProductActivity.startH5Charge
 * when the user confirms.
 */
package app.ui;

import android.content.DialogInterface;

import app.model.ProductVo;
import app.model.ServerConfig;

import org.mivenia.xspeed.activity.ProductActivity;

/**
 * The confirm button of the price prompt: starts the H5 charge for the product on the channel.
 */
public class ConfirmPurchaseListener implements DialogInterface.OnClickListener {
    public final ProductActivity activity;
    public final ProductVo product;
    public final ServerConfig channel;

    public ConfirmPurchaseListener(ProductActivity activity, ProductVo product, ServerConfig channel) {
        this.activity = activity;
        this.product = product;
        this.channel = channel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog itself is not touched here, because an AlertDialog closes after a button
        // press by default.
        activity.startH5Charge(product, channel);
    }
}

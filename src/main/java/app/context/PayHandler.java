/*
 * Bundles an Android Context with a PayContextHolder built from that same context when the handler
 * is constructed.
 */
package app.context;

import android.content.Context;

import app.pay.order.PayContextHolder;

public class PayHandler {
    public Context context;

    public PayContextHolder helper;

    public PayHandler(Context context) {
        this.context = context;
        this.helper = new PayContextHolder(this.context);
    }
}

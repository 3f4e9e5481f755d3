/*
 * Bundles an Android Context with a PayMessageHandler built from that same context when the loader
 * is constructed.
 */
package app.context;

import android.content.Context;

import app.pay.order.PayMessageHandler;

public class PayLoader {
    public Context context;

    public PayMessageHandler connector;

    public PayLoader(Context context) {
        this.context = context;
        this.connector = new PayMessageHandler(this.context);
    }
}

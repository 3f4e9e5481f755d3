/*
 * Holds a Context in a public, mutable field set at construction.
 */
package app.pay.order;

import android.content.Context;

public class PayContextHolder {

    public Context context;

    public PayContextHolder(Context context) {
        this.context = context;
    }

}

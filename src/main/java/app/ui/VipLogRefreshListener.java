/*
 * Click listener that calls loadLog on the VipLogActivity on every click, reloading the purchase
 * log.
 */
package app.ui;

import android.view.View;

import org.mivenia.xspeed.activity.VipLogActivity;

public class VipLogRefreshListener implements View.OnClickListener {
    public final VipLogActivity activity;

    public VipLogRefreshListener(VipLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.loadLog();
    }
}

/*
 * Opens VipRecoverActivity for a result with request code 107 on each click, with the MainActivity
 * as the context and as the receiver of the result.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import org.mivenia.xspeed.activity.MainActivity;
import org.mivenia.xspeed.activity.VipRecoverActivity;

public class MainVipRecoverClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainVipRecoverClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity, VipRecoverActivity.class);
        this.activity.startActivityForResult(intent, 107);
    }
}

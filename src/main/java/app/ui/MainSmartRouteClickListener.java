/*
 * Opens SmartRouteActivity for a result with request code 108, the same code the drawer's
 * smart-route entry uses.
 */
package app.ui;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import org.mivenia.xspeed.activity.MainActivity;
import org.mivenia.xspeed.activity.SmartRouteActivity;

public class MainSmartRouteClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainSmartRouteClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // On devices below API 21 the click does nothing, with no message to the user.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(this.activity, SmartRouteActivity.class);
            this.activity.startActivityForResult(intent, 108);
        }
    }
}

/*
 * Checkbox handler that saves the new checked state under KEY_HUA_WEI_ALERT_SKIP in the activity's
 * shared preferences. It then dismisses the battery alert dialog, whichever state was chosen.
 */
package app.ui;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import org.mivenia.xspeed.activity.MainActivity;

public class HuaweiAlertCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final MainActivity activity;

    public HuaweiAlertCheckListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = activity.appStore.prefs.edit();
        editor.putBoolean("KEY_HUA_WEI_ALERT_SKIP", isChecked);
        // apply writes in the background, so this returns before the value reaches disk.
        editor.apply();

        if (activity.batteryAlertDialog != null) {
            activity.batteryAlertDialog.dismiss();
        }
    }
}

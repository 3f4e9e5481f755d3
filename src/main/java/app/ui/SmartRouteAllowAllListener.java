/*
 * Click handler for the allow-all checkbox on the smart route screen. It stores the checkbox's new
 * state under KEY_ALLOW_ALL, shows overlayView when checked and hides it when unchecked.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import org.mivenia.xspeed.activity.SmartRouteActivity;

public class SmartRouteAllowAllListener implements View.OnClickListener {

    public final SmartRouteActivity activity;

    public SmartRouteAllowAllListener(SmartRouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The cast requires the listener to be set only on a CheckBox. A CheckBox has already
        // toggled when onClick runs, so isChecked gives the new state.
        CheckBox checkBox = (CheckBox)v;
        
        if(checkBox.isChecked()) {
            
            SharedPreferences.Editor editor = activity.appPrefs.prefs.edit();
            editor.putBoolean("KEY_ALLOW_ALL", true);
            // commit writes synchronously, before the overlay changes.
            editor.commit();
            
            activity.overlayView.setVisibility(View.VISIBLE);
        }
        else {
            activity.overlayView.setVisibility(View.GONE);
            
            SharedPreferences.Editor editor = activity.appPrefs.prefs.edit();
            editor.putBoolean("KEY_ALLOW_ALL", false);
            editor.commit();
        }
    }}

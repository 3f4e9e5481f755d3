/*
 * Click handler that forwards any click on its view to the activity's autoRegister; the clicked
 * view itself is ignored.
 */
package app.ui;

import android.view.View;

import org.mivenia.xspeed.activity.AutoRegisterActivity;

public class AutoRegisterClickListener implements View.OnClickListener {

    public final AutoRegisterActivity activity;

    public AutoRegisterClickListener(AutoRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.autoRegister();
    }
}

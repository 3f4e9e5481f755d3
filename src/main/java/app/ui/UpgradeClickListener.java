/*
 * Reads the stored VersionVo from the activity's appPrefs on every click, so it always uses the
 * currently stored URL.
 */
package app.ui;

import android.view.View;

import org.mivenia.xspeed.activity.AboutActivity;

/**
 * Opens the stored version's URL through VersionUpdater, as the main screen does.
 */
public class UpgradeClickListener implements View.OnClickListener {
    public final AboutActivity activity;

    public UpgradeClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new VersionUpdater(activity, activity.appPrefs.getVersion().url).start();
    }
}

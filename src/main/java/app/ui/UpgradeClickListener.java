package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.mivenia.xspeed.activity.AboutActivity;

/**
 * Opens the stored version's URL, as VersionUpdater does from the main screen.
 */
public class UpgradeClickListener implements View.OnClickListener {
    public final AboutActivity activity;

    public UpgradeClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.updateManager.getVersion().url));
        activity.startActivity(intent);
    }
}

/*
 * Dialog button handler that dismisses the dialog and then starts a VersionUpdater for the url of
 * the VersionVo it was built with.
 */
package app.ui;

import android.content.DialogInterface;

import org.mivenia.xspeed.activity.MainActivity;

import app.model.VersionVo;

public class ConfirmOpenUrlListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final VersionVo entry;

    public ConfirmOpenUrlListener(MainActivity activity, VersionVo entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // The url is read at click time, so a change to entry.url made before the click is used.
        String url = entry.url;

        VersionUpdater updater = new VersionUpdater(activity, url);
        updater.start();
    }
}

/*
 * Dialog button handler that dismisses the dialog and then launches the given intent from the main
 * activity. If startActivity throws, it shows the battery_save_error toast instead.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import org.raptorgame.gameapp.R;
import org.mivenia.xspeed.activity.MainActivity;

public class BatterySaveDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final Intent intent;

    public BatterySaveDialogListener(MainActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // The flag is added to the caller's intent object itself, so it stays set on that intent
        // after the click.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, R.string.battery_save_error,
                    Toast.LENGTH_LONG).show();
        }
    }
}

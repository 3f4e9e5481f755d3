/*
 * Dialog button handler that only dismisses the dialog; the constructor does not keep the activity
 * it is given.
 */
package app.ui;

import android.content.DialogInterface;

import org.mivenia.xspeed.activity.MainActivity;

public class CancelDialogListener implements DialogInterface.OnClickListener {

    public CancelDialogListener(MainActivity activity) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

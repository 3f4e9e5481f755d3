/*
 * Dialog button handler that only dismisses the clicked dialog; its constructor ignores the
 * activity argument.
 */
package app.ui;

import android.content.DialogInterface;

import org.mivenia.xspeed.activity.MainActivity;

public class DismissDialogListener implements DialogInterface.OnClickListener {

    public DismissDialogListener(MainActivity activity) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

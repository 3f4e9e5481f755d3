/*
 * A dialog button handler that only closes the dialog; the MenuAdapter argument is accepted but
 * not kept.
 */
package app.ui.adapter;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {
    public DismissClickListener(MenuAdapter adapter) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

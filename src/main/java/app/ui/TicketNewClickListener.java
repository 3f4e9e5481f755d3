/*
 * Click handler that asks the ticket activity to open its new-ticket dialog; the clicked view is
 * not used.
 */
package app.ui;

import android.view.View;

import org.mivenia.xspeed.activity.TicketActivity;

public class TicketNewClickListener implements View.OnClickListener {

    public final TicketActivity activity;

    public TicketNewClickListener(TicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openNewTicketDialog();
    }
}

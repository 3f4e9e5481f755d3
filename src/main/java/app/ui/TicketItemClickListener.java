/*
 * Row click handler for the ticket list that opens TicketDetailActivity for the clicked ticket,
 * passing its id as a string extra with request code 2003.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.mivenia.xspeed.activity.TicketActivity;
import org.mivenia.xspeed.activity.TicketDetailActivity;

import app.model.TicketMessageVo;

public class TicketItemClickListener implements AdapterView.OnItemClickListener {

    public final TicketActivity activity;

    public TicketItemClickListener(TicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ticket comes from the row view's tag, not from the adapter position, so each row has
        // to carry its TicketMessageVo as the tag.
        TicketMessageVo item = (TicketMessageVo) view.getTag();

        // Open ticket detail.
        Intent intent = new Intent(activity, TicketDetailActivity.class);
        intent.putExtra("id", String.valueOf(item.id));
        activity.startActivityForResult(intent, 2003);
    }
}

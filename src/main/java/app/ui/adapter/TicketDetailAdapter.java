/*
 * Renders the messages of one support ticket as chat bubbles. Messages from the user get the
 * right-hand background, the "from you" label and a big left margin. All others get the left
 * background and a big right margin, so each bubble is indented from the opposite edge. The
 * margins come from dimension resources read in the constructor, and tickets is a public list
 * filled from outside.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.TicketMessageVo;
import app.util2.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.raptorgame.gameapp.R;

public class TicketDetailAdapter extends BaseAdapter {
    public final LayoutInflater inflater;

    /**
     * Public and mutable; after changing it, callers need notifyDataSetChanged for the list to
     * show the change.
     */
    public List<TicketMessageVo> tickets = new ArrayList<>();

    /**
     * Pixel values: getDimension returns a float in pixels and the cast truncates it, so 7.5
     * becomes 7.
     */
    public int smallMargin, bigMargin;

    public int getCount() {
        return tickets.size();
    }

    public Object getItem(int position) {
        return tickets.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ticket_detail_item, null);
        }
        LinearLayout wrap = convertView.findViewById(R.id.itemWrap);
        final TicketMessageVo ticket = tickets.get(position);
        TextView textFrom = convertView.findViewById(R.id.textFrom);
        TextView textDate = convertView.findViewById(R.id.textDate);
        TextView textContent = convertView.findViewById(R.id.textContent);

        // The cast needs itemWrap's parent in ticket_detail_item to be a LinearLayout, since
        // layout params take their type from the parent.
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wrap.getLayoutParams();
        if (ticket.fromUser) {
            wrap.setBackgroundResource(R.drawable.right);
            textFrom.setText(R.string.ticket_from_you);
            // The order is left, top, right, bottom, so user messages are pushed toward the right
            // edge.
            params.setMargins(bigMargin, smallMargin, smallMargin, smallMargin);
        } else {
            wrap.setBackgroundResource(R.drawable.left);
            textFrom.setText(R.string.ticket_from_rocket_vpn);
            params.setMargins(smallMargin, smallMargin, bigMargin, smallMargin);
        }

        // Setting the modified params back makes the view lay itself out again with the new
        // margins.
        wrap.setLayoutParams(params);

        textDate.setText(TimeUtil.formatMillis(ticket.createTimeMills));
        textContent.setText(ticket.content);

        return convertView;
    }

    public TicketDetailAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        smallMargin = (int) context.getResources().getDimension(R.dimen.ticket_margin);
        bigMargin = (int) context.getResources().getDimension(R.dimen.ticket_margin_big);
    }

}

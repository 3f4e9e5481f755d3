/*
 * Lists support tickets, each row showing the date and content with an open or closed envelope and
 * a read or unread color chosen by viewed. Each row is tagged with its message. The two colors are
 * resolved once in the constructor.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.TicketMessageVo;
import app.util2.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.raptorgame.gameapp.R;

public class TicketListAdapter extends BaseAdapter {

    public LayoutInflater inflater;

    /**
     * These are resolved ARGB color values, not resource ids.
     */
    public int unreadColor, readColor;

    public List<TicketMessageVo> tickets = new ArrayList<TicketMessageVo>();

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
            convertView = inflater.inflate(R.layout.ticket_item, null);
        }

        ImageView icon = convertView.findViewById(R.id.icon);
        TextView textDate = convertView.findViewById(R.id.textDate);
        TextView textContent = convertView.findViewById(R.id.textContent);
        final TicketMessageVo msg = tickets.get(position);

        textDate.setText(TimeUtil.formatMillis(msg.createTimeMills));
        textContent.setText(msg.content);

        int color;
        // Both branches set the icon and the color, so a recycled row never keeps the previous
        // message's state.
        if (msg.viewed) {
            icon.setImageResource(R.drawable.email_open);
            color = readColor;
        } else {
            icon.setImageResource(R.drawable.email_close);
            color = unreadColor;
        }
        textDate.setTextColor(color);
        textContent.setTextColor(color);

        // The tag carries the message so a click on the row can recover it.
        convertView.setTag(msg);
        return convertView;
    }

    public TicketListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        final Resources resource = context.getResources();
        unreadColor = resource.getColor(R.color.ticket_unread);
        readColor = resource.getColor(R.color.ticket_read);
    }

}

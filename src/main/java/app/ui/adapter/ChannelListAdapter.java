/*
 * Builds the rows of the payment-channel chooser from ServerConfig entries. Each row shows the
 * channel's icon and display name and is tagged with its ServerConfig, so ChannelItemClickListener
 * can read back the chosen channel.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.ServerConfig;

import java.util.List;

import org.raptorgame.gameapp.R;

public class ChannelListAdapter extends BaseAdapter {

    /**
     * Each element must be a ServerConfig built by ShowChannelDialogListener.
     */
    public List channels;

    public LayoutInflater inflater;

    public ChannelListAdapter(Context context, List channels) {
        this.channels = channels;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.channel_item, null);
        }
        ImageView icon = convertView.findViewById(R.id.imgIcon);
        TextView name = convertView.findViewById(R.id.textName);

        final ServerConfig channel = (ServerConfig) channels.get(position);
        // Here port holds a drawable resource id that ShowChannelDialogListener picked from the
        // channel code.
        icon.setImageResource(channel.port);
        // host holds the channel's display name here; name holds its code.
        name.setText(channel.host);
        // The item click handler casts this tag back to ServerConfig; dropping or changing it
        // breaks channel selection.
        convertView.setTag(channel);
        return convertView;
    }

}

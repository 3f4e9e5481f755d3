/*
 * Shows the selectable server locations, each with a flag from DrawableCache, a name, and either a
 * checked or a plain look. The selected location is fixed when the adapter is built, by
 * settings.selectLocation over the source list. Rows compare their location code against it.
 * Tapping a row goes to LocationSelectListener, which reports the choice and closes the activity
 * held in callback.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.AppPrefs;
import app.model.LocationVo;
import app.ui.LocationActivityHolder;
import app.util2.DrawableCache;

import java.util.List;

import org.raptorgame.gameapp.R;

public class LocationAdapter extends BaseAdapter {

    public List locations;
    public LayoutInflater inflater;
    /**
     * Chosen once in the constructor; when it is null, no row is highlighted.
     */
    public LocationVo selectedLocation;
    public AppPrefs settings;
    public LocationActivityHolder callback;

    /**
     * Overwritten by every getView call, so it refers only to the most recently bound row.
     */
    public LocationViewHolder holder;

    public LocationAdapter(Context context, List source, LocationActivityHolder callback) {
        this.locations = source;
        this.callback = callback;
        this.inflater = LayoutInflater.from(context);
        this.settings = AppPrefs.getInstance(context);
        selectedLocation = settings.selectLocation(source);
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.location_item, null);
        }

        // The holder lives in the row's tag, so the view lookups below run once per inflated view
        // rather than on every bind.
        holder = (LocationViewHolder) convertView.getTag();
        if (holder == null) {
            // LocationViewHolder ignores both constructor arguments.
            holder = new LocationViewHolder(this, null);
            convertView.setTag(holder);
            holder.flag = convertView.findViewById(R.id.imgFlag);
            // looked up but not bound
            convertView.findViewById(R.id.signal);

            holder.name = convertView.findViewById(R.id.textName);
            holder.wrap = convertView.findViewById(R.id.itemWrap);
            holder.check = convertView.findViewById(R.id.imgCheck);

            // looked up but not bound
            convertView.findViewById(R.id.textSpeed);
            convertView.findViewById(R.id.progressSpeed);
            convertView.findViewById(R.id.rating);
        }

        final LocationVo location = (LocationVo) locations.get(position);
        // The flag drawable is looked up by the location's country.
        holder.flag.setImageDrawable(DrawableCache.getDrawable(location.country));

        holder.name.setText(location.name);
        // A new listener per bind ties the row to this position's location, even when the view is
        // recycled.
        holder.wrap.setOnClickListener(new LocationSelectListener(this, location));

        boolean isSelected = false;
        final String selectLocation = selectedLocation != null ? selectedLocation.location : null;
        // location.location must be non-null; against a null selection the comparison is simply
        // false. With "jp" selected, the "jp" row gets item_checked, check_checked and the
        // selected text color.
        if (location.location.equals(selectLocation)) {
            holder.wrap.setBackgroundResource(R.drawable.item_checked);
            holder.check.setImageResource(R.drawable.check_checked);
            // Both branches set background, check icon and text color, because a recycled view may
            // still carry the other state.
            final Resources res = convertView.getResources();
            final ColorStateList colorStateList = res.getColorStateList(R.color.location_text_color_selected);
            holder.name.setTextColor(colorStateList);
            isSelected = true;

        } else {
            holder.wrap.setBackgroundResource(R.drawable.item_unchecked);
            holder.check.setImageResource(R.drawable.check_normal);
            final Resources res = convertView.getResources();
            final ColorStateList colorStateList = res.getColorStateList(R.color.location_text_color_normal);
            holder.name.setTextColor(colorStateList);
        }

        // The selected state mirrors the branch taken, so state-based drawables on the wrapper
        // follow the highlight.
        holder.wrap.setSelected(isSelected);
        return convertView;
    }

}

/*
 * Holds the flag, name, check and wrapper views of one location row, so LocationAdapter can rebind
 * it without repeated lookups; the constructor ignores both arguments.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class LocationViewHolder {
    public ImageView flag;
    public TextView name;
    public ImageView check;
    public View wrap;

    public LocationViewHolder(final LocationAdapter adapter, final LocationSelectListener listener) {
    }

}

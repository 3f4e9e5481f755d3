/*
 * Lists installed apps so the user can tick which ones belong to the allowed set. Each row shows
 * the app icon loaded through the PackageManager, its name, and a checkbox whose state is read
 * from settings.allowedApps. A fresh AppCheckListener per bind writes changes back and, when host
 * is set from outside, queues a refresh.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.AppInfo;
import app.model.AppPrefs;
import app.ui.AppListHost;

import java.util.List;

import org.raptorgame.gameapp.R;

public class AppListAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    /**
     * A raw list; each element must be an AppInfo, or the cast in getView throws.
     */
    public List items;
    public AppPrefs settings;
    public PackageManager packageManager;

    public AppListHost host;

    public AppListAdapter(Context context, List items) {
        this.settings = AppPrefs.getInstance(context);
        this.packageManager = context.getPackageManager();
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id does not follow an app when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so every view property below is reset on each bind, not only for
            // new rows.
            convertView = inflater.inflate(R.layout.app_item, null);
        }
        ImageView imgIcon = convertView.findViewById(R.id.imgIcon);
        TextView txtName = convertView.findViewById(R.id.txtName);
        CheckBox check = convertView.findViewById(R.id.checkApp);
        AppInfo info = (AppInfo) items.get(position);
        ApplicationInfo ai = info.appInfo;

        // The icon is loaded again on every bind; this adapter keeps no icon cache.
        Drawable icon = ai.loadIcon(packageManager);
        imgIcon.setImageDrawable(icon);

        txtName.setText(info.name);
        // The checkbox is set before its listener is replaced; setChecked does not fire an
        // OnClickListener, so binding never changes the settings.
        check.setChecked(settings.allowedApps.contains(ai.packageName));
        check.setOnClickListener(new AppCheckListener(this, ai));
        return convertView;
    }

}

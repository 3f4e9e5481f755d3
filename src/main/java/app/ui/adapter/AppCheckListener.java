/*
 * Keeps settings.allowedApps in step with one app row's checkbox: checking adds the package name,
 * unchecking removes it, and then a list refresh is queued on the host's pager.
 */
package app.ui.adapter;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.CheckBox;

import app.ui.AppListHost;
import app.ui.AppListRefresh;

public class AppCheckListener implements View.OnClickListener {

    public final AppListAdapter adapter;
    public final ApplicationInfo info;

    public AppCheckListener(final AppListAdapter adapter, final ApplicationInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is the CheckBox itself, and its state has already toggled by the time
        // onClick runs, so this reads the new state.
        boolean checked = ((CheckBox) v).isChecked();
        if (checked) {
            adapter.settings.allowedApps.add(info.packageName);
        } else {
            adapter.settings.allowedApps.remove(info.packageName);
        }
        AppListHost host = adapter.host;
        // With no host attached, only the settings change and nothing is refreshed.
        if (host != null) {
            // The refresh is posted to the pager, so it runs after this click handler returns.
            host.activity.viewPager.post(new AppListRefresh(host));
        }
    }

}

/*
 * Runs once the app lists are loaded. It waits until both pager tabs have built their adapters,
 * then gives the first tab the selected apps and the second tab all apps. After that it closes the
 * progress dialog and syncs the allow-all checkbox and overlay with the stored preference.
 */
package app.ui;

import android.view.View;

import java.util.List;

import org.mivenia.xspeed.activity.SmartRouteActivity;

import app.model.AppInfo;

/**
 * Hands the loaded apps to the two tabs and shows the allow-all state. Runs on the UI thread.
 */
public class AppListResultTask implements Runnable {
    public final AppListLoader loader;
    public final List<AppInfo> selected;
    public final List<AppInfo> all;

    public AppListResultTask(AppListLoader loader, List<AppInfo> selected, List<AppInfo> all) {
        this.loader = loader;
        this.selected = selected;
        this.all = all;
    }

    @Override
    public void run() {
        SmartRouteActivity activity = loader.activity;
        AppListFragment[] fragments = activity.pagerAdapter.fragments;
        // The pager builds its pages on its first layout; until then wait for it.
        if (fragments[0].adapter == null || fragments[1].adapter == null) {
            // Reposting this same task retries on a later pass of the view's queue, and the lists
            // stay held in its fields meanwhile.
            activity.viewPager.post(this);
            return;
        }
        // Index 0 is the common tab and index 1 the all-apps tab, matching the order in
        // AppPagerAdapter.
        fragments[0].adapter.items = selected;
        fragments[1].adapter.items = all;
        fragments[0].adapter.notifyDataSetChanged();
        fragments[1].adapter.notifyDataSetChanged();

        activity.progressDialog.dismiss();

        boolean allowAll = activity.appPrefs.isAllowAll();
        activity.checkAllApp.setChecked(allowAll);
        activity.overlayView.setVisibility(allowAll ? View.VISIBLE : View.GONE);
        // The click listener is attached only after the checkbox already shows the stored state.
        activity.checkAllApp.setOnClickListener(new SmartRouteAllowAllListener(activity));
    }
}

/*
 * Runs as a posted Runnable that walks the pager's fragments and notifies each adapter that
 * already exists.
 */
package app.ui;

/**
 * Redraws both app lists, so a check made in one tab shows in the other.
 */
public class AppListRefresh implements Runnable {
    public final AppListHost host;

    public AppListRefresh(AppListHost host) {
        this.host = host;
    }

    @Override
    public void run() {
        for (AppListFragment fragment : host.activity.pagerAdapter.fragments) {
            // A tab whose adapter has not been created yet is skipped rather than failing.
            if (fragment.adapter != null) {
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }
}

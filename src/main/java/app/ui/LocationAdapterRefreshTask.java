/*
 * Runnable that calls notifyDataSetChanged on the LocationActivity's adapter, so the list is
 * rebound from whatever data the activity holds when the task runs.
 */
package app.ui;

import org.mivenia.xspeed.activity.LocationActivity;

public class LocationAdapterRefreshTask implements Runnable {
    public final LocationActivity activity;

    public LocationAdapterRefreshTask(LocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.adapter.notifyDataSetChanged();
    }
}

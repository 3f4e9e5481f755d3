/*
 * Click listener that reaches MainActivity through the given LocationListCallback and calls
 * loadLocations(true) on every click.
 */
package app.ui;

import android.view.View;

import org.mivenia.xspeed.activity.MainActivity;

public class LocationRefreshClickListener implements View.OnClickListener {
    public final MainActivity.LocationListCallback callback;

    public LocationRefreshClickListener(MainActivity.LocationListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        this.callback.mainActivity.loadLocations(true);
    }
}

/*
 * Handles a tap on a location row. It passes the location to the static
 * LocationActivity.selectListener, then sets RESULT_OK on the activity held by the adapter's
 * callback and finishes that activity.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.View;

import app.model.LocationVo;
import app.ui.LocationActivityHolder;

import org.mivenia.xspeed.activity.LocationActivity;

public class LocationSelectListener implements View.OnClickListener {

    public final LocationAdapter adapter;
    public final LocationVo location;

    public LocationSelectListener(final LocationAdapter adapter, final LocationVo location) {
        this.adapter = adapter;
        this.location = location;
    }

    @Override
    public void onClick(View v) {
        LocationActivityHolder callback = adapter.callback;
        // The static listener must be set before any tap, and it is told about the choice before
        // the activity finishes.
        LocationActivity.selectListener.onLocationSelected(location);
        callback.activity.setResult(Activity.RESULT_OK);
        callback.activity.finish();
    }

}

/*
 * Holds one final reference to a LocationActivity, set in the constructor; it has no behavior of
 * its own.
 */
package app.ui;

import org.mivenia.xspeed.activity.LocationActivity;

public class LocationActivityHolder {
    public final LocationActivity activity;

    public LocationActivityHolder(LocationActivity activity) {
        this.activity = activity;
    }
}

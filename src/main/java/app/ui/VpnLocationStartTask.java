/*
 * Runnable that starts CharonVpnService with the location string given at construction as the
 * KEY_LOCATION extra. Because the value is captured when the task is created, a delayed run uses
 * that value rather than a later selection.
 */
package app.ui;

import android.content.Intent;

import org.mivenia.xspeed.activity.MainActivity;
import org.mivenia.xspeed.logic.CharonVpnService;

// KEY_LOCATION
public class VpnLocationStartTask  implements Runnable {
    public final MainActivity activity;
    public final String location;

    // constructor
    public VpnLocationStartTask(MainActivity activity, String location) {
        this.activity = activity;
        this.location = location;
    }

    @Override
    public void run() {
        Intent intent = new Intent(this.activity, CharonVpnService.class);
        intent.putExtra("KEY_LOCATION", location);
        this.activity.startService(intent);
    }
}

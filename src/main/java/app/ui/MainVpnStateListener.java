/*
 * Forwards each VPN state change notification from VpnStateService to the main activity's
 * onVpnStateChanged, adding no state of its own.
 */
package app.ui;

import org.mivenia.xspeed.activity.MainActivity;
import org.mivenia.xspeed.logic.VpnStateService;

public class MainVpnStateListener implements VpnStateService.VpnStateListener {

    public final MainActivity activity;

    public MainVpnStateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void stateChanged() {
        activity.onVpnStateChanged();
    }
}

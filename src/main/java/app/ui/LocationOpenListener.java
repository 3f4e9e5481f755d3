/*
 * Click handler that opens LocationActivity for a result with request code 109, but only while the
 * VPN state is DISABLED. In any other state it shows the disconnect_first toast.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import org.raptorgame.gameapp.R;
import org.mivenia.xspeed.activity.LocationActivity;
import org.mivenia.xspeed.activity.MainActivity;
import org.mivenia.xspeed.logic.VpnStateService;

public class LocationOpenListener implements View.OnClickListener {

    public final MainActivity activity;

    public LocationOpenListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // When vpnStateService is null, the click does nothing at all, not even the toast.
        if(activity.vpnStateService != null) {
            if (activity.vpnStateService.getState() == VpnStateService.State.DISABLED) {
                
                Intent intent = new Intent(activity, LocationActivity.class);
                activity.startActivityForResult(intent, 109);
            } else {
                Toast.makeText(activity, R.string.disconnect_first, Toast.LENGTH_SHORT).show();
            }
        }
    }
}

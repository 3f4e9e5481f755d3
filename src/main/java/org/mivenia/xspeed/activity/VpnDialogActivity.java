/*
 * Short-lived screen that obtains the system VPN permission and then starts the VPN services.
 * onCreate asks VpnService.prepare: a null answer means permission is already granted, so it
 * connects and finishes at once. Otherwise it launches the system consent dialog, and
 * onActivityResult connects only if the user accepted. notifyAction, read from the launching
 * intent, decides in connectVpn between a fresh connection and a reconnect.
 */
package org.mivenia.xspeed.activity;

import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import app.model.AppPrefs;

import org.raptorgame.gameapp.R;
import org.mivenia.xspeed.logic.CharonVpnService;
import org.mivenia.xspeed.logic.VpnStateService;

public class VpnDialogActivity extends AppCompatActivity {

    public String notifyAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vpn_dialog);

        Intent intent = getIntent();

        if (intent == null) {
            finish();
            return;
        }

        try {

            // Stored before prepare so it is still available when connectVpn runs later from
            // onActivityResult.
            notifyAction = intent.getStringExtra("NOTIFY_ACTION_KEY");

            Intent prepareIntent = VpnService.prepare(VpnDialogActivity.this);

            if (prepareIntent == null) {
                connectVpn();
                finish();
            } else {
                // 103 is the request code that onActivityResult checks.
                startActivityForResult(prepareIntent, 103);
            }

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
                connectVpn();
            }
        }

        // finish runs for every result, so the screen closes whether the user accepted, declined,
        // or another request code arrived.
        finish();
    }


    public final void connectVpn() {
        String gateway = AppPrefs.getInstance(this).getCurrentLocation();
        // Without a chosen location neither service is started; the user only sees a hint to pick
        // one.
        if (gateway == null || gateway.length() == 0) {
            Toast.makeText(VpnDialogActivity.this, R.string.select_location_first, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // The state service is started for any notifyAction value; an action other than the two
        // below starts nothing else.
        Intent intent = new Intent(this,VpnStateService.class);
        startService(intent);

        if ("NOTIFY_ACTION_CONNECT_BTN".equals(this.notifyAction)) {
            intent = new Intent(VpnDialogActivity.this, CharonVpnService.class);
            intent.putExtra("KEY_LOCATION", gateway);
            intent.putExtra("KEY_CONNECT_OR_DISCONNECT", true);
            startService(intent);
        } else if ("NOTIFY_ACTION_CONNECT_ICON".equals(this.notifyAction)) {
            Toast.makeText(VpnDialogActivity.this, R.string.vpn_reconnect_msg, Toast.LENGTH_SHORT).show();
            intent = new Intent(VpnDialogActivity.this, CharonVpnService.class);
            intent.putExtra("KEY_RECONNECT", true);
            startService(intent);
        }
    }

}

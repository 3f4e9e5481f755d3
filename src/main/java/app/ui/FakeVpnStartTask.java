/*
 * Runnable that sends CharonVpnService a start request whose KEY_FAKE_MODE extra is true, with the
 * MainActivity as the context. Each run sends one more start request.
 */
package app.ui;

import android.content.Intent;

import org.mivenia.xspeed.activity.MainActivity;
import org.mivenia.xspeed.logic.CharonVpnService;

public class FakeVpnStartTask implements Runnable {
    public final MainActivity activity;

    public FakeVpnStartTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(this.activity, CharonVpnService.class);
        intent.putExtra("KEY_FAKE_MODE", true);
        this.activity.startService(intent);
    }
}

/*
 * Flips the enabled flag of the TsSettingActivity's manager on each click, with a long toast for
 * the new state. When switching on, it reloads the manager's store for its key and asks the server
 * for settings changed since the stored update time. The reply goes to the manager's callback. The
 * activity then refreshes its status view and finishes.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import org.raptorgame.gameapp.R;
import org.mivenia.xspeed.activity.TsSettingActivity;
import org.mivenia.xspeed.api.ApiRequest;
import org.mivenia.xspeed.api.ApiUtil;
import app.model.AppPrefs;
import app.util2.TsManager;

// 开关按钮点击
public class TsSettingToggleListener implements View.OnClickListener {
    public final TsSettingActivity activity;

    public TsSettingToggleListener(TsSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        boolean tsEnabled;
        synchronized (activity.tsSettingManager) {
            // Only the read of the flag is done under the manager's lock; setEnabled below runs
            // outside it.
            tsEnabled = activity.tsSettingManager.enabled;
        }
        if (tsEnabled) {
            activity.tsSettingManager.setEnabled(false);
            Toast.makeText(activity, R.string.ts_status_close_toast, Toast.LENGTH_LONG).show();
        } else {
            activity.tsSettingManager.setEnabled(true);
            TsManager manager = activity.tsSettingManager;
            // The store is reloaded before the request, so the callback starts from the stored
            // state for this key.
            manager.store.load(manager.key);
            // request the latest settings since the stored update time
            AppPrefs prefs = AppPrefs.getInstance(manager.context);
            ApiRequest request = new ApiRequest();
            request.setGateways(prefs.getHosts());
            request.setPath("/api/tsSetting.json");
            // String concatenation turns the stored update time into the parameter text; for
            // example, 0 becomes "0".
            request.addParam("updateTime", "" + prefs.getTsUpdateTime(manager.key));
            ApiUtil.sendRequest(request, manager.callback);
            Toast.makeText(activity, R.string.ts_status_open_toast, Toast.LENGTH_LONG).show();
        }
        // The status is refreshed before finish, so it reflects the value just set.
        activity.updateStatus();
        activity.finish();
    }
}

/*
 * Process-wide singleton for the TS setting. It keeps an on/off flag in memory and in the app
 * preferences, plus a Store holding the newest server notice. The callback is handed to a request
 * for the setting; on success it compares the answer's update time with the stored one. A newer
 * notice is passed to Store.save, which persists the notice and its time together. The flag is
 * read once in the constructor and written through setEnabled.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

import app.model.AppPrefs;
import app.model.NoticeVo;

import org.json.JSONObject;
import org.mivenia.xspeed.api.ApiCallback;
import org.mivenia.xspeed.api.ApiConstant;
import org.mivenia.xspeed.api.ApiResult;

/**
 * The TS setting: an on/off flag and the newest notice from /api/tsSetting.json, both kept in the
 * app preferences. Read and change the flag while holding the manager's lock.
 */
public class TsManager {
    private static TsManager instance;

    public final Context context;
    /** the os type the settings are kept under (see AppPrefs.getTsUpdateTime) */
    public final String key = ApiConstant.PLATFORM;
    public final Store store = new Store();
    public boolean enabled;

    /** Stores the notice the server answers when it is newer than the stored one. */
    public final ApiCallback callback = new ApiCallback() {
        @Override
        public void onResult(ApiResult result) {
            // Only a strictly newer notice is kept: with 100 stored, an answer of 100 is ignored
            // and 101 is saved.
            if (result.isSuccess() && result.getData() instanceof NoticeVo
                    && ((NoticeVo) result.getData()).updateTime > AppPrefs.getInstance(context).getTsUpdateTime(key)) {
                store.save(key, (NoticeVo) result.getData());
            }
        }

        // A network error leaves the stored notice unchanged.
        @Override
        public void onNetworkError() {
        }
    };

    TsManager(Context context) {
        this.context = context;
        this.enabled = prefs().getBoolean("KEY_TS_ENABLED", false);
    }

    public static synchronized TsManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold an activity, and only
            // the first caller's context is ever used.
            instance = new TsManager(context.getApplicationContext());
        }
        return instance;
    }

    final SharedPreferences prefs() {
        return AppPrefs.getInstance(context).prefs;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // commit writes synchronously, so the flag is on disk before the lock is released.
        prefs().edit().putBoolean("KEY_TS_ENABLED", enabled).commit();
    }

    /**
     * The stored notice per key, with its update time under KEY_TS_UPDATE_TIME_ + key.
     */
    public class Store {
        public NoticeVo notice;

        public void load(String key) {
            String noticeStr = prefs().getString("KEY_TS_NOTICE_" + key, null);
            try {
                // A missing string sets notice to null, while a parse failure leaves the previous
                // notice in place.
                notice = noticeStr == null ? null : new NoticeVo(new JSONObject(noticeStr));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final void save(String key, NoticeVo vo) {
            try {
                JSONObject json = new JSONObject();
                json.put("country", vo.country);
                json.put("content", vo.content);
                json.put("updateTime", vo.updateTime);
                // The notice text and its update time go in one commit, so the stored time always
                // matches the stored notice.
                prefs().edit().putString("KEY_TS_NOTICE_" + key, json.toString())
                        .putLong("KEY_TS_UPDATE_TIME_" + key, vo.updateTime).commit();
                // The in-memory notice changes only after the commit call; if building the JSON
                // fails, nothing changes.
                notice = vo;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Wraps one SharedPreferences file to store and restore app state: the device id, the user, the
 * current location, the allowed apps, the API gateways and cached JSON models. A single shared
 * instance is created lazily by getInstance. The constructor loads the allowed-app set once;
 * callers then edit it in memory and write it back with saveAllowApps. Models are stored as JSON
 * strings and rebuilt on read, and parse errors are printed and become null or empty results.
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;

import app.util4.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mivenia.xspeed.model.UserVo;

public class AppPrefs {
    /**
     * Set by getInstance; selectLocation and saveCurrentLocation read through it, so getInstance
     * must have run before they are called.
     */
    public static AppPrefs instance;
    public SharedPreferences prefs;
    public Context context;
    /**
     * Synchronized set of app strings; iterating it requires holding its lock, as saveAllowApps
     * does.
     */
    public Set allowedApps = Collections.synchronizedSet(new HashSet<>());

    public AppPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("ship_preference", Context.MODE_MULTI_PROCESS);
        String appsStr = prefs.getString("KEY_ALLOW_APPS", "");
        Set set = new HashSet();
        if (appsStr != null) {
            // Splitting on "@@" and skipping empty pieces means an empty stored string gives an
            // empty set; for example "a@@b" yields {a, b}.
            for (String s : appsStr.split("@@")) {
                if (s.length() > 0)
                    set.add(s);
            }
        }
        // Copies into the synchronized set so that later access goes through its lock.
        this.allowedApps.addAll(set);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the first caller's
     * context is kept, and contexts passed later are ignored.
     */
    public static synchronized AppPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new AppPrefs(context);
        }
        return instance;
    }

    public String getDeviceId() {
        String deviceId = prefs.getString("KEY_DEVICE_ID", null);
        // The first call generates a random UUID and commits it synchronously, so later calls
        // return the same id.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("KEY_DEVICE_ID", deviceId);
            editor.commit();
        }
        return deviceId;
    }

    /**
     * This flag and the allow-all flag both default to true when they have never been saved.
     */
    public boolean isShowPurchase() {
        return prefs.getBoolean("KEY_SHOW_PURCHASE", true);
    }

    public boolean isAllowAll() {
        return prefs.getBoolean("KEY_ALLOW_ALL", true);
    }

    /**
     * The key is suffixed with osType, giving one timestamp per type; zero means nothing has been
     * saved for that type.
     */
    public long getTsUpdateTime(String osType) {
        return prefs.getLong("KEY_TS_UPDATE_TIME_" + osType, 0);
    }

    // Built-in hosts in random order, then the saved gateways, then the preferred gateway if set and not listed yet
    public List getHosts() {
        List hosts = new ArrayList();
        if (!hosts.contains("host1.example")) {
            hosts.add("host1.example");
        }
        if (!hosts.contains("host2.example")) {
            hosts.add("host2.example");
        }
        if (!hosts.contains("host3.example")) {
            hosts.add("host3.example");
        }
        if (!hosts.contains("host4.example")) {
            hosts.add("host4.example");
        }
        if (!hosts.contains("host5.example")) {
            hosts.add("host5.example");
        }
        if (!hosts.contains("host6.example")) {
            hosts.add("host6.example");
        }
        // Shuffling happens before anything else is appended, so only the built-in hosts change
        // order between calls, and stored gateways keep their saved order after them.
        Collections.shuffle(hosts);
        for (String gw : (List<String>) getApiGateways()) {
            if (!hosts.contains(gw)) {
                hosts.add(gw);
            }
        }
        if (!CommonUtils.isBlank(prefs.getString("KEY_PREFER_GW", "")) && !hosts.contains(prefs.getString("KEY_PREFER_GW", ""))) {
            hosts.add(prefs.getString("KEY_PREFER_GW", ""));
        }
        return hosts;
    }

    public final List getApiGateways() {
        String gwStr = prefs.getString("KEY_API_GATEWAY", "");

        List gws = new ArrayList();
        if (gwStr != null) {
            // For example "a;;b" splits to a, an empty piece and b; the empty piece is dropped,
            // giving [a, b].
            String[] gwArr = gwStr.split(";");
            if (gwArr.length > 0) {
                for (String gw : gwArr) {
                    if (gw.length() > 0) {
                        gws.add(gw);
                    }
                }
            }
        }
        return gws;
    }

    public List getLocationList() {
        String locationListStr = prefs.getString("KEY_LOCATION_LIST", null);
        if (locationListStr != null) {
            // Malformed JSON or a bad element is printed, and the list parsed up to that point is
            // returned, possibly empty; a missing key also gives an empty list.
            try {
                List list = new ArrayList();
                try {
                    JSONArray jsonArr = new JSONArray(locationListStr);
                    for (int i = 0; i < jsonArr.length(); i++) {
                        list.add(new LocationVo(jsonArr.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList();
    }

    /**
     * Matches by location code only, through LocationVo.equals, and otherwise falls back to the
     * first entry; a missing saved location also falls back. Example: with "c" saved and the list
     * [a, b], it selects a and stores it as current. On an empty list it returns null and saves
     * nothing.
     */
    public LocationVo selectLocation(List list) {
        String loc = instance.getCurrentLocation();
        LocationVo selected = null;
        LocationVo vo = new LocationVo();
        vo.location = loc;
        if (list.contains(vo)) {
            selected = (LocationVo) list.get(list.indexOf(vo));
        } else {
            if (list.size() > 0) {
                selected = (LocationVo) list.get(0);
            }
        }
        if (selected != null) {
            saveCurrentLocation(selected);
        }
        return selected;
    }

    public String getCurrentLocation() {
        return prefs.getString("KEY_CURRENT_LOCATION", null);
    }

    // 保存当前选中的位置
    public void saveCurrentLocation(LocationVo locationVo) {
        // Null is ignored, so the stored location stays unchanged.
        if (locationVo == null) {
            return;
        }
        SharedPreferences.Editor editor = instance.prefs.edit();
        // Code and display name are written in one commit so they stay paired.
        editor.putString("KEY_CURRENT_LOCATION", locationVo.location);
        editor.putString("KEY_CURRENT_LOCATION_NAME", locationVo.name);
        editor.commit();
    }

    /**
     * Joins elements by their string form using ";", the separator getApiGateways splits on; [a,
     * b] gives "a;b" and an empty list gives "".
     */
    public final String joinList(List list) {
        StringBuilder builder = new StringBuilder();
        for (Object s : list) {
            if (builder.length() > 0) {
                builder.append(";");
            }
            builder.append(s);
        }
        return builder.toString();
    }

    public VersionVo getVersion() {
        // Returns null when nothing is stored or the stored text is not a valid JSON object.
        String versionStr = prefs.getString("KEY_VERSION", null);
        if (versionStr != null) {
            try {
                JSONObject json = new JSONObject(versionStr);
                return new VersionVo(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public UserVo getUser() {
        // Returns null when no user is stored or the stored text cannot be parsed as JSON.
        String userStr = prefs.getString("KEY_USERVO", null);
        if (userStr != null) {
            try {
                JSONObject userJson = new JSONObject(userStr);
                return new UserVo(userJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void saveUsername(String userName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("KEY_USERNAME", userName);
        editor.commit();
    }

    /**
     * Only the nine fields below go into the stored JSON; channel is kept under its own key
     * instead.
     */
    public void saveUser(UserVo vo) {
        if (vo != null) {
            SharedPreferences.Editor editor = prefs.edit();
            String userStr = null;
            try {
                JSONObject userJson = new JSONObject();
                userJson.put("username", vo.username);
                userJson.put("token", vo.token);
                userJson.put("status", vo.status);
                userJson.put("vipEndTimeStr", vo.vipEndTimeStr);
                userJson.put("expireTimeLocal", vo.expireTimeLocal);
                userJson.put("unViewedTicketCount", vo.unViewedTicketCount);
                userJson.put("wxChannel", vo.wxChannel);
                userJson.put("trial", vo.trial);
                userJson.put("trialTime", vo.trialTime);

                userStr = userJson.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If building the JSON failed, userStr is null, and a null putString removes the key,
            // so getUser then returns null.
            editor.putString("KEY_USERVO", userStr);
            editor.commit();
            saveUsername(vo.username);

            // Channel is saved only when it is non-empty, so an empty value keeps the previously
            // stored one.
            if (vo.channel != null && vo.channel.length() > 0) {
                editor = prefs.edit();
                editor.putString("KEY_CHANNEL", vo.channel);
                editor.commit();
            }
        }
    }

    public String getTempOrderId() {
        return prefs.getString("KEY_TEMP_ORDER_ID", null);
    }

    public void saveAllowApps() {
        SharedPreferences.Editor editor = prefs.edit();
        StringBuilder builder = new StringBuilder("");
        // Holds the set's lock while iterating so concurrent edits cannot break the loop; entries
        // are joined by "@@" to match the constructor's split, so {a, b} is saved as "a@@b" in set
        // order.
        synchronized (this.allowedApps) {
            for (Object obj : this.allowedApps) {
                String app = (String) obj;
                if (builder.length() > 0)
                    builder.append("@@");

                builder.append(app);
            }
        }
        editor.putString("KEY_ALLOW_APPS", builder.toString());
        editor.commit();
    }

}

/*
 * Holds an activity entry read from one JSON object, with five optional string fields that stay
 * null when their key is absent.
 */
package app.model;

import org.json.JSONObject;

public class ActivityInfo extends BaseVo {
    public String key;
    public String desc;
    public String action;
    public String targetText;
    public String targetUrl;

    public ActivityInfo(JSONObject json) {
        // Any read error is printed and ends parsing, so fields after the failing key stay null
        // while earlier ones keep their values.
        try {
            if (json.has("key")) {
                this.key = json.getString("key");
            }
            if (json.has("desc")) {
                this.desc = json.getString("desc");
            }
            if (json.has("action")) {
                this.action = json.getString("action");
            }
            if (json.has("targetText")) {
                this.targetText = json.getString("targetText");
            }
            if (json.has("targetUrl")) {
                this.targetUrl = json.getString("targetUrl");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

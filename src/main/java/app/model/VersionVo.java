/*
 * Version information parsed from JSON: numeric version, version name, url, description and
 * platform. AppPrefs.getVersion rebuilds it from a stored JSON string, and AppConfigVo builds it
 * from its version key.
 */
package app.model;

import org.json.JSONObject;

public class VersionVo extends BaseVo {
    public int version;
    public String versionName;
    public String url;
    public String desc;
    public String platform;

    public VersionVo(JSONObject json) {
        try {
            if (json.has("platform")) {
                this.platform = json.getString("platform");
            }
            if (json.has("version")) {
                // Zero when absent, and also when reading platform failed first.
                this.version = json.getInt("version");
            }
            if (json.has("versionName")) {
                this.versionName = json.getString("versionName");
            }
            if (json.has("url")) {
                this.url = json.getString("url");
            }
            if (json.has("desc")) {
                this.desc = json.getString("desc");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

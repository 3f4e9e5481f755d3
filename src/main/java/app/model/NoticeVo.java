/*
 * Notice parsed from JSON with a country, content and an update time; absent keys leave null or
 * zero, and an update time that cannot be read as a long stops parsing.
 */
package app.model;

import org.json.JSONObject;

public class NoticeVo extends BaseVo {

    public String country;
    /**
     * Zero when the key is missing.
     */
    public long updateTime;
    public String content;


    public NoticeVo(JSONObject json) {
        try {
            if (json.has("country")) {
                this.country = json.getString("country");
            }
            if (json.has("content")) {
                this.content = json.getString("content");
            }
            if (json.has("updateTime")) {
                this.updateTime = json.getLong("updateTime");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

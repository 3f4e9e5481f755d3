/*
 * Builds a user record from one JSON object, copying each key that is present into a public field
 * in a fixed order.
 */
package org.mivenia.xspeed.model;

import app.model.BaseVo;

import org.json.JSONObject;

public class UserVo extends BaseVo {
    public String username;
    public String token;
    /**
     * Primitive fields read 0 or false when their key is missing, which cannot be told apart from
     * a stored 0 or false.
     */
    public int status;
    public String vipEndTimeStr;
    public long expireTimeLocal;
    public int unViewedTicketCount;
    public String wxChannel;
    public boolean trial;
    public long trialTime;
    /**
     * This is the last key read, so a failure on any earlier key also loses the channel.
     */
    public String channel;

    /**
     * Reads the keys AppPrefs.saveUser writes, plus channel. A failing key leaves the keys after
     * it unset.
     */
    public UserVo(JSONObject json) {
        try {
            if (json.has("username")) {
                this.username = json.getString("username");
            }
            if (json.has("token")) {
                this.token = json.getString("token");
            }
            if (json.has("status")) {
                this.status = json.getInt("status");
            }
            if (json.has("vipEndTimeStr")) {
                this.vipEndTimeStr = json.getString("vipEndTimeStr");
            }
            if (json.has("expireTimeLocal")) {
                this.expireTimeLocal = json.getLong("expireTimeLocal");
            }
            if (json.has("unViewedTicketCount")) {
                this.unViewedTicketCount = json.getInt("unViewedTicketCount");
            }
            if (json.has("wxChannel")) {
                this.wxChannel = json.getString("wxChannel");
            }
            if (json.has("trial")) {
                // getBoolean accepts true or false, and also the strings "true" and "false".
                this.trial = json.getBoolean("trial");
            }
            if (json.has("trialTime")) {
                this.trialTime = json.getLong("trialTime");
            }
            if (json.has("channel")) {
                this.channel = json.getString("channel");
            }
        } catch (Exception e) {
            // Errors are only printed, so the object keeps whatever was read before the failure.
            e.printStackTrace();
        }
    }
}

/*
 * Model built from a JSON response; a status value that cannot be read as an int is printed, not
 * thrown.
 */
package app.model;

import org.json.JSONObject;

public class StatusVo extends BaseVo {
    public StatusVo(JSONObject json) {
        try {
            if (json.has("status")) {
                int status = json.getInt("status");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

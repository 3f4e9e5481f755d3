/*
 * Model built from a JSON object; a content value that cannot be read as a string is printed, not
 * thrown.
 */
package app.model;

import org.json.JSONObject;

public class ContentVo extends BaseVo {

    public ContentVo(JSONObject json) {
        try {
            if (json.has("content")) {
                String content = json.getString("content");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

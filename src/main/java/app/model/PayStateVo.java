/*
 * Model built from a JSON response; a payState value that cannot be read as an integer is printed,
 * not thrown.
 */
package app.model;

import org.json.JSONObject;

public class PayStateVo extends BaseVo {
    public PayStateVo(JSONObject json) {
        try {
            if (json.has("payState")) {
                int payState = json.getInt("payState");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Describes one payment option parsed from JSON, as listed in the app configuration's
 * paymentConfigs.
 */
package app.model;

import org.json.JSONObject;

public class PayMethodVo extends BaseVo {
    public String payMethod;
    public String name;
    /**
     * False when the key is missing, and also when parsing failed on an earlier key.
     */
    public boolean requireConfirm;
    public String msg;
    public String extra;

    public PayMethodVo(JSONObject json) {
        try {
            if (json.has("payMethod")) {
                this.payMethod = json.getString("payMethod");
            }
            if (json.has("name")) {
                this.name = json.getString("name");
            }
            if (json.has("requireConfirm")) {
                this.requireConfirm = json.getBoolean("requireConfirm");
            }
            if (json.has("msg")) {
                this.msg = json.getString("msg");
            }
            if (json.has("extra")) {
                this.extra = json.getString("extra");
            }
        } catch (Exception e) {
            // Errors are printed rather than thrown, so a malformed entry still becomes an object
            // with some fields unset.
            e.printStackTrace();
        }
    }

}

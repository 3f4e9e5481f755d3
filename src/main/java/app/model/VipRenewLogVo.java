/*
 * One renewal log entry parsed from JSON with a payment id, description, cost, duration and
 * creation time.
 */
package app.model;

import org.json.JSONObject;

public class VipRenewLogVo extends BaseVo {
    public String paymentId;
    public String desc;
    /**
     * cost and createTime are kept as the strings supplied, so no number or date parsing happens
     * here.
     */
    public String cost;
    public int duration;
    public String createTime;

    public VipRenewLogVo(JSONObject json) {
        try {
            // type is read first, so a value that cannot be read as an int stops parsing before
            // every other field.
            if (json.has("type")) {
                int type = json.getInt("type");
            }
            if (json.has("desc")) {
                this.desc = json.getString("desc");
            }
            if (json.has("cost")) {
                this.cost = json.getString("cost");
            }
            if (json.has("duration")) {
                this.duration = json.getInt("duration");
            }
            if (json.has("createTime")) {
                this.createTime = json.getString("createTime");
            }
            // paymentId is read last and stays null if anything before it fails.
            if (json.has("paymentId")) {
                this.paymentId = json.getString("paymentId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public VipRenewLogVo() {
    }
}

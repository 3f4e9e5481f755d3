/*
 * Payment order parsed from JSON whose six fields are all optional strings; the empty constructor
 * lets callers fill the fields themselves.
 */
package app.model;

import org.json.JSONObject;

public class PayOrder extends BaseVo {

    public String type;
    public String orderNo;
    public String payUrl;
    public String tip;
    public String param1;
    public String referer;

    public PayOrder(JSONObject json) {
        try {
            // Keys are read in this order, not in field order, so a bad orderNo value leaves every
            // field null, while a bad referer loses only referer.
            if (json.has("orderNo")) {
                this.orderNo = json.getString("orderNo");
            }
            if (json.has("payUrl")) {
                this.payUrl = json.getString("payUrl");
            }
            if (json.has("type")) {
                this.type = json.getString("type");
            }
            if (json.has("tip")) {
                this.tip = json.getString("tip");
            }
            if (json.has("param1")) {
                this.param1 = json.getString("param1");
            }
            if (json.has("referer")) {
                this.referer = json.getString("referer");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PayOrder() {
    }
}

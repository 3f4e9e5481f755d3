/*
 * Payment record model built from one JSON object; a value of the wrong type for amountStr or
 * payDateMills is printed rather than thrown.
 */
package app.model;

import org.json.JSONObject;

public class PaymentRecordVo extends BaseVo {
    public PaymentRecordVo(JSONObject json) {
        try {
            if (json.has("amountStr")) {
                String amountStr = json.getString("amountStr");
            }
            if (json.has("payDateMills")) {
                long payDateMills = json.getLong("payDateMills");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

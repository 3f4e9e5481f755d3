/*
 * Wraps the paymentVos array of a JSON response as a list of PaymentRecordVo objects in array
 * order.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentListVo extends BaseVo {
    public List paymentVos = new ArrayList();

    public PaymentListVo(JSONObject json) {
        try {
            if (json.has("paymentVos")) {
                JSONArray jsonArray = json.getJSONArray("paymentVos");
                // A non-object element stops the loop and keeps the records already added; a
                // missing key leaves the list empty.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    paymentVos.add(new PaymentRecordVo(o));

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Builds a list of VipRenewLogVo from the vipRenewLogs array of a JSON object, in array order.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipRenewLogListVo extends BaseVo {
    public List vipRenewLogs = new ArrayList();

    public VipRenewLogListVo(JSONObject json) {
        try {
            if (json.has("vipRenewLogs")) {
                JSONArray jsonArray = json.getJSONArray("vipRenewLogs");
                // A non-object element ends the loop with earlier entries kept; a missing key or
                // the empty constructor gives an empty list.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    vipRenewLogs.add(new VipRenewLogVo(o));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public VipRenewLogListVo() {
    }
}

/*
 * Pairs a location with its gateways, both parsed from one JSON object.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mivenia.xspeed.model.GatewayVo;

public class SpeedTestVo extends BaseVo {
    public LocationVo location;
    /**
     * Typed as a GatewayVo list, unlike the raw lists in the other models, and starts empty.
     */
    public List<GatewayVo> gateways = new ArrayList();

    public SpeedTestVo(JSONObject json) {

        try {
            // location is read before gateways, so a location value that is not an object leaves
            // location null and the gateway list empty.
            if (json.has("location")) {
                JSONObject jsonObject = json.getJSONObject("location");
                this.location = new LocationVo(jsonObject);
            }
            if (json.has("gateways")) {
                JSONArray jsonArray = json.getJSONArray("gateways");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject gatewayObj = jsonArray.getJSONObject(i);
                    this.gateways.add(new GatewayVo(gatewayObj));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SpeedTestVo() {
    }
}

/*
 * Holds node configuration parsed from one JSON object: a few string settings, the user and two
 * gateway lists. Keys are read in a fixed order inside one try block, so a failure such as a
 * non-object element stops parsing there. Earlier fields keep their values, and the rest stay null
 * or empty. The empty constructor gives empty lists and null fields.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mivenia.xspeed.model.GatewayVo;
import org.mivenia.xspeed.model.UserVo;

public class NodeConfigVo extends BaseVo {
    public String geo;
    public String ssCheck;
    public String ssAPK;
    /**
     * Both lists start empty and receive GatewayVo elements in JSON array order.
     */
    public List gateways = new ArrayList();
    public List relayGateways = new ArrayList();
    public UserVo user;

    public NodeConfigVo() {
    }

    public NodeConfigVo(JSONObject json) {
        try {
            if (json.has("geo")) {
                this.geo = json.getString("geo");
            }
            if (json.has("user")) {
                JSONObject userJson = json.getJSONObject("user");
                this.user = new UserVo(userJson);
            }
            if (json.has("ssCheck")) {
                this.ssCheck = json.getString("ssCheck");
            }
            if (json.has("ssAPK")) {
                this.ssAPK = json.getString("ssAPK");
            }

            // gateways is filled before relayGateways, so an error inside gateways leaves
            // relayGateways empty.
            if (json.has("gateways")) {
                JSONArray jsonArray = json.getJSONArray("gateways");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    gateways.add(new GatewayVo(o));
                }
            }
            if (json.has("relayGateways")) {
                JSONArray jsonArray = json.getJSONArray("relayGateways");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    relayGateways.add(new GatewayVo(o));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

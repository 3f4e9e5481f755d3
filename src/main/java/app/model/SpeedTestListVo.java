/*
 * Collects SpeedTestVo entries from the speedTest array of a JSON object, in array order.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpeedTestListVo extends BaseVo {
    public List speedTests = new ArrayList();

    public SpeedTestListVo(JSONObject json) {
        try {
            // The key is singular, speedTest, while the field is plural. A missing key leaves the
            // list empty, and a bad element stops the loop after the entries already added.
            if (json.has("speedTest")) {
                JSONArray jsonArray = json.getJSONArray("speedTest");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    this.speedTests.add(new SpeedTestVo(o));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SpeedTestListVo() {
    }
}

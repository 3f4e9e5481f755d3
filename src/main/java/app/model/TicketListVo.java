/*
 * Turns the tickets array of a JSON object into TicketMessageVo entries, preserving array order.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketListVo extends BaseVo {
    public List tickets = new ArrayList();

    public TicketListVo(JSONObject json) {
        try {
            if (json.has("tickets")) {
                JSONArray jsonArray = json.getJSONArray("tickets");
                // Stops at the first non-object element and keeps earlier messages; with no
                // tickets key the list stays empty.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    tickets.add(new TicketMessageVo(o));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TicketListVo() {
    }
}

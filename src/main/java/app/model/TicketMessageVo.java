/*
 * One ticket message parsed from JSON with an id, a sender flag, text, a viewed flag and a
 * creation time.
 */
package app.model;

import org.json.JSONObject;

public class TicketMessageVo extends BaseVo {
    public int id;
    /**
     * fromUser and viewed are false when their keys are absent.
     */
    public boolean fromUser;
    public String content;
    public long createTimeMills;
    public boolean viewed;

    public TicketMessageVo(JSONObject json) {
        try {
            if (json.has("id")) {
                this.id = json.getInt("id");
            }
            if (json.has("isTicket")) {
                boolean isTicket = json.getBoolean("isTicket");
            }
            if (json.has("fromUser")) {
                this.fromUser = json.getBoolean("fromUser");
            }
            if (json.has("content")) {
                this.content = json.getString("content");
            }
            if (json.has("viewed")) {
                this.viewed = json.getBoolean("viewed");
            }
            // createTimeMills is read last, so any earlier failure leaves it at zero.
            if (json.has("createTimeMills")) {
                this.createTimeMills = json.getLong("createTimeMills");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The empty constructor leaves id and time at zero, the flags false and content null.
     */
    public TicketMessageVo() {
    }
}

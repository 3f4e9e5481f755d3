/*
 * Purchasable product parsed from JSON, with a day count, display prices and numeric prices. It is
 * Serializable, so whole instances can be written out with Java serialization.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ProductVo extends BaseVo implements Serializable {
    public String id;
    public String name;
    public String desc;
    /**
     * Zero when day is absent; org.json's getInt also accepts numeric strings and truncates
     * decimals.
     */
    public int day;
    /**
     * priceOld and priceNew are kept as the text given, separate from the numeric price and
     * priceUsd.
     */
    public String priceOld;
    public String priceNew;
    public double price;
    public double priceUsd;
    public boolean special;

    public ProductVo(JSONObject json) {
        try {
            if (json.has("id")) {
                this.id = json.getString("id");
            }
            if (json.has("name")) {
                this.name = json.getString("name");
            }
            if (json.has("day")) {
                this.day = json.getInt("day");
            }
            if (json.has("priceOld")) {
                this.priceOld = json.getString("priceOld");
            }
            if (json.has("priceNew")) {
                this.priceNew = json.getString("priceNew");
            }
            if (json.has("price")) {
                this.price = json.getDouble("price");
            }
            if (json.has("priceUsd")) {
                this.priceUsd = json.getDouble("priceUsd");
            }
            if (json.has("special")) {
                this.special = json.getBoolean("special");
            }
            // desc is read last, so any earlier failure leaves it null.
            if (json.has("desc")) {
                this.desc = json.getString("desc");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields stay null, zero or false until the caller sets them.
     */
    public ProductVo() {
    }
}

/*
 * Builds the application configuration from one JSON object, turning nested objects and arrays
 * into the user, location, product, payment, version and activity models. Each key is read only if
 * present, and the three lists start empty and grow in array order. All parsing runs in one try
 * block, so the first failing key prints its stack trace and leaves every later field at its
 * default. The no-argument constructor gives empty lists, null references and false or zero
 * primitives.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mivenia.xspeed.model.UserVo;

public class AppConfigVo extends BaseVo {
    public UserVo user;
    /**
     * Raw lists whose elements the constructor fills: locations gets LocationVo, products gets
     * ProductVo and paymentConfigs gets PayMethodVo.
     */
    public List locations = new ArrayList();
    public List products = new ArrayList();
    public List paymentConfigs = new ArrayList();
    public VersionVo version;
    public String notice;
    public ActivityInfo activity;
    public boolean fakeMode;
    public boolean showPurchase;
    public int payFromAliPay;
    public int payFromWx;
    public String preferGw;

    public AppConfigVo(JSONObject json) {
        try {
            if (json.has("user")) {
                this.user = new UserVo(json.getJSONObject("user"));
            }
            if (json.has("locations")) {
                JSONArray locationsArray = json.getJSONArray("locations");
                // A non-object element makes getJSONObject throw, which ends the whole constructor
                // and not just this loop, so version, activity and the flags after it are lost
                // too.
                for (int i = 0; i < locationsArray.length(); i++) {
                    locations.add(new LocationVo(locationsArray.getJSONObject(i)));
                }
            }
            if (json.has("products")) {
                JSONArray productsArray = json.getJSONArray("products");
                for (int i = 0; i < productsArray.length(); i++) {
                    products.add(new ProductVo(productsArray.getJSONObject(i)));
                }
            }
            if (json.has("paymentConfigs")) {
                JSONArray paymentConfigsArray = json.getJSONArray("paymentConfigs");
                for (int i = 0; i < paymentConfigsArray.length(); i++) {
                    paymentConfigs.add(new PayMethodVo(paymentConfigsArray.getJSONObject(i)));
                }
            }
            if (json.has("version")) {
                this.version = new VersionVo(json.getJSONObject("version"));
            }
            if (json.has("activity")) {
                this.activity = new ActivityInfo(json.getJSONObject("activity"));
            }
            if (json.has("fakeMode")) {
                this.fakeMode = json.getBoolean("fakeMode");
            }
            if (json.has("showPurchase")) {
                this.showPurchase = json.getBoolean("showPurchase");
            }
            if (json.has("payFrom")) {
                int payFrom = json.getInt("payFrom");
            }
            if (json.has("payFromAliPay")) {
                this.payFromAliPay = json.getInt("payFromAliPay");
            } else {
                this.payFromAliPay = 0;
            }
            if (json.has("payFromWx")) {
                this.payFromWx = json.getInt("payFromWx");
            } else {
                this.payFromWx = 0;
            }
            if (json.has("notice")) {
                this.notice = json.getString("notice");
            }
            if (json.has("preferGw")) {
                this.preferGw = json.getString("preferGw");
            }
        } catch (Exception e) {
            // Swallowing the exception means callers get a partly filled object rather than an
            // error.
            e.printStackTrace();
        }
    }

    public AppConfigVo() {
    }
}

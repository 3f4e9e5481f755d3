/*
 * Describes one selectable location that is parsed from JSON and written back by toJson using the
 * same five keys. Equality depends only on the location code, which list lookups such as
 * AppPrefs.selectLocation rely on.
 */
package app.model;

import org.json.JSONObject;

public class LocationVo extends BaseVo {

    public String location;
    public String country;
    public String name;
    public String nameLocale;
    /**
     * Zero unless the JSON supplies speed.
     */
    public double speed = 0;

    public LocationVo() {
    }

    public LocationVo(JSONObject json) {
        try {
            if (json.has("location")) {
                this.location = json.getString("location");
            }
            if (json.has("country")) {
                this.country = json.getString("country");
            }
            if (json.has("name")) {
                this.name = json.getString("name");
            }
            if (json.has("nameLocale")) {
                this.nameLocale = json.getString("nameLocale");
            }
            if (json.has("speed")) {
                this.speed = json.getDouble("speed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Equal only when this object has a non-null location equal to the other's; country, name and
     * speed are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LocationVo) {
            if (this.location != null && this.location.equals(((LocationVo) obj).location)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every field is put, but org.json removes a key when its value is null, so null fields are
     * left out of the result.
     */
    public final JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("location", location);
            json.put("country", country);
            json.put("name", name);
            json.put("nameLocale", nameLocale);
            json.put("speed", speed);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if a put throws, for example for a NaN or infinite speed, which org.json
        // rejects.
        return null;
    }
}

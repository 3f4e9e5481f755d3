/*
 * Shared map from country code to flag drawable, with a lookup that falls back to the default
 * entry.
 */
package app.util2;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Country flags by country code, filled by ShipApplication. Use under the DrawableCache.class lock.
 */
public class DrawableCache {
    public static final Map<String, Drawable> flags = new HashMap<String, Drawable>();

    /**
     * An unknown or null country gives the "default" flag.
     */
    public static synchronized Drawable getDrawable(String country) {
        Drawable flag = flags.get(country);
        // If no "default" entry was added either, the result is null.
        return flag != null ? flag : flags.get("default");
    }
}

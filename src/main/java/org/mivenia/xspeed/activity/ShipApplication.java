/*
 * Runs once when the process starts. It initialises ApiUtil, then fills the shared
 * DrawableCache.flags map with one flag drawable per region code plus a "default" entry.
 */
package org.mivenia.xspeed.activity;

import android.app.Application;
import android.content.res.Resources;

import app.util2.DrawableCache;

import org.raptorgame.gameapp.R;
import org.mivenia.xspeed.api.ApiUtil;

public class ShipApplication extends Application {
    
    @Override
    public void onCreate() {
        super.onCreate();

        ApiUtil.init();

        // The map is filled while holding the DrawableCache class lock, so only readers that lock
        // the same class are ordered with this fill.
        synchronized (app.util2.DrawableCache.class) {
            Resources resources = getResources();

            // Keys must be matched exactly as written here; most are two letters, but "sgp" has
            // three.
            DrawableCache.flags.put("us", resources.getDrawable(R.drawable.flag_us));
            DrawableCache.flags.put("ca", resources.getDrawable(R.drawable.flag_ca));
            DrawableCache.flags.put("jp", resources.getDrawable(R.drawable.flag_jp));
            DrawableCache.flags.put("hk", resources.getDrawable(R.drawable.flag_hk));
            DrawableCache.flags.put("cn", resources.getDrawable(R.drawable.flag_cn));
            DrawableCache.flags.put("de", resources.getDrawable(R.drawable.flag_de));
            DrawableCache.flags.put("fr", resources.getDrawable(R.drawable.flag_fr));
            DrawableCache.flags.put("uk", resources.getDrawable(R.drawable.flag_uk));
            DrawableCache.flags.put("au", resources.getDrawable(R.drawable.flag_au));
            DrawableCache.flags.put("nl", resources.getDrawable(R.drawable.flag_nl));
            DrawableCache.flags.put("ro", resources.getDrawable(R.drawable.flag_ro));
            DrawableCache.flags.put("in", resources.getDrawable(R.drawable.flag_in));
            DrawableCache.flags.put("br", resources.getDrawable(R.drawable.flag_br));
            DrawableCache.flags.put("sgp", resources.getDrawable(R.drawable.flag_sgp));
            DrawableCache.flags.put("kr", resources.getDrawable(R.drawable.flag_kr));
            DrawableCache.flags.put("tw", resources.getDrawable(R.drawable.flag_tw));

            DrawableCache.flags.put("default", resources.getDrawable(R.drawable.flag_default));
        }
    }
}

/*
 * Static helpers shared by the screens: two price formatters, the user's channel from the app
 * preferences, the installed version code, and the VPN engine's log text.
 */
package app.util2;

import android.content.Context;

import app.model.AppPrefs;
import app.util4.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

import org.mivenia.xspeed.api.ApiConstant;
import org.mivenia.xspeed.logic.CharonVpnService;

public class AppUtil {
    /**
     * Not thread-safe: use them while holding the AppUtil.class lock.
     */
    public static final DecimalFormat priceFormat = new DecimalFormat("0.##");
    /**
     * For example, priceFormat turns 12.5 into "12.5" and 12.0 into "12", while this format gives
     * "12.50" and "12.00".
     */
    public static final DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");

    /**
     * The channel the server gave the user (AppPrefs.saveUser keeps it), else the app's flavor.
     */
    public static String getChannel(Context context) {
        return AppPrefs.getInstance(context).prefs.getString("KEY_CHANNEL", ApiConstant.FLAVOR_GAME);
    }

    public static int getVersionCode(Context context) {
        // Any lookup failure is printed and yields 0, so callers always get a number.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The VPN engine's log (CharonVpnService.getLogFile), or null when there is none.
     */
    public static String readErrorLog(Context context) {
        File logFile = new File(CharonVpnService.getLogFile(context));
        // A missing file returns null at once, and a read failure also returns null after printing
        // the trace.
        if (!logFile.exists()) {
            return null;
        }
        try {
            return CommonUtils.readStreamToString(new FileInputStream(logFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

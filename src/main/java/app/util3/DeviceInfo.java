/*
 * Supplies device identifiers for the SDK: the telephony device id with a fixed fallback, and a
 * random key kept in EncryptedPrefs.
 */
package app.util3;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 终端信息；取不到时同 PayNetHelper 一样以 404 代替。
 */
public class DeviceInfo {

    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getImei(Context context) {
        try {
            // A missing permission, a missing telephony service or an empty id all end in the
            // fallback, because exceptions are swallowed.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                return imei.trim();
            }
        } catch (Exception e) {
        }
        return String.valueOf(404);
    }

    /**
     * 终端标识：首次生成后加密保存，之后一直相同。
     */
    public static String getTermKey(Context context) {
        String key = EncryptedPrefs.getEncryptedValue(context, "pre_term_key", "");
        // When nothing is stored yet, a new random UUID is generated and saved.
        if (TextUtils.isEmpty(key)) {
            key = UUID.randomUUID().toString();
            EncryptedPrefs.putEncryptedValue(context, "pre_term_key", key);
        }
        return key;
    }
}

/*
 * Reads and writes the SDK's own preferences file, encrypting both the key name and the value
 * before storing them.
 */
package app.util3;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import app.util4.CommonUtils;

import java.nio.charset.StandardCharsets;

/**
 * SDK 的 SharedPreferences：键和值都经 CommonUtils 的 RC4 加密后以 Base64 保存。
 */
public class EncryptedPrefs {

    /**
     * 读写两边用同一个 keyCipher 生成键名。
     */
    public static final KeyCipher keyCipher = new KeyCipher();

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("pay_sdk_prefs", Context.MODE_PRIVATE);
    }

    public static String getEncryptedValue(Context context, String key, String defValue) {
        // The key is encrypted the same way on read as on write, which is what lets the lookup
        // find the stored entry. A missing entry returns defValue untouched.
        String value = getPreferences(context).getString(keyCipher.encrypt(key), null);
        return value == null ? defValue : CommonUtils.decodeString(value);
    }

    public static void putEncryptedValue(Context context, String key, String value) {
        // commit stores synchronously, and NO_WRAP keeps the Base64 text free of line breaks.
        getPreferences(context).edit().putString(keyCipher.encrypt(key), keyCipher.encrypt(value)).commit();
    }

    public static class KeyCipher {

        public String encrypt(String text) {
            return Base64.encodeToString(CommonUtils.encryptBytes(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        }
    }
}

/*
 * Collects static helpers for the SDK: string checks, a symmetric RC4 routine with a fixed key
 * used by decodeString, encryptBytes and decryptBytes, date and color formatting, Material
 * animation and shape helpers, device and CPU probing, file and stream helpers, and HTTP posting.
 * The three post methods share one lazily built HttpClient from getHttpClient, so its timeouts and
 * scheme setup apply to every request. postFormAndParse reports failure by returning a
 * JSON-serialized QueryResponse with code 400. postFormWithCallback and postXml report through an
 * ErrorCallback and return the body or an empty string. The remaining state is a set of public
 * static fields that any caller may read or overwrite.
 */
package app.util4;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.resources.MaterialAttributes;

import com.google.gson.Gson;
import app.pay.bean.QueryResponse;
import app.ssl.ErrorCallback;
import app.util.StringHelper;
import app.util3.Constants;
import app.util3.EncryptedPrefs;
import app.util3.SdkConfig;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import c.b.a.a.x.h0;

import dxtx.dj.pay.pay_util.enums.LanguageHint;
import dxtx.dj.pay.pay_util.enums.SdkMode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

    /**
     * Writes the key only when value has visible characters, so a null, empty or whitespace-only
     * value leaves the JSON object unchanged instead of adding an empty entry.
     */
    public static void putIfNotBlank(JSONObject json, String key, String value) throws JSONException {
        if (isNotBlank(value)) {
            json.put(key, value);
        }
    }

    /**
     * Because of the trim, a string such as "  \t" counts as empty; isBlank below gives the same
     * result for every input.
     */
    public static boolean isEmptyOrBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Exact negation of isBlank: true only for a non-null string that keeps at least one character
     * after trim().
     */
    public static boolean isNotBlank(String s) {
        return s != null && s.trim().length() != 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Throws an IllegalArgumentException with no message when expect is false, so the stack trace
     * is the only clue to which check failed.
     */
    public static void checkArgument(boolean expect)
    {
        if (!expect)
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Euclidean distance via Math.hypot; for example, (0,0) to (3,4) gives 5.
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Length is measured after trimming, so 40 characters padded with spaces pass, while 39
     * characters plus padding fail; null yields false.
     */
    public static boolean isLongEnough(String str) {
        return str != null && str.trim().length() >= 40;
    }

    /**
     * Null comes back as null. Any failure in Base64 decoding, decryption or charset handling is
     * logged and the input is returned unchanged, so callers cannot tell a failed decode from text
     * that was never encoded.
     */
    public static String decodeString(String param) {
        if (param == null) {
            return null;
        }
        try {
            // The input is Base64 text whose decoded bytes go through the fixed-key RC4 of
            // decryptBytes; the result is then read as UTF-8.
            byte[] bytes = decryptBytes(Base64.decode(param.getBytes("UTF-8"), Base64.DEFAULT));
            // After trimming, tabs, line feeds and carriage returns are removed everywhere in the
            // string, not only at its ends.
            return new String(bytes, "UTF-8").trim().replace("\t", "").replace("\n", "").replace("\r", "");
        } catch (Throwable throwable) {
            Log.e("MID", "decode error", throwable);
        }
        return param;
    }

    public static byte[] decryptBytes(byte[] content) {
        // Uses the same fixed key as encryptBytes; since RC4 XORs with a keystream,
        // decryptBytes(encryptBytes(x)) returns x.
        return rc4Crypt(content, Base64.decode("MDNhOTc2NTExZTJjYmUzYTdmMjY4MDhmYjdhZjNjMDU=", Base64.DEFAULT));
    }

    public static byte[] encryptBytes(byte[] param) {
        // Must keep exactly the same key as decryptBytes; changing either key alone breaks the
        // round trip for every value produced by the other method.
        return rc4Crypt(param, Base64.decode("MDNhOTc2NTExZTJjYmUzYTdmMjY4MDhmYjdhZjNjMDU=", Base64.DEFAULT));
    }

    // RC4 stream cipher; the same call encrypts and decrypts
    public static byte[] rc4Crypt(byte[] clearBytes, byte[] key) {
        // Output length always equals input length, and an empty input returns an empty array. A
        // null clearBytes fails with a NullPointerException when its length is read.
        int[] s = new int[256];
        int[] repeatedKey = new int[256];
        int keyLen = key.length;
        // Rejects an empty key or one longer than 256 bytes, because the schedule below repeats
        // the key cyclically over 256 slots.
        if ((keyLen <= 0) || (keyLen > 256)) {
            throw new IllegalArgumentException("key must be between 1 and 256 bytes");
        }
        int i = 0;
        while (i < 256) {
            s[i] = i;
            // The key is tiled across 256 entries; a 3-byte key k fills the slots as k[0], k[1],
            // k[2], k[0], and so on. Signed bytes may be negative, but the & 0xFF below still
            // keeps j in 0–255, since the sum is taken modulo 256.
            repeatedKey[i] = key[(i % keyLen)];
            i++;
        }
        int j = 0;
        int t = 0;
        // Key scheduling swaps each slot t with slot j, which permutes 0–255 according to the key;
        // s must stay a permutation for the keystream to be reproducible on decryption.
        while (t < 256) {
            j = (j + s[t] + repeatedKey[t]) & 0xFF;
            int temp = s[t];
            s[t] = s[j];
            s[j] = temp;
            t++;
        }
        byte[] cipherBytes = new byte[clearBytes.length];

        int i2 = 0;
        int j1 = 0;
        // For every input byte, i2 steps by one modulo 256 and j1 accumulates s[i2]. The two
        // entries then swap, and the entry at (s[i2] + s[j1]) mod 256 is XORed with the input
        // byte.
        for (int it = 0; it < clearBytes.length; it++) {
            i2++;
            i2 &= 0xFF;
            // Binary + binds tighter than &, so this reads (j1 + s[i2]) & 0xFF.
            j1 = j1 + s[i2] & 0xFF;
            int temp = s[i2];
            s[i2] = s[j1];
            s[j1] = temp;
            cipherBytes[it] = ((byte) (s[((s[i2] + s[j1]) & 0xFF)] ^ clearBytes[it]));
        }
        return cipherBytes;
    }

    // In release mode due once per day, otherwise once per minute
    public static final boolean isPreInitialStepDue(Context context) {
        // Outside release mode, the stored value is read as a timestamp in milliseconds. With the
        // default of 1, the gap is huge, so a key that was never stored counts as due.
        long millis = 0l;
        if (SdkMode.RELEASE != SdkConfig.mode) {
            // Math.abs keeps the gap positive even if the clock moved backwards; for example,
            // stored 1,000,000 and now 1,030,000 give 30,000 ms, which is not yet due.
            millis = Math.abs(System.currentTimeMillis() - EncryptedPrefs.getPreferences(context).getLong(EncryptedPrefs.keyCipher.encrypt("pre_initial_step"), 1L));
            if (millis <= 60 * 1000) {
                return false;
            }
            return true;
        }
        // Release mode reads the same key as an int day of year and compares it with today's. For
        // example, saved 45 with today 45 gives false, and today 46 gives true. The default 0
        // never matches, because DAY_OF_YEAR starts at 1.
        int savedDayOfYear = EncryptedPrefs.getPreferences(context).getInt(EncryptedPrefs.keyCipher.encrypt("pre_initial_step"), 0);
        if (savedDayOfYear == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            return false;
        }
        return true;
    }

    public static String formatDate(long date) {
        // Delegates with no explicit formatter, so the year-dependent choice in the two-argument
        // overload applies.
        return formatDate(date, null);
    }

    /**
     * An explicit formatter wins and is used as given. Otherwise, the year is omitted when the
     * date falls in the same year as the calendar from h0.h() and included when it does not, in
     * the default locale.
     */
    public static String formatDate(long date, @Nullable SimpleDateFormat formatter) {
        Calendar today = h0.h();
        Calendar dateToFormat = h0.i();
        dateToFormat.setTimeInMillis(date);
        if (formatter != null) {
            return formatter.format(new Date(date));
        }
        if (today.get(Calendar.YEAR) == dateToFormat.get(Calendar.YEAR)) {
            return formatShortDate(date, Locale.getDefault());
        }
        return formatDateWithYear(date, Locale.getDefault());
    }

    public static String formatShortDate(long date, Locale locale) {
        // From API 24, the skeleton "MMMd" is passed to h0.c with the locale; earlier releases
        // derive a pattern from the platform's medium date format instead.
        if (Build.VERSION.SDK_INT >= 24) {
            SimpleDateFormat format = h0.c("MMMd", locale);
            return format.format(new Date(date));
        }
        AtomicReference timeSourceRef = h0.a;
        // Style 2 is DateFormat.MEDIUM; the cast to SimpleDateFormat is what lets the pattern be
        // read and rewritten below.
        DateFormat format = DateFormat.getDateInstance(2, locale);
        format.setTimeZone(h0.g());
        SimpleDateFormat originalFormat = (SimpleDateFormat) format;
        String pattern = originalFormat.toPattern();
        String yearChars = "yY";
        // The year characters are located through h0.b. When the index returned is not before the
        // pattern's end, the pattern is kept unchanged and the year stays in the output.
        int yearIndex = h0.b(pattern, yearChars, 1, 0);
        if (yearIndex < pattern.length()) {
            String monthDayChars = "EMd";
            String monthDayCommaChars = "EMd,";
            int monthDayIndex = h0.b(pattern, monthDayChars, 1, yearIndex);
            // Otherwise, the substring bounded by the indexes h0.b returns around the year is
            // replaced by one space, and the trimmed result becomes the pattern applied below.
            pattern = pattern.replace(pattern.substring(h0.b(pattern, monthDayIndex < pattern.length() ? monthDayCommaChars : monthDayChars, -1, yearIndex) + 1, monthDayIndex), " ").trim();
        }
        originalFormat.applyPattern(pattern);
        return originalFormat.format(new Date(date));
    }

    public static String formatDateWithYear(long date, Locale locale) {
        // Same split as formatShortDate: the "yMMMd" skeleton from API 24, otherwise the medium
        // date format with its year left in.
        if (Build.VERSION.SDK_INT >= 24) {
            SimpleDateFormat format = h0.c("yMMMd", locale);
            return format.format(new Date(date));
        }
        AtomicReference timeSourceRef = h0.a;
        DateFormat format = DateFormat.getDateInstance(2, locale);
        format.setTimeZone(h0.g());
        return format.format(new Date(date));
    }

    @ColorInt
    public static int blendColor(@ColorInt int backgroundColor, @ColorInt int overlayColor, @FloatRange(from = 0.0D, to = 1.0D) float ratio) {
        // The overlay's own alpha is scaled by ratio before compositing. For example, overlay
        // alpha 200 with ratio 0.5 becomes 100 and is then laid over backgroundColor; a ratio of 0
        // makes the overlay fully transparent.
        int softenedOverlay = ColorUtils.setAlphaComponent(overlayColor, Math.round(ratio * Color.alpha(overlayColor)));
        return ColorUtils.compositeColors(softenedOverlay, backgroundColor);
    }

    @ColorInt
    public static int applyAlpha(@ColorInt int color, @IntRange(from = 0L, to = 255L) int alpha) {
        // Multiplies the existing alpha rather than replacing it: a color with alpha 200 and alpha
        // 128 gives 200*128/255 = 100 after integer division.
        return ColorUtils.setAlphaComponent(color, Color.alpha(color) * alpha / 255);
    }

    @ColorInt
    public static int resolveThemeColor(@NonNull Context context, @AttrRes int themeAttr, @ColorInt int fallbackColor) {
        // Returns the raw data of the resolved attribute, which is a color only if the attribute
        // holds one; an attribute that does not resolve yields fallbackColor.
        TypedValue tv = MaterialAttributes.resolve(context, themeAttr);
        return tv != null ? tv.data : fallbackColor;
    }

    /**
     * Returns the raw response body on success. Every failure path instead returns the JSON of a
     * QueryResponse with code 400, so callers always receive text.
     */
    public static String postFormAndParse(String url, Map<String, String> formParamMap) {
        formParamMap.toString();
        int code = Constants.defaultCode;
        String resultMsg = "";

        // Each map entry becomes one form field; keys and values are passed through exactly as
        // stored.
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
        Iterator<Map.Entry<String, String>> iterator = formParamMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            formParams.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }

        // A null or empty URL returns "" before any request is made.
        if (TextUtils.isEmpty(url)) {
            return resultMsg;
        }
        QueryResponse bean = null;
        try {
            HttpPost request = new HttpPost(url);
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, "UTF-8");
            request.setEntity(entity);
            HttpResponse response = getHttpClient().execute(request);
            // Only a 200 keeps the body. For other statuses the entity is drained so the pooled
            // connection can be reused, and resultMsg stays "".
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = response.getEntity();
                resultMsg = EntityUtils.toString(httpEntity);

            } else {
                EntityUtils.consume(response.getEntity());
            }
            // The body is parsed only to check that it is QueryResponse JSON; the unparsed text is
            // what gets returned. For a non-200 reply, resultMsg is "", Gson yields null, and the
            // caller gets the 400 Unknown_Exception JSON.
            bean = new Gson().fromJson(resultMsg, QueryResponse.class);

            if (bean == null) {
                LanguageHint.CHINA.Timeout_Exception.getErrorMsg();
                int errorCode = Constants.defaultCode;
                bean = new QueryResponse(400, LanguageHint.CHINA.Unknown_Exception.getErrorMsg());
                Gson jsonParser = new Gson();
                return jsonParser.toJson(bean);
            }
        } catch (final SocketTimeoutException e1) {
            LanguageHint.CHINA.Timeout_Exception.getErrorMsg();
            int errorCode = Constants.defaultCode;
            bean = new QueryResponse(400, LanguageHint.CHINA.Timeout_Exception.getErrorMsg());
            Gson jsonParser = new Gson();
            return jsonParser.toJson(bean);
        } catch (Exception e1) {
            LanguageHint.CHINA.Unknown_Exception.getErrorMsg();
            int errorCode = Constants.defaultCode;
            bean = new QueryResponse(400, LanguageHint.CHINA.Unknown_Exception.getErrorMsg());
            Gson jsonParser = new Gson();
            return jsonParser.toJson(bean);
        }

        if (SdkMode.RELEASE != SdkConfig.mode) {
            int releaseCode = Constants.defaultCode;
        }
        return resultMsg;
    }

    /**
     * 用SSL安全套接层的方式(https)
     */
    public static HttpClient httpClient = null;

    /**
     * Lazily builds one client shared by all post methods; synchronized so that concurrent first
     * calls do not build two pools. If construction throws, the exception is swallowed and null is
     * returned, and the caller's execute then fails inside its own catch.
     */
    public static synchronized HttpClient getHttpClient() {
        try {
            if (httpClient == null) {
                HttpParams params = new BasicHttpParams();
                // 设置连接超时和 Socket 超时
                ConnManagerParams.setTimeout(params, 12000L);
                // The 12-second limit applies to waiting for a pooled connection, to connecting,
                // and to each socket read.
                HttpConnectionParams.setConnectionTimeout(params, 12000);
                HttpConnectionParams.setSoTimeout(params,
                        12000);
                // 设置 HttpClient 支持 HTTP 和 HTTPS 两种模式
                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
                sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

                // Registers plain sockets on port 80 and the SSL factory on 443, the defaults used
                // for URLs without an explicit port.
                SchemeRegistry schReg = new SchemeRegistry();
                schReg.register(new Scheme("http", PlainSocketFactory
                        .getSocketFactory(), 80));
                schReg.register(new Scheme("https", sf, 443));

                // 使用线程安全的连接管理来创建HttpClient
                ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
                        params, schReg);

                // The thread-safe connection manager lets this single shared client serve requests
                // from several threads at once.
                httpClient = new DefaultHttpClient(conMgr, params);
            }
        } catch (Exception e) {

        }
        return httpClient;
    }

    /**
     * 返回 long形式CPU 最大频率（Hz）
     */
    public static long getMaxCpuFreq() {
        // Runs cat on the sysfs file and parses the trimmed output as an int. The file holds
        // kilohertz, so 1804800 returns 1,804,800,000 Hz. Any failure, including non-numeric
        // output, leaves 0.
        int result = 0;
        ProcessBuilder cmd;
        try {
            String[] args = {"/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[24];
            String str = "";
            // Output is gathered in 24-byte chunks that are appended to the string before
            // trimming.
            while (in.read(buffer) != -1) {
                str = str + new String(buffer);
            }
            in.close();
            str = str.trim();
            if (str.length() > 0) {
                result = Integer.valueOf(str);
            } else
                result = 0;
        } catch (Exception ex) {
            f.a.a.h.b_2 log = f.a.a.h.m.i;
            if (log.b) {
                Log.e(log.a, "", ex);
                f.a.a.h.b_2 configLog = f.a.a.g.q.a;
            }
        }
        // The long literal makes the multiplication by 1000 happen in long arithmetic.
        return result * 1000L;
    }

    /**
     * 返回 int形式CPU 最小频率
     */
    public static int getMinCpuFreq() {
        // Same process as getMaxCpuFreq, reading the minimum-frequency file, but returning an int;
        // a failure returns 0.
        int result = 0;
        ProcessBuilder cmd;
        try {
            String[] args = {"/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"};
            cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[24];
            String str = "";
            while (in.read(buffer) != -1) {
                str = str + new String(buffer);
            }
            in.close();
            str = str.trim();
            if (str.length() > 0) {
                result = Integer.valueOf(str);
            } else
                result = 0;
        } catch (Throwable ex) {
            f.a.a.h.b_2 log = f.a.a.h.m.i;
            if (log.b) {
                Log.e(log.a, "", ex);
                f.a.a.h.b_2 configLog = f.a.a.g.q.a;
            }
        }
        return result * 1000;
    }

    /**
     * Reads only the first line of /proc/cpuinfo, splits it on runs of whitespace, and joins the
     * tokens from the third onward, each followed by a space. For example, "Processor : ARMv7 rev
     * 1" gives "ARMv7 rev 1 ". An IOException returns "".
     */
    public static String getCpuInfo() {
        String cpuInfoPath = "/proc/cpuinfo";
        String firstLine = "";
        String[] cpuInfo = {"", ""};
        String[] fields;
        try {
            FileReader fr = new FileReader(cpuInfoPath);
            BufferedReader reader = new BufferedReader(fr, 8192);
            firstLine = reader.readLine();
            fields = firstLine.split("\\s+");
            for (int i = 2; i < fields.length; i++) {
                cpuInfo[0] = cpuInfo[0] + fields[i] + " ";
            }
            reader.close();
        } catch (IOException e) {
        }
        return cpuInfo[0];
    }

    /**
     * Checks the permission against the app's own package; any thrown error is logged and treated
     * as not granted.
     */
    public static boolean hasPermission(Context ctx, String permission) {
        try {
            PackageManager pm = ctx.getPackageManager();
            if (PackageManager.PERMISSION_GRANTED != pm.checkPermission(permission, ctx.getPackageName())) {
                return false;
            }
            return true;
        } catch (Throwable t) {
            Log.e("MID", "checkPermission error", t);
        }
        return false;
    }

    /**
     * Results go to errorCallback: a 200 body goes to reportMessage and is returned, other
     * statuses report -1, a connect timeout reports 400, and other exceptions report -1. A null
     * map returns null, and an empty URL returns "" without invoking the callback.
     */
    public static String postFormWithCallback(String url, Map<String, String> formParamMap, ErrorCallback errorCallback) {
        if (formParamMap == null) {
            return null;
        }
        formParamMap.toString();
        int code = Constants.defaultCode;
        String resultMsg = "";

        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
        Iterator<Map.Entry<String, String>> iterator = formParamMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            formParams.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }

        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            HttpPost request = new HttpPost(url);
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, "UTF-8");
            request.setEntity(entity);
            HttpResponse response = getHttpClient().execute(request);
            HttpEntity httpEntity = response.getEntity();
            // The body is copied in 1024-byte chunks and decoded as UTF-8, whatever charset the
            // response declares.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream is = httpEntity.getContent();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;
                while ((count = is.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }

                resultMsg = output.toString("UTF-8");
                String ret = output.toString("UTF-8");
                output.close();
                int successCode = Constants.defaultCode;
                errorCallback.reportMessage(ret);
                return ret;
            } else {
                // Drains the entity so the shared connection returns to the pool; the method then
                // returns "".
                EntityUtils.consume(httpEntity);
                errorCallback.reportError(-1, "请求失败");
            }
        } catch (final ConnectTimeoutException e) {
            LanguageHint.CHINA.Timeout_Exception.getErrorMsg();
            int timeoutCode = Constants.defaultCode;
            errorCallback.reportError(400, LanguageHint.CHINA.Timeout_Exception.getErrorMsg());
        } catch (Exception e) {
            errorCallback.reportError(-1, LanguageHint.CHINA.Unknown_Exception.getErrorMsg());
            LanguageHint.CHINA.Unknown_Exception.getErrorMsg();
            int errorCode = Constants.defaultCode;
        }

        return resultMsg;
    }

    /**
     * Sends only the map's "xml" entry, as a text/xml body; all other entries are ignored. Return
     * values and callback reports follow the same rules as postFormWithCallback.
     */
    public static String postXml(String url, Map<String, String> formParamMap, ErrorCallback errorCallback) {
        if (formParamMap == null) {
            return null;
        }
        formParamMap.toString();
        int code = Constants.defaultCode;
        String resultMsg = "";

        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {

            HttpClient httpClient = getHttpClient();
            HttpPost request = new HttpPost(url);
            String xmlBody = formParamMap.get("xml");
            StringEntity reqEntity = new StringEntity(xmlBody, "UTF-8");
            reqEntity.setContentType("text/xml");
            request.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(request);
            HttpEntity httpEntity = response.getEntity();

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream is = httpEntity.getContent();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;
                while ((count = is.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
                resultMsg = output.toString("UTF-8");
                String ret = output.toString("UTF-8");
                output.close();
                errorCallback.reportMessage(ret);
                return ret;
            } else {
                EntityUtils.consume(httpEntity);
                errorCallback.reportError(-1, "请求失败");
            }
        } catch (final ConnectTimeoutException e) {
            LanguageHint.CHINA.Timeout_Exception.getErrorMsg();
            int timeoutCode = Constants.defaultCode;
            errorCallback.reportError(400, LanguageHint.CHINA.Timeout_Exception.getErrorMsg());
        } catch (Exception e) {
            errorCallback.reportError(-1, LanguageHint.CHINA.Unknown_Exception.getErrorMsg());
            LanguageHint.CHINA.Unknown_Exception.getErrorMsg();
            int errorCode = Constants.defaultCode;
        }

        return resultMsg;
    }

    /**
     * Counts as connected only when the active network reports both isConnected and state
     * CONNECTED. No manager, no active network, or any exception gives false.
     */
    public static final boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mgr != null) {
                NetworkInfo info = mgr.getActiveNetworkInfo();
                if (info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED)
                    return true;
            }
        } catch (Exception e) {
            // The logged message pairs the HTTP_PERMISSION text with ACCESS_NETWORK_STATE, the
            // permission that getActiveNetworkInfo requires.
            Log.e("pay", LanguageHint.CHINA.HTTP_PERMISSION.getErrorMsg() + "android.permission.ACCESS_NETWORK_STATE \n" + e);
        }
        return false;
    }

    /**
     * Animates the widget's reveal property toward a circle centred at (centerX, centerY) with
     * radius endRadius.
     */
    @NonNull
    public static Animator createRevealAnimator(@NonNull CircularRevealWidget revealWidget, float centerX, float centerY, float endRadius) {
        Animator revealAnimator =
                ObjectAnimator.ofObject(
                        revealWidget,
                        CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL,
                        CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL,
                        new CircularRevealWidget.RevealInfo(centerX, centerY, endRadius));
        // From API 21, the property animation is paired with a platform circular reveal that
        // starts at the widget's current radius, so the widget must already hold a RevealInfo.
        // Earlier releases return the property animator alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21+ the reveal also runs as a native circular reveal alongside the property animation
            CircularRevealWidget.RevealInfo revealInfo = revealWidget.getRevealInfo();
            if (revealInfo == null) {
                throw new IllegalStateException(
                        "Caller must set a non-null RevealInfo before calling this.");
            }

            float startRadius = revealInfo.radius;
            Animator viewAnimationUtilsReveal =
                    ViewAnimationUtils.createCircularReveal(
                            (View) revealWidget, (int) centerX, (int) centerY, startRadius, endRadius);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(revealAnimator, viewAnimationUtilsReveal);
            return set;
        } else {
            return revealAnimator;
        }
    }

    /**
     * Type 1 gives cut corners; every other value, including 0 and negatives, gives rounded
     * corners.
     */
    @NonNull
    public static CornerTreatment createCornerTreatment(int type) {
        switch (type) {
            case 1:
                return new CutCornerTreatment();
            default:
                return new RoundedCornerTreatment();
        }
    }

    /**
     * Avoids repeating the maker when the model already starts with it: manufacturer "ABC" with
     * model "ABC X1" gives "ABC X1", while model "X1" gives "ABC X1" through concatThree.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model != null && model.startsWith(manufacturer)) {
            return model;
        } else {
            return StringHelper.concatThree(manufacturer, " ", model);
        }
    }

    /**
     * Linear interpolation: from 10 to 20 at fraction 0.25 gives 0.25*20 + 0.75*10 = 12.5;
     * fractions outside 0–1 extrapolate.
     */
    public static float lerp(float startValue, float endValue, float fraction) {
        return fraction * endValue + (1.0F - fraction) * startValue;
    }

    /**
     * 发送自定义事件
     *
     * @param context
     * @param event_id 自定义事件的id
     */
    public static void trackCustomEvent(Context context, String event_id, Properties prop) {
        // Returns without recording when f.a.a.g.q.e is false, when the context from f.a.a.g.r.b
        // is null, or when event_id is empty; a null event_id throws at length(). Otherwise, the
        // event task is passed to f.a.a.g.r.a.a.execute, but only if f.a.a.g.r.j(context) is
        // non-null.
        f.a.a.h.g stats = f.a.a.g.r.a;
        if (!f.a.a.g.q.e) {
            return;
        }

        context = f.a.a.g.r.b(context);
        if (context == null) {
            f.a.a.g.r.j.e("The Context of StatService.trackCustomEvent() can not be null!");
            return;
        }

        if (event_id.length() == 0) {
            f.a.a.g.r.j.e("The event_id of StatService.trackCustomEvent() can not be null or empty.");
            return;
        }
        f.a.a.i.b_2 customEvent = new f.a.a.i.b_2(event_id, null, prop);

        if (f.a.a.g.r.j(context) != null) {
            f.a.a.g.r.a.a.execute(new f.a.a.g.o(context, null, customEvent));
        }
    }

    public static int counter = 0;

    public static int networkType;

    public static LayoutTransition layoutTransition;

    public static boolean reflectMethodReady;
    public static boolean reflectFieldReady;
    public static Method reflectMethod;
    public static Field reflectField;

    /**
     * Updates only shapes with elevation overlay enabled, giving them the parent absolute
     * elevation that ViewUtils computes for the view.
     */
    public static void applyParentElevation(@NonNull View view, @NonNull MaterialShapeDrawable materialShapeDrawable) {
        if (materialShapeDrawable.isElevationOverlayEnabled()) {
            materialShapeDrawable.setParentAbsoluteElevation(ViewUtils.getParentAbsoluteElevation(view));
        }
    }

    /**
     * Writes info to the file "gameapp" inside the "un" folder of external storage, replacing any
     * previous content. Only the immediate parent folder is created, and any failure is printed
     * and ignored.
     */
    public static void writeToExternalFile(String info) {
        try {
            File sdCardDir = Environment.getExternalStorageDirectory();// get sdcard directory
            File fd = new File(sdCardDir, "un/gameapp");
            if (!fd.getParentFile().exists()) {
                fd.getParentFile().mkdir();
            }
            BufferedWriter writer = new BufferedWriter(new FileWriter(fd));
            writer.write(info);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates missing ancestors first by recursion, then the directory itself; for /a/b/c with
     * only /a present, it makes /a/b and then /a/b/c. The File is returned whether or not mkdir
     * succeeded, and an existing path is returned as is, even if it is a regular file.
     */
    public static File ensureDirectory(String path) {
        File f = new File(path);
        if (f.exists()) {
            return f;
        }
        if (!f.getParentFile().exists()) {

            ensureDirectory(f.getParentFile().getAbsolutePath());
        }
        f.mkdir();
        return f;
    }

    /**
     * Reads the stream to its end and converts it through ByteArrayOutputStream.toString, which
     * uses the platform default charset; any read error returns "". The input stream is closed in
     * every case, so callers must not reuse it.
     */
    public static String readStreamToString(InputStream is) {
        ByteArrayOutputStream bos = null;
        String result;
        try {
            bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            bos.close();
            is.close();
            result = String.valueOf(bos);
        } catch (Exception ex) {
            result = "";
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception d) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception d) {
                }
            }
        }

        return result;
    }

    /***
     * 读取文件行，并且除去首尾空格
     */
    public static List readLines(File file) throws IOException {
        // Each line is trimmed, so whitespace-only lines become "" but are kept in order; the
        // readers are closed when the end of the file is reached.
        FileReader fr = new FileReader(file);
        BufferedReader reader = new BufferedReader(fr);
        List result = new ArrayList();
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                fr.close();
                reader.close();
                return result;
            }
            result.add(line.trim());
        }
    }

    /**
     * started becomes true once the version check passes, even if f.a.a.g.r.j(context) is null and
     * no task is run. It stays false when f.a.a.g.q.e is false, when context is null, when the
     * check fails, or when anything throws.
     */
    public static boolean startStatService(Context context, String appkey, String version) {
        f.a.a.h.g stats = f.a.a.g.r.a;
        boolean started = false;
        try {
            if (!f.a.a.g.q.e) {
                f.a.a.g.r.j.e("MTA StatService is disable.");
                return started;
            }
            f.a.a.h.b_2 configLog = f.a.a.g.q.a;

            if (context == null) {
                f.a.a.g.r.j.e("Context or mtaSdkVersion in StatService.startStatService() is null, please check it!");
                f.a.a.g.q.f(false);
                return started;
            }

            // Proceeds only when f.a.a.h.m.c gives "2.0.4" a value at least that of version.
            // Otherwise, it logs the conflict and calls f.a.a.g.q.f(false), as the null-context
            // branch does.
            if (f.a.a.h.m.c("2.0.4") >= f.a.a.h.m.c(version)) {
                String sessionId = f.a.a.g.q.h();
                // A null or empty value from f.a.a.g.q.h() is replaced by "-" in f.a.a.g.q.q
                // before appkey is applied.
                if ((sessionId == null) || (sessionId.length() == 0)) {
                    f.a.a.g.q.q = "-";
                }

                if (appkey != null) {
                    f.a.a.g.q.a(context, appkey);
                }
                if (f.a.a.g.r.j(context) != null) {
                    f.a.a.g.r.a.a.execute(new f.a.a.g.x_2(context, null));
                }
                started = true;
            } else {
                f.a.a.g.r.j.e("MTA SDK version conflicted, current: 2.0.4,required: " + version + ". please delete the current SDK and download the latest one. official website: http://mta.qq.com/ or http://mta.oa.com/");
                f.a.a.g.q.f(false);
            }
        } catch (Throwable t) {
            f.a.a.h.b_2 log = f.a.a.g.r.j;
            if (log.b) {
                Log.e(log.a, "", t);
                f.a.a.h.b_2 configLog = f.a.a.g.q.a;
            }
        }

        return started;
    }

    /***
     * 关闭流，释放资源
     */
    public static void closeStreams(FileOutputStream fos, FileInputStream fis) {
        // Each stream is closed separately and close failures are ignored, so a failing
        // fos.close() still lets fis close; null arguments are skipped.
        if (fos != null) {
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        if (fis != null) {
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Produces 32 uppercase hex characters from the 16-byte MD5 digest, encoding s with the
     * platform default charset. Any exception, including a null s, is printed and returns null.
     */
    public static final String md5Hex(String s) {
        // 这个是用来转换成16进制的字符数组
        char hexDigits[] = { // 用来将字节转换成 16 进制表示的字符
                '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F'
        };
        try {
            byte[] strTemp = s.getBytes();
            // 使用MD5创建MessageDigest对象
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                // Byte 0xAB is -85 in Java and sign-extends to 0xFFFFFFAB; >>> 4 gives 0x0FFFFFFA,
                // and & 0xf leaves 0xA, so the pair written is "AB". The mask is what removes the
                // extended sign bits.
                byte byte0 = md[i];
                // 右移四位(逻辑移位)，然后只保留最后四位
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                // 保留最后四位
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}

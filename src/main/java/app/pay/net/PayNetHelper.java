/*
 * Gathers device, SIM, screen and connectivity details into a flat string map and sends such maps
 * as a UTF-8 form POST, handing the outcome to an ErrorCallback. buildParams fills the map and,
 * along the way, sets the shared static CommonUtils.networkType and may write the pre_imsi
 * preference and a marker file on external storage. post turns each map entry into a form pair and
 * runs the request on the shared CommonUtils client. parseResponse maps a JSON reply onto
 * QueryResponse with Gson.
 */
package app.pay.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;

import dxtx.dj.pay.pay_util.enums.LanguageHint;
import dxtx.dj.pay.pay_util.enums.NetWorkType;

import app.pay.bean.QueryResponse;
import app.ssl.ErrorCallback;
import app.util.StringHelper;
import app.util3.Constants;
import app.util3.DeviceInfo;
import app.util3.EncryptedPrefs;
import app.util4.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PayNetHelper {

    /**
     * Returns a fresh map each call: type 1 yields the filled device map, and any type other than
     * 1 or 2 yields an empty map. Every value put in is a String, which post relies on when it
     * casts entries.
     */
    public static Map buildParams(Context ctx, int type) {
        HashMap params = new HashMap();
        if (type == 1) {
            HashMap map2 = new HashMap();
            String key = DeviceInfo.getTermKey(ctx);
            map2.put("t_key", key);
            map2.put("t_appid", EncryptedPrefs.getEncryptedValue(ctx, "pre_app_id", ""));
            map2.put("t_mark", DeviceInfo.getImei(ctx));
            String value;
            try {
                // The IMSI is read from the encrypted preference first and only queried from
                // TelephonyManager when that is empty. Whatever is found, or the fallback, is
                // stored, so later calls skip the system query.
                String imsi = EncryptedPrefs.getEncryptedValue(ctx, "pre_imsi", "");
                if (TextUtils.isEmpty(imsi)) {
                    imsi = ((TelephonyManager) ctx.getSystemService("phone")).getSubscriberId();
                    if (TextUtils.isEmpty(imsi)) {
                        imsi = String.valueOf(404);
                    }
                    EncryptedPrefs.putEncryptedValue(ctx, "pre_imsi", imsi);
                }
                value = imsi.trim();
            } catch (Exception e) {
                // Any failure above, such as a SecurityException from getSubscriberId or a null
                // manager, falls back to the same value used for an absent IMSI.
                value = String.valueOf(404);
            }
            map2.put("t_imsi", value);
            // Brand, OS release and model are each trimmed, or replaced by the fallback value when
            // empty, so none of these keys is ever null or blank.
            String brand = Build.BRAND;
            if (TextUtils.isEmpty(brand)) {
                brand = String.valueOf(404);
            } else {
                brand = brand.trim();
            }
            map2.put("t_brand", brand);
            String release = Build.VERSION.RELEASE;
            if (TextUtils.isEmpty(release)) {
                release = String.valueOf(404);
            } else {
                release = release.trim();
            }
            map2.put("t_system", release);
            String model = Build.MODEL;
            if (TextUtils.isEmpty(model)) {
                model = String.valueOf(404);
            } else {
                model = model.trim();
            }
            map2.put("t_hardware", model);
            String sdkVersion = "v";
            map2.put("t_sdkver", sdkVersion);
            DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
            // Screen size is sent as width*height in pixels; for example, a 1080 by 1920 display
            // gives 1080*1920.
            map2.put("t_screen", metrics.widthPixels + "*" + metrics.heightPixels);
            System.out.println(StringHelper.newBuilder("------").append(EncryptedPrefs.getEncryptedValue(ctx, "pre_is_new_user", "")).toString());
            // t_isnew stays 0 when pre_is_new_user is empty; only a non-empty preference leads to
            // the marker file check.
            int isnew = 0;
            if (!TextUtils.isEmpty(EncryptedPrefs.getEncryptedValue(ctx, "pre_is_new_user", ""))) {
                // A marker file on external storage decides the t_isnew value
                File file = new File(Environment.getExternalStorageDirectory(), ".dxsdk_log");
                boolean isNew = false;
                FileInputStream input = null;
                FileOutputStream output = null;
                try {
                    String content = "";
                    // The file is only read when it is a regular, non-empty file, so a missing or
                    // zero-length file leaves content empty.
                    if (file.exists() && file.isFile() && file.length() > 0) {
                        input = new FileInputStream(file);
                        content = CommonUtils.readStreamToString(input);
                    }
                    // Empty content means the marker is new: the file is created or overwritten
                    // with "0", so the next call reads it as non-empty.
                    if (TextUtils.isEmpty(content)) {
                        isNew = true;
                        output = new FileOutputStream(file);
                        output.write("0".getBytes());
                    }
                } catch (Exception ignored) {
                    // If reading or writing throws, the file is removed and isNew keeps its
                    // current value. A read failure therefore reports 1, and a write failure after
                    // isNew was set reports 0.
                    try {
                        file.delete();
                    } catch (Exception ignored2) {
                    }
                } finally {
                    CommonUtils.closeStreams(output, input);
                }
                // The flag maps the opposite way to its name: a freshly written marker gives
                // t_isnew 0, and an existing non-empty marker gives 1.
                isnew = isNew ? 0 : 1;
            }
            map2.put("t_isnew", String.valueOf(isnew));
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService("connectivity");
            NetworkInfo activeNet = cm.getActiveNetworkInfo();
            // No active network, or one that is not available, sets code 0. This shared static is
            // read back below to build t_network.
            if (activeNet == null || !activeNet.isAvailable()) {
                CommonUtils.networkType = 0;
            } else {
                int netType = activeNet.getType();
                if (netType == ConnectivityManager.TYPE_MOBILE) {
                    // Mobile data: a proxy keeps code 1, otherwise the radio type picks the code
                    int networkCode = 1;
                    // When a default proxy host is set, the radio type is not examined and code 1
                    // is kept. Otherwise the radio type picks the code: for example,
                    // NETWORK_TYPE_HSPA gives 3, NETWORK_TYPE_LTE gives 4, and unlisted types fall
                    // to 1.
                    if (TextUtils.isEmpty(Proxy.getDefaultHost())) {
                        TelephonyManager tm = (TelephonyManager) ctx.getSystemService("phone");
                        switch (tm.getNetworkType()) {
                            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                networkCode = 0;
                                break;
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                networkCode = 2;
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                networkCode = 3;
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                networkCode = 4;
                                break;
                            default:
                                networkCode = 1;
                                break;
                        }
                    }
                    CommonUtils.networkType = networkCode;
                } else if (netType == ConnectivityManager.TYPE_WIFI) {
                    // Wi-Fi maps to 5. Any other connection type, such as ethernet, leaves
                    // CommonUtils.networkType at its previous value, so the last computed code is
                    // reused.
                    CommonUtils.networkType = 5;
                }
            }
            // The integer code from 0 to 5 set above is looked up in NetWorkType to get the text
            // sent as t_network.
            String netStr = NetWorkType.valueOf(CommonUtils.networkType).str();
            map2.put("t_network", netStr);
            return map2;
        } else if (type == 2) {
            new HashMap();
            throw new NullPointerException();
        } else {
            return params;
        }
    }

    /**
     * Sends params as an application/x-www-form-urlencoded POST. Null params or an empty url
     * return without touching the callback; otherwise exactly one callback method runs per
     * request.
     */
    public static void post(String url, Map params, ErrorCallback callback) {
        if (params != null) {
            params.toString();
            int defaultCode = Constants.defaultCode;
            ArrayList nameValuePairs = new ArrayList();
            // Keys and values are cast to String. A non-String entry throws ClassCastException
            // here, outside the try, so it reaches the caller rather than the callback.
            for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
                nameValuePairs.add(new BasicNameValuePair((String) entry.getKey(), (String) entry.getValue()));
            }
            if (!TextUtils.isEmpty(url)) {
                try {
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpResponse response = CommonUtils.getHttpClient().execute(httpPost);
                    String respBody = null;
                    // Only status 200 yields a body. Any other status has its entity consumed so
                    // the connection can be released, and is then reported as an error.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        respBody = EntityUtils.toString(response.getEntity());
                    } else {
                        EntityUtils.consume(response.getEntity());
                    }
                    if (respBody != null) {
                        int defaultCodeA = Constants.defaultCode;
                        callback.reportMessage(respBody);
                        return;
                    }
                    // Reached for non-200 responses, and also when a 200 response has no entity,
                    // because EntityUtils.toString then returns null.
                    callback.reportError(400, LanguageHint.CHINA.HttpRequestFail.getErrorMsg());
                } catch (ConnectTimeoutException e) {
                    LanguageHint.CHINA.Timeout_Exception.getErrorMsg();
                    int defaultCodeA = Constants.defaultCode;
                    // Timeouts are reported with code 400 and the timeout text followed by a comma
                    // and the exception string.
                    callback.reportError(400, LanguageHint.CHINA.Timeout_Exception.getErrorMsg() + "," + e.toString());
                } catch (StackOverflowError e) {
                    LanguageHint.CHINA.Unknown_Exception.getErrorMsg();
                    int defaultCodeA = Constants.defaultCode;
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(LanguageHint.CHINA.Unknown_Exception.getErrorMsg());
                    stringBuilder.append(",");
                    stringBuilder.append(e.toString());
                    // StackOverflowError is caught separately because it is an Error, not an
                    // Exception. Like the general case, it reports the unknown-error text plus the
                    // exception.
                    callback.reportError(400, stringBuilder.toString());
                } catch (Exception e) {
                    LanguageHint.CHINA.Unknown_Exception.getErrorMsg();
                    int defaultCodeA = Constants.defaultCode;
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(LanguageHint.CHINA.Unknown_Exception.getErrorMsg());
                    stringBuilder2.append(",");
                    stringBuilder2.append(e.toString());
                    callback.reportError(400, stringBuilder2.toString());
                }
            }
        }
    }

    /**
     * Gson throws JsonSyntaxException on malformed JSON and returns null for null input, so
     * callers see either case.
     */
    public static QueryResponse parseResponse(String json) {
        return new Gson().fromJson(json, QueryResponse.class);
    }
}

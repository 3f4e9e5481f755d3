/*
 * Sends requests to the server's gateways over OkHttp and turns their JSON replies into ApiResult
 * objects. Asynchronous calls run sendHttpPlain on a new thread and deliver the parsed result or a
 * network error through the shared Handler, so init must run first on a thread with a Looper.
 * sendHttpPlain and sendHttpEncrypt try each gateway in order until one answers, while the stream
 * and body helpers use only the first gateway. parseResult picks the BaseVo subclass for the data
 * object by matching the request path exactly. Each call builds its own OkHttpClient with no
 * connection pooling.
 */
package org.mivenia.xspeed.api;

import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import app.util.StringHelper;

import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import app.exception.ApiException;
import app.exception.SignException;
import app.model.BaseVo;
import app.model.PayOrder;
import app.model.ContentVo;
import app.model.NodeConfigVo;
import app.model.PayStateVo;
import app.model.AppConfigVo;
import app.model.PaymentListVo;
import app.model.StatusVo;
import app.model.SpeedTestListVo;
import app.model.TicketListVo;
import app.model.NoticeVo;
import app.model.VipRenewLogListVo;

import app.util2.CryptoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;
import org.mivenia.xspeed.model.UserVo;

public class ApiUtil {

    /**
     * Content type for the DES-encrypted bodies posted by sendHttpEncrypt and
     * getRequestStreamEncrypt.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Connect and read timeouts for getOkHttpClient, in seconds; the speed-test client uses 3
     * seconds for both instead.
     */
    private static final int CONNECTION_TIMEOUT = 10;
    private static final int READ_TIMEOUT = 10;

    /**
     * Set once by init and shared by every sendRequest call; callbacks run on the thread whose
     * Looper it was created on, and it stays null until init is called.
     */
    static Handler handler;

    /**
     * 是否是有效的手机号码
     * @param phone 待验证的手机号码
     * @return 是否有效的手机号码
     */
    public static boolean isValidPhone(String phone) {
        // Accepts exactly 11 digits: one of the listed three-digit prefixes followed by eight more
        // digits, with nothing before or after. The pattern is compiled again on every call, and a
        // null phone returns false instead of throwing.
        Pattern pattern = Pattern.compile("^(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$");
        return phone != null && pattern.matcher(phone).matches();
    }

    public static void sendRequest(final ApiRequest request, final ApiCallback callback) {
        // A delay of 0 skips the sleep, so the request starts at once on the worker thread.
        sendRequest(request, callback, 0);
    }

    public static void init() {
        // Only the first call creates the Handler, so it stays bound to the Looper of whichever
        // thread called init first; later calls change nothing.
        if (handler == null) {
            handler = new Handler();
        }
    }

    public static void sendRequest(final ApiRequest request, final ApiCallback callback, final long delay) {
        // Each call starts its own thread, so the network work never blocks the caller; only the
        // callback runs on the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (delay > 0) {
                    try {
                        // If the sleep is interrupted, the stack trace is printed and the request
                        // is sent at once rather than cancelled.
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                final String text = sendHttpPlain(request);

                // With a null callback the request is still sent, but its reply is dropped and
                // nothing is posted.
                if (callback != null) {

                    // Requires init to have run; parsing happens on the handler's thread, not on
                    // the worker thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Null means every gateway failed or the gateway list was empty.
                            if (text == null) {
                                callback.onNetworkError();
                                return;
                            }

                            // Any parse failure, such as a reply that is not JSON, a reply without
                            // status, or a null request path, is reported as a network error
                            // rather than passed to onResult.
                            try {
                                ApiResult result = parseResult(request, text);

                                callback.onResult(result);
                            } catch (Exception e) {
                                e.printStackTrace();

                                callback.onNetworkError();
                            }

                        }
                    });

                }
            }
        }).start();
    }

    private static OkHttpClient getOkHttpClient() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        // A pool that keeps zero idle connections for zero time means every request opens a fresh
        // connection, on top of a new client being built per call.
        okHttpClient.setConnectionPool(new ConnectionPool(0, 0));
        return okHttpClient;
    }

    /**
     * Used only by getRequestStreamRaw; the 3-second connect and read timeouts make a slow node
     * fail fast instead of waiting the normal 10 seconds.
     */
    private static OkHttpClient getOkHttpClientForSpeedTest() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(3, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(3, TimeUnit.SECONDS);
        okHttpClient.setConnectionPool(new ConnectionPool(0, 0));
        return okHttpClient;
    }


    static String sendHttpPlain(ApiRequest request) {
        OkHttpClient okHttpClient = getOkHttpClient();

        // The form body is built once, before the loop, and the same body is posted to every
        // gateway tried.
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();

        for ( Map.Entry<String, String> entry : request.getParams().entrySet() ) {
            formEncodingBuilder.add(entry.getKey(), entry.getValue());
            Log.d("SkyVPN", "post data:" + entry.getKey() + "  " + entry.getValue());
        }

        RequestBody requestBody = formEncodingBuilder.build();

        // Gateways are tried in order and the first 2xx reply wins; for gateways A and B where A
        // returns 500, A's body is closed, the IOException is caught and B is tried next.
        for (String gateway : request.getGateways()) {
            try {
                String url = buildUrl(gateway, request.getPath());
                Log.d("SkyVPN", "request: " + url);
                Request httpRequest = new Request.Builder().url(url).post(requestBody).build();
                Response response = okHttpClient.newCall(httpRequest).execute();

                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("status code: " + response.code());
                } else {
                    // string() reads the whole body into memory and closes it.
                    return response.body().string();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached when the gateway list is empty or every gateway failed, which sendRequest
        // reports as onNetworkError and getHttpResultSync as SignException.
        return null;
    }

    /**
     * 获取服务器地址
     */
    public static String buildUrl(String gateway, String path) {
        return buildUrlBase(gateway) + (path == null ? "" : path);
    }

    /**
     * 获取服务器地址
     */
    public static String buildUrlBase(String gateway) {
        if (!(gateway.startsWith("http://") || gateway.startsWith("https://"))) {
            gateway = StringHelper.concatTwo("http://", gateway);
        }
        return gateway;
    }



    static ApiResult parseResult(ApiRequest request, String resultString) throws JSONException {
        Log.d("SkyVPN", "response: \n" + resultString);

        ApiResult result = new ApiResult();
        JSONObject json = new JSONObject(resultString);
        // getInt throws JSONException when status is missing or not a number, so a reply without
        // it never yields a result.
        result.setStatus(json.getInt("status"));

        if (json.has("msg")) {
            result.setMsg(json.getString("msg"));
        }

        // data is mapped only when it is a JSON object; an array, a string or JSON null leaves the
        // result's data unset.
        if (json.has("data") && json.optJSONObject("data") != null) {
            // Paths are compared exactly, so the request path must match one of the strings below
            // character for character.
            String path = request.getPath();
            BaseVo v;
            if (path.equals("/api/login.json")
                    || path.equals("/api/register.json")
                    || path.equals("/api/reset.json")
                    || path.equals("/api/setShareDone.json")
                    || path.equals("/api/setConnectStat.json")
                    || path.equals("/api/autoRegister.json")
                    || path.equals("/api/smsLoginRegister.json")
                    || path.equals("/api/vipRecover.json")) {
                v = new UserVo(json.getJSONObject("data"));
            } else if (path.equals("/api/sms.json")) {
                v = new StatusVo(json.getJSONObject("data"));
            } else if (path.equals("/api/locations.json")) {
                v = new AppConfigVo(json.getJSONObject("data"));
            } else if (path.equals("/api/speedTestData.json")) {
                v = new SpeedTestListVo(json.getJSONObject("data"));
            } else if (path.equals("/api/v2/acquire.json")) {
                v = new NodeConfigVo(json.getJSONObject("data"));
            } else if (path.equals("/api/recentPayment.json")) {
                v = new PaymentListVo(json.getJSONObject("data"));
            } else if ( path.equals("/api/ticket/listTicket.json")
                    || path.equals("/api/ticket/new.json")
                    || path.equals("/api/ticket/reply.json")
                    || path.equals("/api/ticket/ticketDetail.json")) {
                v = new TicketListVo(json.getJSONObject("data"));
            } else if (path.equals("/api/faq.json")
                    || path.equals("/api/privacy.json")) {
                v = new ContentVo(json.getJSONObject("data"));
            } else if (path.equals("/api/ticket/setViewed.json")) {
                v = new UserVo(json.getJSONObject("data"));
            } else if (path.equals("/api/payment/androidPaymentCheck.json")) {
                v = new UserVo(json.getJSONObject("data"));
            } else if (path.equals("/api/payment/androidPayPalVerify.json")) {
                v = new UserVo(json.getJSONObject("data"));
            } else if (path.equals("/api/payment/haibeifuCharge.json")) {
                v = new PayOrder(json.getJSONObject("data"));
            } else if (path.equals("/api/payment/dunxingpayCharge.json")) {
                v = new PayOrder(json.getJSONObject("data"));
            } else if (path.equals("/api/payment/nativeAliPayCharge.json")) {
                v = new PayOrder(json.getJSONObject("data"));
            } else if (path.equals("/api/payment/nativeWxCharge.json")) {
                v = new PayOrder(json.getJSONObject("data"));
            } else if (path.equals("/api/payment/wxH5Charge.json")) {
                v = new PayOrder(json.getJSONObject("data"));
            } else if (path.equals("/api/payment/aliPayH5Charge.json")
                    || path.equals("/api/payment/ppH5Charge.json")) {
                v = new PayOrder(json.getJSONObject("data"));
            } else if (path.equals("/api/payment/hftCharge.json")) {
                v = new PayOrder(json.getJSONObject("data"));
            } else if (path.equals("/api/payment/boyaPayCharge.json")) {
                v = new PayOrder(json.getJSONObject("data"));
            } else if (path.equals("/api/payment/qmjfCharge.json")) {
                v = new PayOrder(json.getJSONObject("data"));
            } else if (path.equals("/api/payment/sevenPayCharge.json")) {
                v = new PayOrder(json.getJSONObject("data"));
            } else if (path.equals("/api/payment/quXunCharge.json")) {
                v = new PayOrder(json.getJSONObject("data"));
            } else if (path.equals("/api/payment/txjhPayCharge.json")) {
                v = new PayOrder(json.getJSONObject("data"));
            } else if (path.equals("/api/payment/bfbPayCharge.json")) {
                v = new PayOrder(json.getJSONObject("data"));
            } else if (path.equals("/api/payment/zhfCharge.json")) {
                v = new PayOrder(json.getJSONObject("data"));
            } else if (path.equals("/api/payment/haibeifuOrderCheck.json")) {
                v = new PayStateVo(json.getJSONObject("data"));
            } else if (path.equals("/api/payment/vipRenewLog.json")) {
                v = new VipRenewLogListVo(json.getJSONObject("data"));
            } else if (path.equals("/api/tsSetting.json")) {
                v = new NoticeVo(json.getJSONObject("data"));
            } else {
                // For a path not listed here, the result keeps its status and msg but gets no
                // data.
                return result;
            }
            result.setData(v);
        }
        return result;
    }

    /**
     * Unlike sendHttpPlain, the encrypted JSON is posted to the gateway base without the request
     * path, and each failing gateway is recorded through addErrorGateway before the next one is
     * tried.
     */
    private static String sendHttpEncrypt(ApiRequest request) {
        OkHttpClient okHttpClient = getOkHttpClient();

        for (String gateway : request.getGateways()) {
            try {
                String json = request.getJson();
                Log.d("SkyVPN", "request: " + json);
                // Encryption runs inside the loop, so the JSON is encrypted again for every
                // gateway tried.
                String reqContent = CryptoUtil.encryptDes(json);
                RequestBody requestBody = RequestBody.create(JSON, reqContent);

                Response response = okHttpClient.newCall(
                        new Request.Builder().url(ApiUtil.buildUrlBase(gateway)).post(requestBody).build()
                ).execute();

                if (!response.isSuccessful()) {
                    request.addErrorGateway(gateway);
                    throw new IOException("status code: " + response.code());
                } else {

                    String resultString = response.body().string();
                    String plainText = null;

                    // a response that cannot be decrypted ends the request with null
                    try {
                        // The reply is expected as Base64 text that decodes to DES ciphertext
                        // under CryptoUtil.desKey, and the plaintext is read as UTF-8.
                        byte[] buf = Base64.decode(resultString, Base64.DEFAULT);

                        Cipher cipher = Cipher.getInstance("DES");
                        cipher.init(Cipher.DECRYPT_MODE, CryptoUtil.desKey);
                        plainText = new String(cipher.doFinal(buf), "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return plainText;
                }
            } catch (IOException e) {
                request.addErrorGateway(gateway);
                e.printStackTrace();
            }
        }

        return null;
    }



    /**
     * Runs the request on the calling thread, so it blocks until a gateway answers or all of them
     * fail.
     */
    public static ApiResult getHttpResultSync(ApiRequest request) {
        String text = sendHttpPlain(request);

        if (text == null) {
            // Every gateway failing surfaces as SignException, and a reply that cannot be parsed
            // surfaces as ApiException; both are thrown without a throws clause, so they are
            // unchecked.
            throw new SignException();
        }

        try {
            return parseResult(request, text);
        } catch (Exception e) {
            throw new ApiException();
        }
    }

    /**
     * Sends a GET to the first gateway only, with no fallback; on success the caller owns the
     * returned body and must close it.
     */
    public static ResponseBody getResponseBody(ApiRequest request) throws IOException {
        // An empty gateway list fails with an IOException that has no message.
        if (request.getGateways().size() == 0) {
            throw new IOException();
        }

        OkHttpClient okHttpClient = getOkHttpClient();
        String url = buildUrl(request.getGateways().get(0), request.getPath());
        Log.d("SkyVPN", "request: " + url);
        Request httpRequest = new Request.Builder().url(url).get().build();
        Response response = okHttpClient.newCall(httpRequest).execute();

        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException(StringHelper.newBuilder("status code: ").append(response.code()).toString());
        } else {
            return response.body();
        }
    }

    /**
     * Posts the encrypted JSON to the first gateway plus the request path and returns the reply's
     * raw byte stream without decrypting it; the caller must close the stream.
     */
    public static InputStream getRequestStreamEncrypt(ApiRequest request) {
        if (request.getGateways().size() == 0) {
            // Unlike getResponseBody, an empty gateway list or any failure gives null instead of
            // an exception.
            return null;
        }

        try {
            OkHttpClient okHttpClient = getOkHttpClient();

            String url = buildUrl(request.getGateways().get(0), request.getPath());
            String reqContent = CryptoUtil.encryptDes(request.getJson());
            RequestBody requestBody = RequestBody.create(JSON, reqContent);

            Request httpRequest = new Request.Builder().url(url).post(requestBody).build();
            Response response = okHttpClient.newCall(httpRequest).execute();

            if (!response.isSuccessful()) {
                response.body().close();
                throw new IOException("status code: " + response.code());
            } else {
                return response.body().byteStream();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Speed-test download stream: a GET to the first gateway plus the path with 3-second timeouts;
     * the caller reads and closes the stream, and gets null on any failure.
     */
    public static InputStream getRequestStreamRaw(ApiRequest request) {
        if (request.getGateways().size() == 0) {
            return null;
        }

        try {
            OkHttpClient okHttpClient = getOkHttpClientForSpeedTest();

            String url = buildUrl(request.getGateways().get(0), request.getPath());

            Log.d("SkyVPN", "request: " + url);

            Request httpRequest = new Request.Builder().url(url).get().build();
            Response response = okHttpClient.newCall(httpRequest).execute();

            if (!response.isSuccessful()) {
                response.body().close();
                throw new IOException("status code: " + response.code());
            } else {
                return response.body().byteStream();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

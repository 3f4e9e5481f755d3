/*
 * Provides one shared instance slot and a synchronous form-POST helper built on OkHttp.
 */
package paykit.core.impl.client;

import android.content.Context;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Map;

/**
 * 收银台客户端，PayStateTask 经 instance 共用一个。
 */
public class CashierClient {

    public static CashierClient instance;

    public final HttpClient httpClient = new HttpClient();

    /**
     * The context is not kept.
     */
    public CashierClient(Context context) {
    }

    public static class HttpClient {

        private final OkHttpClient client = new OkHttpClient();

        /**
         * 表单 POST，返回响应正文；连不上时抛出 IOException。
         */
        public String post(String url, Map<String, String> params) throws IOException {
            // Each map entry becomes one form field, and an empty map sends an empty form.
            FormEncodingBuilder form = new FormEncodingBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            Request request = new Request.Builder().url(url).post(form.build()).build();
            // execute blocks until the reply arrives, so this belongs off the main thread; any
            // HTTP status returns its body.
            return client.newCall(request).execute().body().string();
        }
    }
}

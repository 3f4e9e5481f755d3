/*
 * Single order query task, with a static running flag keeping one query of this class in flight.
 * start reports EXECUTING through the ErrorCallback while busy, and otherwise posts a
 * MapCallbackTaskRunnable on the main looper. onPreExecute repeats that check, verifies the
 * network and sets the flag. doInBackground form-posts params to a fixed query endpoint and parses
 * the reply, and handleResult resets the flag.
 */
package x.m.r.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import app.pay.bean.QueryResponse;
import app.pay.net.PayNetHelper;
import app.ssl.ErrorCallback;
import app.util4.CommonUtils;
import app.task.MapCallbackTaskRunnable;

import dxtx.dj.pay.pay_util.enums.LocalError;

import java.util.Map;

public class OrderQueryTask extends AsyncTask<Object, Void, QueryResponse> {

    /**
     * Static, so it is shared across instances. It is read and changed on the UI thread in
     * onPreExecute and handleResult, and also read in start.
     */
    private static boolean running = false;

    private Context context;

    private Map params;

    public ErrorCallback callback;

    public QueryResponse queryOrder(Object... orderParam) {
        QueryResponse queryResponse = null;
        try {
            // The raw Map is treated as Map<String, String> without a check, so a non-String entry
            // shows up only where it is used.
            Map<String, String> params = this.params;
            ErrorCallback callback = this.callback;
            String url = "https://api.tubeipay.com/v1/pay/orderquery";
            String response = null;
            try {
                // An exception from the post is only logged, and response stays null.
                response = CommonUtils.postFormWithCallback(url, params, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // parseResponse receives null when the post failed. Any exception it throws is
            // swallowed and null is returned.
            queryResponse = PayNetHelper.parseResponse(response);
        } catch (Exception e) {
            // ignored
        }
        return queryResponse;
    }

    private OrderQueryTask(final Context context, Map params, ErrorCallback callback) {
        super();
        this.context = context;
        this.params = params;
        this.callback = callback;
    }

    public OrderQueryTask(Context context, Map params, ErrorCallback callback, MapCallbackTaskRunnable runnable) {
        this(context, params, callback);
    }

    public static final synchronized void start(Context context, Map params, ErrorCallback callback) {
        if(running) {
            if (null != callback) {
                callback.reportError(LocalError.EXECUTING.value(), String.format("支付%s", LocalError.EXECUTING.parse()));

            }
            return;
        }
        final Context context1 = context.getApplicationContext();
        Handler handler = new Handler(context1.getMainLooper());
        handler.post(new MapCallbackTaskRunnable(context1, params,callback ));
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (running) {
            if (callback != null) {
                callback.reportError(LocalError.EXECUTING.value(), String.format("支付%s", LocalError.EXECUTING.parse()));
            }
            // A cancelled task skips onPostExecute, so this instance never resets running.
            cancel(true);
            return;
        }
        /*网络判断*/
        if (!CommonUtils.isNetworkConnected(context)) {
            if (callback != null) {
                callback.reportError(LocalError.NETERROR.value(), LocalError.NETERROR.parse());
            }
            cancel(true);
            return;
        }
        running = true;
    }

    public void handleResult(QueryResponse result) {
        super.onPostExecute(result);
        // Only the flag is reset; the result is not passed on from here.
        running = false;
    }

    @Override
    public QueryResponse doInBackground(Object... orderParam) {
        return queryOrder(orderParam);
    }

    @Override
    public void onPostExecute(QueryResponse result) {
        handleResult(result);
    }
}

/*
 * Sends one payment request as a single-flight AsyncTask and reports the parsed reply to a
 * ResultCallback. start rejects a call while a payment runs, and otherwise posts a
 * CallbackTaskRunnable to the main looper. onPreExecute checks the flag and connectivity before
 * claiming it. pay posts the parameters that PayNetHelper.buildParams makes with argument 2, then
 * parses the reply. handleResult maps a null reply, code 100 and any other code to onError or
 * onResult, then frees the flag.
 */
package x.m.r.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import app.pay.base.SerializableMarker;
import app.pay.bean.QueryResponse;
import app.callback.ResultCallback;
import app.pay.net.PayNetHelper;
import app.task.CallbackTaskRunnable;
import app.util3.Constants;
import app.util3.SdkConfig;
import app.util4.CommonUtils;

import dxtx.dj.pay.pay_util.enums.LocalError;
import dxtx.dj.pay.pay_util.enums.PayType;
import dxtx.dj.pay.pay_util.enums.SdkMode;

import com.google.gson.Gson;

public class PaymentTask extends AsyncTask<Object, Void, QueryResponse> {

    private static boolean running = false;

    private Context context;

    /**
     * Used only by the non-release Gson serialization in pay; the form that is sent is built from
     * context by buildParams.
     */
    private SerializableMarker request;

    private ResultCallback listener;

    private PayType payType;

    private PaymentTask(final Context context, final SerializableMarker request, final ResultCallback listener) {
        super();
        this.context = context;
        this.listener = listener;
        this.request = request;
    }

    public PaymentTask(Context context, SerializableMarker request, ResultCallback listener, CallbackTaskRunnable runnable) {
        this(context, request, listener);
    }

    /**
     * Being synchronized on the class serializes start callers, but running itself is changed only
     * on the UI thread.
     */
    public static final synchronized void start(final Context context, final SerializableMarker request, final ResultCallback listener) {
        if(running) {
            if (null != listener) {
                listener.onError(LocalError.EXECUTING.value(), String.format("支付%s", LocalError.EXECUTING.parse()));

            }
            return;
        }
        // The application context and a main-looper Handler make the runnable run on the main
        // thread, whatever thread called start.
        final Context context1 = context.getApplicationContext();
        Handler handler = new Handler(context1.getMainLooper());
        handler.post(new CallbackTaskRunnable(context1, request, listener));
    }


    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (running) {
            if (listener != null) {
                listener.onError(LocalError.EXECUTING.value(), String.format("支付%s", LocalError.EXECUTING.parse()));
            }
            // Cancelling here means onPostExecute never runs for this instance, so it cannot clear
            // the flag owned by the payment in progress.
            cancel(true);
            return;
        }
        /*网络判断*/
        if (!CommonUtils.isNetworkConnected(context)) {
            if (listener != null) {
                listener.onError(LocalError.NETERROR.value(), LocalError.NETERROR.parse());
            }
            cancel(true);
            return;
        }
        // Claimed only after both the busy check and the network check pass.
        running = true;
    }

    public QueryResponse pay(Object... payParam) {
        QueryResponse queryResponse = null;
        try {
             Context context = this.context;
             SerializableMarker request = this.request;
             String url = "https://orders.vendorhost.example/API/PAY/JmPay";
             String response = null;
             try {
                // In non-release mode the request is serialized to JSON and the string is
                // discarded, which leaves the sent form unchanged.
                if (SdkMode.RELEASE != SdkConfig.mode) {
                    new Gson().toJson(request);
                    int defaultCode = Constants.defaultCode;
                }
                response = CommonUtils.postFormAndParse(url, PayNetHelper.buildParams(context, 2));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed post hands null to parseResponse. Any exception from parsing is swallowed
            // and null is returned.
            queryResponse = PayNetHelper.parseResponse(response);
        } catch (Exception e) {
            // ignored
        }
        return queryResponse;
    }

    public void handleResult(QueryResponse result) {
        super.onPostExecute(result);
        // null means the post or the parse failed.
        if (null == result) {
            if (null != listener) {
                listener.onError(LocalError.NULL.value(), String.format("支付%s", LocalError.NULL.parse()));
            }
        } else {
            int responseCode = result.responseCode;
            // Code 100 is the only success code. The task's payType is stamped onto the result
            // before the listener sees it.
            if (responseCode == 100) {
                result.payType = payType;
                if (SdkMode.RELEASE != SdkConfig.mode) {
                    result.toString();
                    int defaultCode = Constants.defaultCode;
                }
                if (null != listener) {
                    listener.onResult(result);
                }
            } else {
                if (null != listener) {
                    listener.onError(responseCode, result.errorMsg);
                }
            }
        }
        // Freed for every outcome that passed onPreExecute, so the next start can go ahead.
        running = false;
    }

    @Override
    public QueryResponse doInBackground(Object... payParam) {
        return pay(payParam);
    }

    @Override
    public void onPostExecute(QueryResponse result) {
        handleResult(result);
    }
}

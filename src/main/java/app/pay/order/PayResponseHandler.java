/*
 * Completes a pay query on every path by notifying the listener, showing a toast and finishing the
 * Activity. Both callbacks report result code -1 to the ResultCallback, if one is set on the
 * owning PayMessageHandler.
 */
package app.pay.order;

import android.app.Activity;

import dxtx.dj.pay.pay_util.enums.LanguageHint;

import com.google.gson.Gson;

import app.pay.base.ResultCallback;
import app.pay.bean.PayDetailBean;
import app.pay.bean.PayResponse;
import app.ssl.ErrorCallback;
import app.util3.Constants;
import app.util3.ShowToastRunnable;
import app.util3.ToastHelper;
import app.util.StringHelper;

public class PayResponseHandler implements ErrorCallback {

    public final PayMessageHandler handler;
    public final Activity activity;
    public final PayDetailBean request;

    @Override
    public void reportError(int i, String message) {
        ResultCallback resultCallback = this.handler.listener;
        if (resultCallback != null) {
            resultCallback.onResult(-1, message);
        }
        ToastHelper toastHelper = ToastHelper.getInstance(this.handler.context);
        toastHelper.handler.post(new ShowToastRunnable(toastHelper, message));
        this.activity.finish();
    }

    @Override
    public void reportMessage(String message) {
        // The parsed PayResponse is not kept, so a reply that parses leads to the same
        // PayRequestFail result as the listener always receives here.
        try {
            new Gson().fromJson(message, PayResponse.class);
            if (this.handler.listener != null) {
                this.handler.listener.onResult(-1, LanguageHint.CHINA.PayRequestFail.getErrorMsg());
            }
            ToastHelper.getInstance(this.handler.context).show(null);
            int i = Constants.defaultCode;
            this.activity.finish();
        } catch (Exception e) {
            // Malformed JSON lands here. The listener text appends the exception string and an
            // order-number label to the failure text.
            if (this.handler.listener != null) {
                this.handler.listener.onResult(-1, LanguageHint.CHINA.PayRequestFail.getErrorMsg() + e.toString() + ",订单号:" + (String) null);
            }
            ToastHelper.getInstance(this.handler.context).show(StringHelper.newBuilder("订单号:").append((String) null).append(",").append(LanguageHint.CHINA.PayRequestFail.getErrorMsg()).toString());
            LanguageHint.CHINA.Unknown_Exception.getErrorMsg();
            int i3 = Constants.defaultCode;
            this.activity.finish();
        }
    }

    /**
     * Keeps the owning handler rather than a copy of its listener, so a listener assigned to the
     * handler later is still the one called.
     */
    public PayResponseHandler(PayMessageHandler handler, Activity activity, PayDetailBean request) {
        this.handler = handler;
        this.activity = activity;
        this.request = request;
    }

}

/*
 * Fetches pay info as a single-flight AsyncTask, but only when the pre-initial step is due. start
 * refuses while another init runs, returns silently when CommonUtils.isPreInitialStepDue says the
 * step is not due, and otherwise posts a ContextTaskRunnable to the main looper. onPreExecute
 * rechecks the flag and the network before claiming it. doInBackground posts the parameters that
 * PayNetHelper.buildParams makes with argument 1. On the UI thread, handleResult stamps a
 * successful init into encrypted preferences, clears the new-user marker and reports to the
 * ResultCallback.
 */
package x.m.r.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;

import app.pay.bean.QueryResponse;
import app.callback.ResultCallback;
import app.task.ContextTaskRunnable;
import app.pay.net.PayNetHelper;
import app.util3.Constants;
import app.util3.EncryptedPrefs;
import app.util3.SdkConfig;
import app.util4.CommonUtils;

import dxtx.dj.pay.pay_util.enums.LanguageHint;
import dxtx.dj.pay.pay_util.enums.LocalError;
import dxtx.dj.pay.pay_util.enums.SdkMode;

import java.util.Calendar;

public class InitTask extends AsyncTask<Object, Void, QueryResponse> {

    private static boolean running = false;

    private Context context;

    private ResultCallback listener;

    private InitTask(Context context , ResultCallback listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    public InitTask(Context context, ResultCallback listener, ContextTaskRunnable runnable) {
        this(context, listener);
    }

    public static final synchronized void start(Context context, final ResultCallback listener) {
        if(running) {
            if (null != listener) {
                listener.onError(LocalError.EXECUTING.value(), String.format(LanguageHint.CHINA.Init.getErrorMsg() + "%s", LocalError.EXECUTING.parse()));
            }
            return;
        }
        // When the step is not due no callback fires at all, so the listener hears nothing in that
        // case.
        if (!CommonUtils.isPreInitialStepDue(context)) {
            return;
        }
        final Context context1 = context.getApplicationContext();
        Handler handler = new Handler(context1.getMainLooper());
        handler.post(new ContextTaskRunnable(context1,listener));
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Guards a task built while another is running. A cancelled instance never reaches
        // handleResult, so it leaves the flag of the running task alone.
        if (running) {
            if (listener != null) {
                listener.onError(LocalError.EXECUTING.value(), String.format(LanguageHint.CHINA.Init.getErrorMsg() + "%s", LocalError.EXECUTING.parse()));
            }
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
        running = true;
    }

    /**
     * A failed post leaves response null, and it still goes to parseResponse. Any exception from
     * parsing is printed and null is returned, which handleResult reports as LocalError.NULL.
     */
    public QueryResponse fetchPayInfo(Object... initParam) {
        try {
            String url = "https://init.vendorhost.example/api/pay/info";
            String response = null;
            try {
                int defaultCode = Constants.defaultCode;
                response = CommonUtils.postFormAndParse(url, PayNetHelper.buildParams(context, 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return PayNetHelper.parseResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public QueryResponse doInBackground(Object... initParam) {
        return fetchPayInfo(initParam);
    }

    public void handleResult(QueryResponse result) {
        super.onPostExecute(result);
        if (null == result) {
            if (listener != null) {
                listener.onError(LocalError.NULL.value(), String.format(LanguageHint.CHINA.Init.getErrorMsg() + "%s", LocalError.NULL.parse()));
            }
        } else {
            int responseCode = result.responseCode;
            // Only code 100 counts as success; any other code goes to onError with the server's
            // errorMsg.
            if (responseCode == 100) {
                Context context = this.context;
                // Non-release builds store the current time in milliseconds and release builds
                // store the day of year (1 to 366). So the value under the same encrypted key is a
                // long in one mode and an int in the other.
                if (SdkMode.RELEASE != SdkConfig.mode) {
                    long millis = System.currentTimeMillis();
                    SharedPreferences.Editor edit = EncryptedPrefs.getPreferences(context).edit();
                    edit.putLong(EncryptedPrefs.keyCipher.encrypt("pre_initial_step"), millis);
                    // commit writes synchronously, so the stamp is saved before the listener is
                    // told of success.
                    edit.commit();
                } else {
                    int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                    SharedPreferences.Editor edit2 = EncryptedPrefs.getPreferences(context).edit();
                    edit2.putInt(EncryptedPrefs.keyCipher.encrypt("pre_initial_step"), dayOfYear);
                    edit2.commit();
                }
                SharedPreferences.Editor edit3 = EncryptedPrefs.getPreferences(this.context).edit();
                // The new-user marker is removed only after a successful init.
                edit3.remove(EncryptedPrefs.keyCipher.encrypt("pre_is_new_user"));
                edit3.commit();
                if (SdkMode.RELEASE != SdkConfig.mode) {
                    result.toString();
                    int defaultCode = Constants.defaultCode;
                }
                if (null != listener) {
                    listener.onResult(result);
                }
            } else {
                if (listener != null) {
                    listener.onError(responseCode, result.errorMsg);
                }
            }
        }
        // Reached for every outcome that got past onPreExecute, which lets start run again.
        running = false;
    }

    @Override
    public void onPostExecute(QueryResponse result) {
        handleResult(result);
    }
}

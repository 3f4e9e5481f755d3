/*
 * Queries the payment state for one prepay id off the main thread, then turns the answer into
 * either a callback or a toast. doInBackground runs queryState, which posts the prepay id and a
 * random code to a state endpoint through a shared CashierClient and copies the JSON reply into a
 * PayState. onPostExecute then hands that PayState to showResult on the UI thread. A null PayState
 * stands for any failure to fetch or parse.
 */
package x.m.r.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import paykit.core.impl.client.CashierClient;
import paykit.core.impl.model.PayState;
import paykit.core.impl.state.PayStateCallback;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayStateTask extends AsyncTask<Void, Void, PayState> {

    private String baseUrl;
    private String prepayId;
    private Context context;
    private PayStateCallback callback;

    public PayStateTask(Context context, String baseUrl, String prepayId, PayStateCallback callback) {
        this.baseUrl = baseUrl;
        this.prepayId = prepayId;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public PayState doInBackground(Void... params) {
        return queryState(params);
    }

    @Override
    public void onPostExecute(PayState result) {
        showResult(result);
    }


    public PayState queryState(Void... voids) {
        String result = null;
        PayState proxyPayState = null;
        String url = baseUrl;

        Map<String,String> params = new HashMap<>();
        params.put("prepay_id", prepayId);
        // The code is a random number from 0 to 999 followed directly by the 14-digit
        // yyyyMMddHHmmss timestamp, so it is 15 to 17 digits long.
        String code = (int)(Math.random() * 1000) + "" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        params.put("code", code);
        try {
            CashierClient cashier;
            // Creates the process-wide CashierClient lazily under the class lock, so tasks that
            // run at the same time share one instance.
            synchronized (CashierClient.class) {
                if (CashierClient.instance == null) {
                    CashierClient.instance = new CashierClient(context);
                }
                cashier = CashierClient.instance;
            }
            String[] split = url.split("/");
            if (split[2].contains("api")) { // 主机名含 api 时使用传入地址的协议和主机
                result = cashier.httpClient.post(split[0] + "//" + split[2] + "/pay/sdk/state", params);
            } else {
                // Any other host falls back to the fixed default state endpoint.
                result = cashier.httpClient.post("https://api.ulopay.com/pay/sdk/state", params);
            }
            proxyPayState = new PayState();
            JSONObject json = new JSONObject(result);
            proxyPayState.resultCode = json.optString("result_code","");
            proxyPayState.returnCode = json.optString("return_code","");
            proxyPayState.tradeState = json.optString("trade_state","");
            proxyPayState.returnMsg = json.optString("return_msg","");
            json.optString("err_code","");
            proxyPayState.errCodeDes = json.optString("err_code_des","");
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            // Drops the partly filled PayState, so the caller sees the same null as for a network
            // failure.
            proxyPayState = null;
        }
        return proxyPayState;
    }

    /**
     * A null result shows a generic busy-system toast. Otherwise return_code must be SUCCESS, in
     * any case, before result_code is checked. If both are SUCCESS, trade_state goes to the
     * callback and no toast is shown. SUCCESS with any other result_code shows err_code_des, and
     * anything else shows return_msg.
     */
    public void showResult(PayState result) {
        Toast toast = null;
        if (result == null || "".equals(result)) {
            toast = Toast.makeText(context, "系统繁忙，请稍后再试！", Toast.LENGTH_SHORT);
        } else {
            if ("SUCCESS".equalsIgnoreCase(result.returnCode)) {
                if ("SUCCESS".equalsIgnoreCase(result.resultCode)) {
                    callback.onTradeState(result.tradeState);
                    return;
                }
                toast = Toast.makeText(context, result.errCodeDes, Toast.LENGTH_SHORT);
            } else {
                toast = Toast.makeText(context, result.returnMsg, Toast.LENGTH_SHORT);
            }
        }
        toast.show();
    }
}

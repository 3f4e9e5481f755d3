/*
 * Reacts to a message whose what is 0 by building a signed query map and starting QueryTask, with
 * a PayResponseHandler to receive the server reply. The signature is the upper-case hex MD5 of the
 * joined parameter string. The Activity used throughout is this handler's own context field cast
 * to Activity, not the context passed to onMessage.
 */
package app.pay.order;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import app.pay.base.ResultCallback;
import app.pay.bean.PayDetailBean;
import x.m.r.task.QueryTask;
import app.util.StringHelper;
import app.util3.Constants;
import app.util3.MessageCallback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class PayMessageHandler implements MessageCallback {

    public ResultCallback listener;
    public Context context;

    @Override
    public void onMessage(Message msg, Context context) {
        // This cast requires the constructor's context to be an Activity. Otherwise
        // ClassCastException is thrown for every message, including ones the method would ignore.
        Activity activity = (Activity) this.context;
        Activity activity2 = activity;
        int i = msg.what;
        if (i == 0) {
            PayDetailBean request = (PayDetailBean) msg.obj;
            // The timestamp is in whole seconds; for example, 12345 ms becomes 12.
            long time = System.currentTimeMillis() / 1000;
            HashMap map = new HashMap();
            map.put("code", null);
            map.put("bizcode", null);
            map.put("appid", null);
            map.put("timestamp", "" + time);
            String appendTwo = StringHelper.appendTwo(new StringBuilder().append("appid=").append((String) null).append("&bizcode=").append((String) null).append("&code=").append((String) null).append("&timestamp=").append(time), "&key=", null);
            String str = "";
            // Upper-case hex MD5 of the parameter string is the request signature
            try {
                byte[] digest = MessageDigest.getInstance("md5").digest(appendTwo.getBytes());
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    // Masking with 255 turns the signed byte into 0 to 255, so -1 becomes ff. A
                    // single digit gets a leading zero (10 gives 0a), which keeps the 16-byte
                    // digest at 32 characters.
                    String hexString = Integer.toHexString(b & 255);
                    if (hexString.length() == 1) {
                        hexString = "0" + hexString;
                    }
                    sb.append(hexString);
                }
                str = sb.toString().toUpperCase();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            map.put("sign", str);
            map.toString();
            int i3 = Constants.defaultCode;
            // The request bean and the Activity are handed to the response handler, which finishes
            // that Activity once the reply is handled.
            QueryTask.execute(activity2, map, new PayResponseHandler(this, activity2, request));
        }
    }

    public PayMessageHandler(Context context) {
        this.context = context;
    }

}

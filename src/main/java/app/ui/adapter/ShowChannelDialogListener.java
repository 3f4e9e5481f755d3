/*
 * Opens the payment-channel chooser for one product. It reads payment methods from a JSON array
 * stored under "KEY_PAYMENT_CONFIGS" in the payment helper's preferences, and turns each method
 * into a ServerConfig with an icon picked by method code. These are shown in an untitled dialog
 * whose list uses ChannelListAdapter for rows and ChannelItemClickListener for the choice.
 */
package app.ui.adapter;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import app.model.PayMethodVo;
import app.model.ProductVo;
import app.model.ServerConfig;
import app.ui.ChannelItemClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.raptorgame.gameapp.R;
import org.mivenia.xspeed.activity.ProductActivity;

public class ShowChannelDialogListener implements View.OnClickListener {

    public final ProductAdapter adapter;
    public final ProductVo product;

    public ShowChannelDialogListener(final ProductAdapter adapter, final ProductVo product) {
        this.adapter = adapter;
        this.product = product;
    }

    @Override
    public void onClick(View v) {
        final ProductActivity activity = adapter.callback.activity;
        final Dialog dialog = new Dialog(activity);
        // On Android, requestWindowFeature must come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.payment_channel);
        ListView listChannel = dialog.findViewById(R.id.list_channel);
        ArrayList<ServerConfig> channels = new ArrayList<>();

        final String strConfigs = activity.paymentHelper.prefs.getString("KEY_PAYMENT_CONFIGS", null);
        ArrayList<PayMethodVo> methods = new ArrayList<>();
        // A missing key gives an empty list, and a parse error keeps only the methods read before
        // it; the dialog is shown in either case.
        if (strConfigs != null) {
            try {
                final JSONArray arr = new JSONArray(strConfigs);
                for (int i = 0; i < arr.length(); i++) {
                    final JSONObject obj = arr.getJSONObject(i);
                    methods.add(new PayMethodVo(obj));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (PayMethodVo method : methods) {
            final String code = method.payMethod;
            final int icon;
            // Both WeChat codes share one icon, as do both Alipay codes; "pp" and "up" have their
            // own icons, and any other code falls back to ic_payment.
            if ("wx".equals(code) || "wx_native".equals(code)) {
                icon = R.drawable.channel_wx;
            } else if ("alipay".equals(code) || "alipay_native".equals(code)) {
                icon = R.drawable.channel_alipay;
            } else if ("pp".equals(code)) {
                icon = R.drawable.channel_pp;
            } else if ("up".equals(code)) {
                icon = R.drawable.channel_up;
            } else {
                icon = R.drawable.ic_payment;
            }
            // The row adapter reads the icon from port and the display name from host, and the
            // click handler matches the code against name.
            channels.add(new ServerConfig(code, method.name, icon, method.requireConfirm, method.msg, method.extra));
        }

        listChannel.setAdapter(new ChannelListAdapter(activity, channels));
        // The click listener gets this dialog so it can dismiss it before acting on the chosen
        // channel.
        listChannel.setOnItemClickListener(new ChannelItemClickListener(activity, dialog, product));
        dialog.show();
    }

}

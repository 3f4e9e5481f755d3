/*
 * Handles a tap on a payment channel in the chooser dialog for one product. It closes the dialog
 * and reads the chosen channel from the row's tag, then branches on the channel code. For
 * "wx_native" and "alipay_native" it builds a charge request with the user's credentials, app
 * channel, version and product id, and sends it to the activity's WeChat or order callback. Any
 * other channel either asks the user to confirm first, when its secure flag is set, or starts the
 * activity's H5 charge at once.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.raptorgame.gameapp.R;
import org.mivenia.xspeed.activity.ProductActivity;
import org.mivenia.xspeed.api.ApiRequest;
import org.mivenia.xspeed.api.ApiUtil;
import org.mivenia.xspeed.model.UserVo;

import app.model.ProductVo;
import app.model.ServerConfig;
import app.util.StringHelper;
import app.util2.AppUtil;

/**
 * The activity supplies the WeChat API, payment helper, callbacks and progress display. The dialog
 * is the chooser to close on any tap, and the product is the one being bought.
 */
public class ChannelItemClickListener implements AdapterView.OnItemClickListener {

    public final ProductActivity activity;
    public final Dialog dialog;
    public final ProductVo product;

    public ChannelItemClickListener(final ProductActivity activity, final Dialog dialog, final ProductVo product) {
        this.activity = activity;
        this.dialog = dialog;
        this.product = product;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissing first means the chooser is gone before a request starts or a confirmation
        // dialog appears.
        dialog.dismiss();
        // Relies on ChannelListAdapter.getView having tagged each row with its ServerConfig; an
        // untagged row yields null and fails at channel.name.
        final ServerConfig channel = (ServerConfig) view.getTag();

        if ("wx_native".equals(channel.name)) {
            // the WeChat API is registered lazily on first use
            if (activity.wxApi == null) {
                // Once created, wxApi stays on the activity, so later taps reuse it and skip
                // registration; the app id is looked up by the activity's productAlias.
                activity.wxApi = WXAPIFactory.createWXAPI(activity, null);
                activity.wxApi.registerApp(ProductActivity.getAppId(activity.productAlias));
            }
            // The user must be non-null here, since its username and token are read right away to
            // authenticate the charge.
            UserVo user = activity.paymentHelper.getUser();
            ApiRequest request = new ApiRequest();
            // Only this endpoint path differs from the Alipay branch below; every parameter that
            // follows is the same in both.
            StringHelper.applyGatewayAndPath(activity.paymentHelper, request, "/api/payment/nativeWxCharge.json");
            request.addParam("username", user.username);
            request.addParam("token", user.token);
            request.addParam("platform", "android");
            request.addParam("channel", AppUtil.getChannel(activity));
            // The alias sent to the server is the fixed "sky", independent of the activity's
            // productAlias used for the WeChat app id.
            request.addParam("alias", "sky");
            request.addParam("version", String.valueOf(AppUtil.getVersionCode(activity)));
            request.addParam("productId", product.id);
            // In this branch paymentChannel is always "wx_native".
            request.addParam("paymentChannel", channel.name);
            // The reply is handled by wxPayCallback, and the loading indicator is shown once
            // the request has been sent.
            ApiUtil.sendRequest(request, activity.wxPayCallback);
            activity.showProgress();
        } else if ("alipay_native".equals(channel.name)) {
            UserVo user = activity.paymentHelper.getUser();
            ApiRequest request = new ApiRequest();
            StringHelper.applyGatewayAndPath(activity.paymentHelper, request, "/api/payment/nativeAliPayCharge.json");
            request.addParam("username", user.username);
            request.addParam("token", user.token);
            request.addParam("platform", "android");
            request.addParam("channel", AppUtil.getChannel(activity));
            request.addParam("alias", "sky");
            request.addParam("version", String.valueOf(AppUtil.getVersionCode(activity)));
            request.addParam("productId", product.id);
            // In this branch paymentChannel is always "alipay_native".
            request.addParam("paymentChannel", channel.name);
            // The reply is handled by orderCallback, not the WeChat callback.
            ApiUtil.sendRequest(request, activity.orderCallback);
            activity.showProgress();
        } else {
            // Every channel code other than the two native ones ends up here; the secure flag
            // chooses between confirming first and charging directly.
            final boolean showDialog = channel.secure;
            if (showDialog) {
                final Double productPrice = product.price;
                String price;
                // The shared AppUtil.priceFormat is only used inside a lock on AppUtil.class; a
                // null price gives an empty string instead of a formatted number.
                synchronized (AppUtil.class) {
                    price = productPrice == null ? "" : AppUtil.priceFormat.format(productPrice);
                }
                // channel.method is a message template. For example, "Pay {price} for {product}"
                // with price 9.9 and product name "VIP" becomes "Pay " plus priceFormat's output
                // for 9.9 plus " for VIP".
                String message = channel.method.replace("{price}", price).replace("{product}", product.name);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The same purchase_confirm string serves as both the dialog title and the
                // positive button label.
                builder.setTitle(R.string.purchase_confirm).setMessage(message);
                // Being cancelable lets Back close the dialog without calling either button
                // listener.
                builder.setCancelable(true);
                // Confirming hands the product and channel to ConfirmPurchaseListener; cancelling
                // only passes the activity to CancelPurchaseListener.
                builder.setPositiveButton(R.string.purchase_confirm, new ConfirmPurchaseListener(activity, product, channel));
                builder.setNegativeButton(R.string.cancel, new CancelPurchaseListener(activity));
                builder.show();
            } else {
                // Channels without the secure flag skip confirmation and start the H5 charge
                // immediately.
                activity.startH5Charge(product, channel);
            }
        }
    }

}

/*
 * Handles the answer to an H5 charge request from ProductActivity. It always closes the progress
 * indicator and shows the error text on failure. On success it saves the order number and opens
 * H5PaymentActivity with the order, product and channel.
 */
package org.mivenia.xspeed.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.model.PayOrder;
import app.model.ProductVo;

import org.raptorgame.gameapp.R;
import org.mivenia.xspeed.api.ApiCallback;
import org.mivenia.xspeed.api.ApiResult;

public class H5ChargeCallback implements ApiCallback {
	public final ProductActivity activity;

	@Override
    public void onResult(ApiResult result) {
        activity.dismissProgress();

		if (!result.isSuccess()) {
			Toast.makeText(this.activity, result.getErrorMsg(), Toast.LENGTH_LONG).show();
		} else {
			PayOrder order = (PayOrder)result.getData();

			// The order number goes into the payment helper's preferences with a synchronous
			// commit, before the payment screen opens.
			SharedPreferences.Editor editor = activity.paymentHelper.prefs.edit();
			editor.putString("KEY_TEMP_ORDER_ID", order.orderNo);
			editor.commit();

			Intent intent = new Intent(this.activity, H5PaymentActivity.class);

			intent.putExtra("orderNo", order.orderNo);
			intent.putExtra("payUrl", order.payUrl);
			intent.putExtra("referer", order.referer);
			intent.putExtra("type", order.type);
			intent.putExtra("tip", order.tip);
			// productVo and paymentChannel come from the constructor, not from the server answer.
			intent.putExtra("productVo", this.productVo);
			intent.putExtra("paymentChannel", this.paymentChannel);

			// The screen is started for a result, so ProductActivity's onActivityResult receives
			// the payment screen's outcome under this request code.
			activity.startActivityForResult(intent, 110);
		}
    }

    private ProductVo productVo;
    private String paymentChannel;

    @Override
    public void onNetworkError() {
        // A network failure shows a generic retry message instead of a server error text.
        activity.dismissProgress();

		Toast.makeText(this.activity, R.string.network_error_retry, Toast.LENGTH_LONG).show();
    }

    H5ChargeCallback(ProductActivity activity, ProductVo productVo, String paymentChannel) {
        this.activity = activity;
        this.productVo = productVo;
        this.paymentChannel = paymentChannel;
    }
}

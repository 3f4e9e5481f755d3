/*
 * Shows a grid of products and drives the purchase flow. A charge starts through one of three H5
 * charge endpoints, chosen by the payment config name. Once an order comes back, a pay request is
 * built and signed for the IWXAPI client, and the server is asked afterwards to confirm the
 * payment. The pending order number is kept in the shared preferences under KEY_TEMP_ORDER_ID: it
 * is written before the pay request is sent and removed only after a successful check. Results
 * arrive either as a WXPAYCODE extra on a new intent, read in onResume, or through
 * onActivityResult for request code 110. Each request that calls showProgress has its callback
 * call dismissProgress, and both methods use the single progressDialog field.
 */
package org.mivenia.xspeed.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import app.ui.OrderTask;
import app.ui.ProductActivityHolder;
import app.ui.ProductCancelDialogListener;
import app.ui.ProductRetryDialogListener;
import androidx.appcompat.app.AppCompatActivity;
import app.ui.adapter.ProductAdapter;
import app.model.AppPrefs;
import app.model.PayOrder;
import app.model.ProductVo;
import app.model.ServerConfig;
import app.util.StringHelper;
import app.util2.AppUtil;
import app.util4.CommonUtils;
import app.util2.TimeUtil;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.TreeMap;
import java.util.UUID;

import org.raptorgame.gameapp.R;
import org.mivenia.xspeed.api.ApiCallback;
import org.mivenia.xspeed.api.ApiRequest;
import org.mivenia.xspeed.api.ApiResult;
import org.mivenia.xspeed.api.ApiUtil;
import org.mivenia.xspeed.model.UserVo;

public class ProductActivity extends AppCompatActivity {
	public GridView productGrid;

	public AppPrefs paymentHelper;

	/**
	 * Selects which app id, partner id and key are used when signing in wxPayCallback; onCreate
	 * always sets it to "sky".
	 */
	public String productAlias;

	public IWXAPI wxApi;

	public ProgressDialog progressDialog = null;

	public static final int defaultValue = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.product);

		paymentHelper = AppPrefs.getInstance(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		productAlias = "sky";

		productGrid = findViewById(R.id.gridProduct);

		ProductAdapter adapter = new ProductAdapter(this, new ProductActivityHolder(this));

		productGrid.setAdapter(adapter);
	}

	/**
	 * Returns the sky value for the alias "sky" and the other value for any other alias, including
	 * null; the comparison is called on the literal, so a null alias never throws.
	 */
	public static String getAppId(String alias) {
		boolean isSkyAlias = "sky".equals(alias);

		String appid;

		if (isSkyAlias) {
			appid = "YOUR_WX_APP_ID_SKY";
		} else {
			appid = "YOUR_WX_APP_ID";
		}

		return appid;
	}

	/**
	 * Set from the checkOnce extra in onActivityResult. When true, a failed check only shows a
	 * toast; otherwise it opens the retry dialog.
	 */
	public boolean checkOnce = false;

	/**
	 * Handles the answer to checkPayment. On success, the returned user replaces the stored one,
	 * the pending order key is cleared and the activity finishes with RESULT_OK.
	 */
	public ApiCallback checkResultCallback = new ApiCallback() {
		@Override
		public void onResult(ApiResult result) {
			dismissProgress();

			if (!result.isSuccess()) {
				if (checkOnce) {
					Toast.makeText(ProductActivity.this, result.getErrorMsg(), Toast.LENGTH_LONG).show();
				} else {
					showErrorDialog(ProductActivity.this, result.getErrorMsg());
				}
			} else {
				paymentHelper.saveUser((UserVo) result.getData());
				setResult(RESULT_OK);
				Toast.makeText(ProductActivity.this, R.string.payment_success, Toast.LENGTH_LONG).show();

				SharedPreferences.Editor editor = paymentHelper.prefs.edit();
				// Cleared only after a confirmed payment, so a failed check leaves the order
				// number in place and a later check can still use it.
				editor.remove("KEY_TEMP_ORDER_ID");
				editor.commit();

				finish();
			}
		}

		@Override
		public void onNetworkError() {
			dismissProgress();
			// A network failure always opens the retry dialog, whatever the value of checkOnce.
			showErrorDialog(ProductActivity.this, getResources().getString(R.string.network_error_retry));
		}
	};

	/**
	 * The dialog is not cancelable, so the user must press retry or cancel. Each button's action
	 * lives in its listener class, which receives this activity.
	 */
	public static void showErrorDialog(final ProductActivity productActivity, String errorMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(productActivity);
        builder.setTitle(R.string.payment_check_error).setMessage(errorMessage);

        builder.setCancelable(false);

		builder.setPositiveButton(R.string.retry, new ProductRetryDialogListener(productActivity));
        builder.setNegativeButton(R.string.cancel, new ProductCancelDialogListener(productActivity));
        builder.show();
	}

	/**
	 * Asks the server to confirm the given order and keeps the progress dialog up until
	 * checkResultCallback runs. Unlike the other requests here, it passes 5000L as a third
	 * argument to sendRequest.
	 */
	public final void checkPayment(String orderId) {
		UserVo user = paymentHelper.getUser();

		ApiRequest request = new ApiRequest();

		StringHelper.applyGatewayAndPath(paymentHelper, request, "/api/payment/androidPaymentCheck.json");

		request.addParam("username", user.username);
		request.addParam("token", user.token);
		request.addParam("platform", "android");
		request.addParam("channel", AppUtil.getChannel(this));
		request.addParam("alias", "sky");
		request.addParam("orderId", orderId);

		ApiUtil.sendRequest(request, checkResultCallback, 5000L);

		showProgress();
	}

	/**
	 * Sends the same check request with no callback and no progress dialog, so nothing about its
	 * result is shown or saved here. A null or empty order id sends nothing.
	 */
	public final void checkPaymentSilently(final String orderId) {
		if (orderId != null && !orderId.equals("")) {
			UserVo user = paymentHelper.getUser();

			ApiRequest request = new ApiRequest();

			StringHelper.applyGatewayAndPath(paymentHelper, request, "/api/payment/androidPaymentCheck.json");

			request.addParam("username", user.username);
			request.addParam("token", user.token);
			request.addParam("platform", "android");
			request.addParam("channel", AppUtil.getChannel(this));
			request.addParam("alias", "sky");
			request.addParam("orderId", orderId);

			ApiUtil.sendRequest(request, null);
		}
	}

	/**
	 * On success, the returned order goes to OrderTask on a new background thread rather than
	 * being handled on the UI thread.
	 */
	public ApiCallback orderCallback = new ApiCallback() {

		@Override
		public void onResult(ApiResult result) {
			dismissProgress();

			if (!result.isSuccess()) {
				Toast.makeText(ProductActivity.this, result.getErrorMsg(), Toast.LENGTH_LONG).show();
			} else {
				PayOrder order = (PayOrder)result.getData();

				new Thread(new OrderTask(ProductActivity.this, order)).start();
			}
		}

		@Override
		public void onNetworkError() {
			dismissProgress();

			Toast.makeText(ProductActivity.this, R.string.network_error_retry, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * On success, stores the order number as the pending order, then builds a PayReq. Its prepayId
	 * is the order's payUrl, its nonce is the MD5 hex of a random UUID and its timestamp is the
	 * current Unix time in seconds.
	 */
	public ApiCallback wxPayCallback = new ApiCallback() {

		@Override
		public void onResult(ApiResult result) {
			dismissProgress();

			if (!result.isSuccess()) {
				Toast.makeText(ProductActivity.this, result.getErrorMsg(), Toast.LENGTH_LONG).show();
			} else {
				PayOrder order = (PayOrder)result.getData();

				SharedPreferences.Editor editor = paymentHelper.prefs.edit();
				// Written with commit, which writes synchronously, so the number is persisted
				// before sendReq is called at the end of this method.
				editor.putString("KEY_TEMP_ORDER_ID", order.orderNo);
				editor.commit();

				PayReq req = new PayReq();
				req.appId = getAppId(productAlias);

				boolean isSkyAlias = "sky".equals(productAlias);
				req.partnerId = isSkyAlias ? "YOUR_WX_PARTNER_ID_SKY" : "YOUR_WX_PARTNER_ID";
				req.prepayId = order.payUrl;
				req.packageValue = "Sign=WXPay";

				req.nonceStr = CommonUtils.md5Hex(UUID.randomUUID().toString());

				req.timeStamp = String.valueOf(TimeUtil.currentUnixSeconds());

				// The TreeMap keeps keys in alphabetical order, so the pairs are always signed as
				// appid, noncestr, package, partnerid, prepayid, timestamp.
				TreeMap<String, String> paramsMap = new TreeMap<>();

				paramsMap.put("appid", req.appId);
				paramsMap.put("partnerid", req.partnerId);
				paramsMap.put("prepayid", req.prepayId);
				paramsMap.put("package", req.packageValue);
				paramsMap.put("noncestr", req.nonceStr);
				paramsMap.put("timestamp", req.timeStamp);

				StringBuilder buf = new StringBuilder();

				for(String key : paramsMap.keySet()){
					String value = String.valueOf(paramsMap.get(key));
					// Empty values are left out. Kept pairs are joined with "&", giving for
					// example appid=A&noncestr=N&package=Sign=WXPay.
					if (value.length() == 0) continue;

					if (buf.length() > 0)
						buf.append("&");

					buf.append(key).append("=").append(paramsMap.get(key));
				}

				// The key is appended last as &key=..., and the upper-cased MD5 hex of the whole
				// string becomes req.sign.
				String signText = buf.append("&key=").append(isSkyAlias ? "YOUR_WX_API_KEY_SKY" : "YOUR_WX_API_KEY").toString();
				req.sign = CommonUtils.md5Hex(signText).toUpperCase();

				wxApi.sendReq(req);
			}
		}

		@Override
		public void onNetworkError() {
			dismissProgress();

			Toast.makeText(ProductActivity.this, R.string.network_error_retry, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Chooses the endpoint by config.name: "alipay" and "pp" have their own paths, and any other
	 * name, including null, uses the wx path. All three send the same parameters, with
	 * config.password as extra, and are answered through an H5ChargeCallback that holds the
	 * product and the channel name.
	 */
	public final void startH5Charge(final ProductVo productVo, final ServerConfig config) {
		if ("alipay".equals(config.name)) {
			UserVo user = paymentHelper.getUser();

			ApiRequest request = new ApiRequest();

			StringHelper.applyGatewayAndPath(paymentHelper, request, "/api/payment/aliPayH5Charge.json");

			request.addParam("username", user.username);
			request.addParam("token", user.token);
			request.addParam("platform", "android");
			request.addParam("channel", AppUtil.getChannel(this));
			request.addParam("alias", "sky");
			request.addParam("version", String.valueOf(AppUtil.getVersionCode(this)));
			request.addParam("productId", productVo.id);

			request.addParam("paymentChannel", config.name);
			request.addParam("extra", config.password);

			ApiUtil.sendRequest(request, new H5ChargeCallback(ProductActivity.this, productVo, config.name));

			showProgress();
		} else if ("pp".equals(config.name)) {
			UserVo user = paymentHelper.getUser();

			ApiRequest request = new ApiRequest();

			StringHelper.applyGatewayAndPath(paymentHelper, request, "/api/payment/ppH5Charge.json");

			request.addParam("username", user.username);
			request.addParam("token", user.token);
			request.addParam("platform", "android");
			request.addParam("channel", AppUtil.getChannel(this));
			request.addParam("alias", "sky");
			request.addParam("version", String.valueOf(AppUtil.getVersionCode(this)));
			request.addParam("productId", productVo.id);

			request.addParam("paymentChannel", config.name);
			request.addParam("extra", config.password);

			ApiUtil.sendRequest(request, new H5ChargeCallback(ProductActivity.this, productVo, config.name));

			showProgress();
		} else {
			UserVo user = paymentHelper.getUser();

			ApiRequest request = new ApiRequest();

			StringHelper.applyGatewayAndPath(paymentHelper, request, "/api/payment/wxH5Charge.json");

			request.addParam("username", user.username);
			request.addParam("token", user.token);
			request.addParam("platform", "android");
			request.addParam("channel", AppUtil.getChannel(this));
			request.addParam("alias", "sky");
			request.addParam("version", String.valueOf(AppUtil.getVersionCode(this)));
			request.addParam("productId", productVo.id);

			request.addParam("paymentChannel", config.name);
			request.addParam("extra", config.password);

			ApiUtil.sendRequest(request, new H5ChargeCallback(ProductActivity.this, productVo, config.name));

			showProgress();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent lets onResume, which runs after this, read a WXPAYCODE extra
		// delivered to an already running activity.
		setIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();

		Intent intent = getIntent();

		if (intent != null) {
			String wxpayResult = intent.getStringExtra("WXPAYCODE");

			System.out.println("ProductActivity "+wxpayResult);

			// Code "0" starts a server check of the pending order. "-1" and "-2" show short
			// toasts, and any other code shows nothing. The extra is then removed so the same
			// result is not handled again on the next resume.
			if (wxpayResult != null) {
				if ("0".equals(wxpayResult)) {
					checkPayment(paymentHelper.getTempOrderId());
				} else {
					if ("-1".equals(wxpayResult)) {
						Toast.makeText(this, "支付错误", Toast.LENGTH_SHORT).show();
					} else if ("-2".equals(wxpayResult)) {
						Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
					}
				}
				intent.removeExtra("WXPAYCODE");
			}
		}
	}

	@Override
	public void onDestroy() {
		// Dismissed before super so a dialog left by a pending request is not left attached to the
		// finishing activity.
		dismissProgress();

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The up button always finishes with RESULT_OK and payState "success", whatever happened
		// before.
		if (id == android.R.id.home) {
			Intent intent = new Intent();
			intent.putExtra("payState", "success");

			setResult(RESULT_OK, intent);

			finish();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For 110, RESULT_OK with payState "success" runs the visible check and returns early. Any
		// other RESULT_OK runs a silent check and shows a failure toast. Any other result code
		// runs a silent check and a toast telling the user to reopen the app later.
		switch (requestCode) {
			case 110:
				String msgToShow;

				if (resultCode == RESULT_OK) {
					dismissProgress();

					Bundle extras = data.getExtras();

					String payState = extras.getString("payState");
					// Set before checkPayment so that checkResultCallback sees the value for this
					// result.
					checkOnce = "true".equals(extras.getString("checkOnce"));

					if ("success".equals(payState)) {
						checkPayment(paymentHelper.getTempOrderId());
						return;
					}

					checkPaymentSilently(paymentHelper.getTempOrderId());
					msgToShow = "支付失败。如果的确已经支付，请等待2分钟后重新打开app";
				} else {
					checkPaymentSilently(paymentHelper.getTempOrderId());
					msgToShow = "如果已经支付，请等待2分钟后重新打开app查看会员时间";
				}

				Toast.makeText(this, msgToShow, Toast.LENGTH_LONG).show();

				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public final void showProgress() {
		// Indeterminate and not cancelable. The field holds only the latest dialog, so a second
		// call before dismissal replaces the reference to the first.
		progressDialog = ProgressDialog.show(this, getString(R.string.loading),
			getString(R.string.loading_msg), true, false);
	}

	public final void dismissProgress() {
		// Clearing the field makes a second call, such as onDestroy after a callback, do nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}

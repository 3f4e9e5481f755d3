/*
 * Loads the signed-in user's VIP renewal history from the payment API and builds one row per
 * entry. loadLog switches to the loading state, clears the message's tap action and sends the
 * request. logCallback then either adds inflated rows to logWrapper or shows a message through its
 * private showError. After a failure the message gets retryListener, so a tap reloads. An empty
 * history shows a message with no tap action.
 */
package org.mivenia.xspeed.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.ui.OrderNumberCopyListener;
import androidx.appcompat.app.AppCompatActivity;
import app.ui.VipLogRefreshListener;
import app.model.AppPrefs;
import app.model.VipRenewLogListVo;
import app.model.VipRenewLogVo;
import app.util2.AppUtil;

import java.util.List;

import org.raptorgame.gameapp.R;
import org.mivenia.xspeed.api.ApiCallback;
import org.mivenia.xspeed.api.ApiRequest;
import org.mivenia.xspeed.api.ApiResult;
import org.mivenia.xspeed.api.ApiUtil;
import org.mivenia.xspeed.model.UserVo;

public class VipLogActivity extends AppCompatActivity {
	public static final int defaultLogId = 0;

	/**
	 * This user is read once in onCreate, and loadLog takes username and token from it, so it must
	 * be set before the first load.
	 */
	public UserVo user;
	
	/**
	 * loadingWrap holds both the loading bar and messageText, and logWrapper receives the
	 * generated rows.
	 */
	public LinearLayout loadingWrap, logWrapper;

	public TextView messageText;

	public ProgressBar loadingBar;

	public ApiCallback logCallback = new ApiCallback() {
		@Override
		public void onResult(ApiResult result) {
			if (result.isSuccess()) {
				VipRenewLogListVo logListVo = (VipRenewLogListVo) result.getData();
				List<VipRenewLogVo> logList = logListVo.vipRenewLogs;
				// An empty list goes through showError with the empty text but adds no retry
				// listener, so tapping the message does nothing.
				if (logList.size() == 0) {
					messageText.setText(R.string.vip_renew_log_empty);
					showError();
				} else {
					loadingWrap.setVisibility(View.GONE);
					logWrapper.setVisibility(View.VISIBLE);

					// 根据返回值重置界面
					LayoutInflater inflater = LayoutInflater.from(VipLogActivity.this);
					// Each entry inflates its own vip_renew_log_item and is appended in list
					// order.
					for (VipRenewLogVo vipLog : logList) {
						ViewGroup logLayout = (ViewGroup) inflater.inflate(R.layout.vip_renew_log_item, null);

						TextView dayText = logLayout.findViewById(R.id.textDay);
						TextView costText = logLayout.findViewById(R.id.textCost);
						TextView dateText = logLayout.findViewById(R.id.textDate);
						TextView descText = logLayout.findViewById(R.id.textDesc);
						TextView idText = logLayout.findViewById(R.id.textPaymentId);

						// The number fields are wrapped in fixed label text. For example, duration
						// 30 appears as 30 between the two label parts.
						dayText.setText(new StringBuilder("获取").append(vipLog.duration).append("天").toString());
						costText.setText("花费" + vipLog.cost);
						dateText.setText(vipLog.createTime);
						descText.setText(vipLog.desc);

						OnClickListener clickListener = null;
						// Only a non-null, non-empty paymentId shows the id line. Tapping anywhere
						// on the row then copies it through OrderNumberCopyListener.
						if (vipLog.paymentId != null && vipLog.paymentId.length() > 0) {
							idText.setVisibility(View.VISIBLE);
							idText.setText("商户订单号：" + vipLog.paymentId + "(点击复制)");
							clickListener = new OrderNumberCopyListener(VipLogActivity.this, vipLog.paymentId);
						} else {
							idText.setVisibility(View.GONE);
						}

						// When there is no paymentId, the listener passed is null, so the row has
						// no copy action.
						logLayout.setOnClickListener(clickListener);

						logWrapper.addView(logLayout);
					}
				}
			} else {
				messageText.setText(R.string.network_error_retry);
				messageText.setOnClickListener(retryListener);
				showError();
			}
		}

		@Override
		public void onNetworkError() {
			messageText.setText(R.string.network_error_retry);
			messageText.setOnClickListener(retryListener);
			showError();
		}

		// loadingWrap stays visible because the message lives inside it; only the spinner is
		// hidden.
		private void showError() {
			loadingWrap.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
			messageText.setVisibility(View.VISIBLE);

			logWrapper.setVisibility(View.GONE);
		}
	};

	/**
	 * This field is initialized after logCallback, but logCallback reads it only when a request
	 * completes, which happens after construction.
	 */
	public OnClickListener retryListener = new VipLogRefreshListener(this);

	public final void loadLog() {
		loadingWrap.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.VISIBLE);
		messageText.setVisibility(View.GONE);

		logWrapper.setVisibility(View.GONE);

		// Clearing the listener means a tap during loading, or on an empty-history message, starts
		// nothing.
		this.messageText.setOnClickListener(null);

		// API
		ApiRequest req = new ApiRequest();
		// The hosts are read from AppPrefs on every load.
		req.setGateways(AppPrefs.getInstance(this).getHosts());
		req.setPath("/api/payment/vipRenewLog.json");
		req.addParam("username", user.username);
		req.addParam("token", user.token);
		req.addParam("platform", "android");
		req.addParam("channel", AppUtil.getChannel(this));
		req.addParam("alias", "sky");
		ApiUtil.sendRequest(req, this.logCallback);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vip_log);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// 用户信息
		AppPrefs sessionManager = AppPrefs.getInstance(this);
		this.user = sessionManager.getUser();

		this.loadingWrap = this.findViewById(R.id.loadingWrap);
		this.loadingBar = this.findViewById(R.id.loading);
		this.messageText = this.findViewById(R.id.textMsg);

		this.logWrapper = this.findViewById(R.id.vipRenewLogWrapper);

		// 加载信息
		loadLog();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}

/*
 * Shows the message thread of one ticket, whose id arrives as the string extra "id", and lets the
 * user reply. onCreate puts the screen into its loading state and posts the detail request to
 * loadCallback. Replies are reported through replyCallback, which re-enables the button and
 * replaces the list with the returned thread. After every non-empty load, markViewed posts a
 * viewed flag, saves the refreshed user from the server and sets this activity's result to that
 * ticket's id for the list screen.
 */
package org.mivenia.xspeed.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import androidx.appcompat.app.AppCompatActivity;
import app.ui.TicketReplyListener;
import app.ui.adapter.TicketDetailAdapter;
import app.model.AppPrefs;
import app.model.TicketListVo;
import app.model.TicketMessageVo;
import app.util2.AppUtil;

import java.util.List;

import org.raptorgame.gameapp.R;
import org.mivenia.xspeed.api.ApiCallback;
import org.mivenia.xspeed.api.ApiRequest;
import org.mivenia.xspeed.api.ApiResult;
import org.mivenia.xspeed.api.ApiUtil;
import org.mivenia.xspeed.model.UserVo;

public class TicketDetailActivity extends AppCompatActivity {
	public AppPrefs sessionManager;

	public ProgressBar loadingBar;
	public ListView replyList;
	public TextView retryText;
	public TicketDetailAdapter replyAdapter;
	public Button replyButton;
	/**
	 * This is kept as a string and sent to the server unchanged. markViewed also parses it with
	 * Integer.parseInt, so it must hold only digits.
	 */
	public String ticketId;
	public EditText replyInput;

	/**
	 * The button is re-enabled first on every outcome. A successful reply returns the whole
	 * thread, which then replaces the adapter's contents.
	 */
	public ApiCallback replyCallback = new ApiCallback() {

		@Override
		public void onResult(ApiResult result) {
			replyButton.setEnabled(true);

			if (result.isSuccess()) {
				Toast.makeText(TicketDetailActivity.this, R.string.ticket_send_success, Toast.LENGTH_SHORT).show();
				// The input is cleared only after a successful send, so failed text stays and can
				// be sent again.
				replyInput.setText(null);

				TicketListVo listVo = (TicketListVo) result.getData();
				List<TicketMessageVo> ticketList = listVo.tickets;
				// A successful reply with an empty thread shows the toast and clears the input,
				// but leaves the list and views as they were.
				if (ticketList.size() > 0) {
					replyAdapter.tickets.clear();
					replyAdapter.tickets.addAll(ticketList);
					replyAdapter.notifyDataSetChanged();
					// 再调工具函数，把界面设置一下
					showReplyList(TicketDetailActivity.this);
					// 设置服务器上的已读标记
					markViewed(TicketDetailActivity.this);
				}
			} else {
				Toast.makeText(TicketDetailActivity.this, R.string.ticket_send_error, Toast.LENGTH_SHORT).show();
				clearSendState(TicketDetailActivity.this, null);
			}
		}

		@Override
		public void onNetworkError() {
			replyButton.setEnabled(true);
			Toast.makeText(TicketDetailActivity.this, R.string.ticket_send_error, Toast.LENGTH_SHORT).show();
			clearSendState(TicketDetailActivity.this, null);
		}

	};

	/**
	 * Only a non-empty successful load returns early. An empty success and a failure both reach
	 * showRetryView, and only the failure sets the retry text, so an empty thread keeps
	 * retryText's current text.
	 */
	public ApiCallback loadCallback = new ApiCallback() {

		@Override
		public void onResult(ApiResult result) {
			if (result.isSuccess()) {
				TicketListVo listVo = (TicketListVo) result.getData();
				List<TicketMessageVo> ticketList = listVo.tickets;
				if (ticketList.size() > 0) {
					replyAdapter.tickets.clear();
					replyAdapter.tickets.addAll(ticketList);
					replyAdapter.notifyDataSetChanged();
					showReplyList(TicketDetailActivity.this);
					markViewed(TicketDetailActivity.this);
					return;
				}
			} else {
				retryText.setText(R.string.network_error_retry);
			}
			showRetryView(TicketDetailActivity.this);
		}

		@Override
		public void onNetworkError() {
			showRetryView(TicketDetailActivity.this);
		}

	};

	/**
	 * The server answers the viewed flag with an updated UserVo, which is saved only if present.
	 * Failures are ignored: marking a ticket viewed never changes the screen.
	 */
	public ApiCallback viewedCallback = new ApiCallback() {
		@Override
		public void onResult(ApiResult result) {
			if (result.isSuccess()) {
				UserVo updatedUser = (UserVo) result.getData();
				if (updatedUser != null) {
					sessionManager.saveUser(updatedUser);
				}
			}
		}

		@Override
		public void onNetworkError() {
			// Do nothing
		}

	};

	public static void clearSendState(TicketDetailActivity activity, Dialog openDialog) {
	}

	/**
	 * The reply button is hidden here too, so the user can only reply once a thread has loaded.
	 */
	public static void showRetryView(TicketDetailActivity activity) {
		activity.loadingBar.setVisibility(View.GONE);
		activity.retryText.setVisibility(View.VISIBLE);
		activity.replyList.setVisibility(View.GONE);
		activity.replyButton.setVisibility(View.GONE);
	}

	public static void showReplyList(TicketDetailActivity activity) {
		activity.loadingBar.setVisibility(View.GONE);
		activity.retryText.setVisibility(View.GONE);
		activity.replyList.setVisibility(View.VISIBLE);
		activity.replyButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs after each non-empty load or reply. The result is set right after the request is handed
	 * to ApiUtil, not in viewedCallback, so it does not depend on whether the server accepted the
	 * flag.
	 */
	public static void markViewed(TicketDetailActivity activity) {
		UserVo user = activity.sessionManager.getUser();

		ApiRequest req = new ApiRequest();
		req.setGateways(activity.sessionManager.getHosts());
		req.setPath("/api/ticket/setViewed.json");
		req.addParam("username", user.username);
		req.addParam("token", user.token);
		req.addParam("platform", "android");
		req.addParam("channel", AppUtil.getChannel(activity));
		req.addParam("alias", "sky");

		req.addParam("ticketId", activity.ticketId);

		ApiUtil.sendRequest(req, activity.viewedCallback);

		// 顺便记录要返回父视图的结果
		Intent intent = new Intent();
		// For example, ticketId "42" becomes int extra 42. TicketActivity.onActivityResult then
		// flags every row whose id is 42.
		intent.putExtra("ticketId", Integer.parseInt(activity.ticketId));
		activity.setResult(RESULT_OK, intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ticket_detail);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		Intent intent = this.getIntent();
		// getStringExtra returns null when "id" is missing, and markViewed's parseInt would then
		// throw NumberFormatException.
		this.ticketId = intent.getStringExtra("id");

		this.sessionManager = AppPrefs.getInstance(this);

		loadingBar = this.findViewById(R.id.loading);
		retryText = this.findViewById(R.id.textRetry);
		replyInput = this.findViewById(R.id.input);
		
		replyList = this.findViewById(R.id.listTicket);
		replyAdapter = new TicketDetailAdapter(this);
		replyList.setAdapter(replyAdapter);

		replyButton = this.findViewById(R.id.btnReply);
		replyButton.setOnClickListener(new TicketReplyListener(this));

		// This is the same loading state TicketActivity.loadTickets uses; loadCallback later
		// switches to the list or to the retry view.
		this.loadingBar.setVisibility(View.VISIBLE);
		this.retryText.setVisibility(View.GONE);
		this.replyList.setVisibility(View.GONE);
		this.replyButton.setVisibility(View.GONE);

		// 开始加载
		UserVo user = sessionManager.getUser();

		ApiRequest req = new ApiRequest();
		req.setGateways(sessionManager.getHosts());
		req.setPath("/api/ticket/ticketDetail.json");
		req.addParam("username", user.username);
		req.addParam("token", user.token);
		req.addParam("platform", "android");
		req.addParam("channel", AppUtil.getChannel(this));
		req.addParam("alias", "sky");

		req.addParam("ticketId", this.ticketId);

		ApiUtil.sendRequest(req, this.loadCallback);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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

/*
 * Lists the signed-in user's support tickets and lets them open a new one. loadTickets puts the
 * screen into its loading state and posts the list request, and listCallback fills ticketAdapter
 * and picks the visible views. openNewTicketDialog builds the shared openDialog with a
 * TicketSubmitListener; sendCallback closes it and reloads on success, or calls showDialog to
 * bring the form back on failure. onActivityResult flags a ticket as viewed when a detail screen
 * returns its id, so that row can be redrawn without a reload.
 */
package org.mivenia.xspeed.activity;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import androidx.appcompat.app.AppCompatActivity;
import app.ui.TicketItemClickListener;
import app.ui.TicketNewClickListener;
import app.ui.TicketSubmitListener;
import app.ui.adapter.TicketListAdapter;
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

public class TicketActivity extends AppCompatActivity {
	/**
	 * getIntExtra returns this when the "ticketId" extra is missing, and onActivityResult then
	 * marks nothing.
	 */
	public static final int defaultTicketId = 0;

	public AppPrefs sessionManager;

	/**
	 * Stays null until the first openNewTicketDialog call, and each later call replaces it. It is
	 * dismissed on a successful send and in onDestroy.
	 */
	public Dialog openDialog;

	public ProgressBar loadingBar;
	public ListView ticketList;
	public TextView retryText;
	public Button newTicketButton;

	/**
	 * Both listCallback and onActivityResult change the adapter's tickets list in place and then
	 * call notifyDataSetChanged.
	 */
	public TicketListAdapter ticketAdapter;

	/**
	 * Outcome of sending a new ticket. On failure the dialog is kept and made usable again; on
	 * success it is closed and the list reloads so it includes the new ticket.
	 */
	public ApiCallback sendCallback = new ApiCallback() {

		@Override
		public void onNetworkError() {
			Toast.makeText(TicketActivity.this, R.string.ticket_send_error, Toast.LENGTH_SHORT).show();
			// showDialog returns at once when openDialog is null. Otherwise it restores the form
			// body and re-enables Send so the user can try again.
			showDialog(openDialog);
		}

		@Override
		public void onResult(ApiResult result) {
			if (result.isSuccess()) {
				if (openDialog != null) {
					openDialog.dismiss();
				}

				loadTickets();
			} else {
				Toast.makeText(TicketActivity.this, R.string.ticket_send_error, Toast.LENGTH_SHORT).show();
				showDialog(openDialog);
			}
		}

	};

	/**
	 * The cast and size() below require the successful result's data to be a TicketListVo whose
	 * tickets list is not null.
	 */
	public ApiCallback listCallback = new ApiCallback() {

		@Override
		public void onResult(ApiResult result) {
			if (result.isSuccess()) {
				TicketListVo listVo = (TicketListVo) result.getData();

				List<TicketMessageVo> tickets = listVo.tickets;
				// An empty result shows the "empty" text. The list itself stays visible and the
				// new-ticket button is shown.
				if (tickets.size() > 0) {
					// The adapter's own list is cleared and refilled rather than replaced, because
					// the adapter keeps that list object.
					ticketAdapter.tickets.clear();
					ticketAdapter.tickets.addAll(tickets);
					ticketAdapter.notifyDataSetChanged();
					loadingBar.setVisibility(View.GONE);
					retryText.setVisibility(View.GONE);
					ticketList.setVisibility(View.VISIBLE);

					// While tickets exist, this button stays hidden, and new tickets are opened
					// from the "questions" menu item instead.
					newTicketButton.setVisibility(View.GONE);
				} else {
					retryText.setText(R.string.ticket_empty);

					loadingBar.setVisibility(View.GONE);
					retryText.setVisibility(View.VISIBLE);
					ticketList.setVisibility(View.VISIBLE);

					newTicketButton.setVisibility(View.VISIBLE);
				}

			} else {
				retryText.setText(R.string.network_error_retry);
				// The network-error path below calls showRetryView without setting any text, so
				// retryText keeps whatever it showed before.
				showRetryView(TicketActivity.this);
			}
		}

		@Override
		public void onNetworkError() {
			showRetryView(TicketActivity.this);
		}

	};

	public static void showRetryView(TicketActivity activity) {
		activity.loadingBar.setVisibility(View.GONE);
		activity.retryText.setVisibility(View.VISIBLE);
		activity.ticketList.setVisibility(View.GONE);
		activity.newTicketButton.setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2003 is handled. TicketDetailActivity.markViewed sets this kind of
		// result: RESULT_OK with an int "ticketId" extra.
		if (requestCode == 2003) {
			if (resultCode == RESULT_OK && data != null) {
				if (data.getIntExtra("ticketId", defaultTicketId) != defaultTicketId) {
					int ticketId = data.getIntExtra("ticketId", defaultTicketId);
					// Mark the returned ticket as viewed in the list
					for (TicketMessageVo ticket : ticketAdapter.tickets) {
						if (ticket.id == ticketId) {
							ticket.viewed = true;
						}
					}
					ticketAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Called from onCreate and after a successful send. It needs sessionManager and the views
	 * bound first, and getUser must return a user because its username and token are read. The
	 * reply arrives in listCallback.
	 */
	public final void loadTickets() {
		loadingBar.setVisibility(View.VISIBLE);
		retryText.setVisibility(View.GONE);
		ticketList.setVisibility(View.GONE);
		newTicketButton.setVisibility(View.GONE);

		UserVo user = sessionManager.getUser();

		ApiRequest req = new ApiRequest();
		req.setGateways(sessionManager.getHosts());
		req.setPath("/api/ticket/listTicket.json");
		req.addParam("username", user.username);
		req.addParam("token", user.token);
		req.addParam("platform", "android");
		req.addParam("channel", AppUtil.getChannel(this));
		req.addParam("alias", "sky");

		ApiUtil.sendRequest(req, listCallback);
	}


	/**
	 * The views and adapter must be assigned before loadTickets, because loadTickets and its
	 * callbacks change their visibility and contents.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ticket);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		this.sessionManager = AppPrefs.getInstance(this);

		loadingBar = this.findViewById(R.id.loading);
		retryText = this.findViewById(R.id.textRetry);
		ticketList = this.findViewById(R.id.listTicket);

		newTicketButton = this.findViewById(R.id.btnNewTicket);
		newTicketButton.setOnClickListener(new TicketNewClickListener(this));

		ticketList.setOnItemClickListener(new TicketItemClickListener(this));
		ticketAdapter = new TicketListAdapter(this);
		ticketList.setAdapter(ticketAdapter);

		loadTickets();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_ticket, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Dismissing here keeps the dialog from staying attached to an activity that has been
	 * destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (openDialog != null) {
			openDialog.dismiss();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		case R.id.questions:
			this.openNewTicketDialog();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Swaps the dialog's loading bar for its body and enables its Send button again, so the layout
	 * must contain R.id.loading, R.id.dialogWrap and R.id.btnSend. Back closes the dialog, but a tap
	 * outside does not.
	 */
	public final void showDialog(Dialog dialog) {
		// Callers pass openDialog, which may still be null.
		if (dialog == null) {
			return;
		}

		dialog.show();
		// 占个位
		ProgressBar load = dialog.findViewById(R.id.loading);
		// 弹窗主体
		View wrap = dialog.findViewById(R.id.dialogWrap);
		load.setVisibility(View.GONE);
		wrap.setVisibility(View.VISIBLE);
		dialog.findViewById(R.id.btnSend).setEnabled(true);

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Any earlier dialog is closed first, so only one form is open at a time.
	 */
	public final void openNewTicketDialog() {
		if (openDialog != null) {
			openDialog.dismiss();
		}

		openDialog = new Dialog(this);
		openDialog.setContentView(R.layout.ticket_open_dialog);
		openDialog.setTitle(R.string.ticket_open);

		final EditText editContent = openDialog.findViewById(R.id.editContent);
		editContent.requestFocus();
		// The soft-input mode asks for the keyboard when the dialog window appears. The
		// showSoftInput call below is a second request, skipped if the service lookup returns
		// null.
		openDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editContent, InputMethodManager.SHOW_IMPLICIT);
		}

		Button buttonSubmit = openDialog.findViewById(R.id.btnSend);
		// The listener receives the EditText so it can read the typed content when Send is tapped.
		buttonSubmit.setOnClickListener(new TicketSubmitListener(this, editContent));

		openDialog.show();

		// showDialog sets the first visible state: body shown, loading bar hidden, Send enabled.
		this.showDialog(openDialog);
	}
}

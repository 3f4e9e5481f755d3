/*
 * Covers support tickets, the VIP log and VIP recovery against the stub server. The helpers set up
 * server state directly: call makes a synchronous authenticated request, and paidOrder creates an
 * order that the server then treats as paid. unreachable and reachable switch the preferred
 * gateway so a screen's requests fail or succeed. Screens are built after that state is prepared,
 * and each test waits for their background loads.
 */
package org.mivenia.xspeed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.PayOrder;
import app.model.TicketMessageVo;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivenia.xspeed.api.ApiRequest;
import org.mivenia.xspeed.api.ApiResult;
import org.mivenia.xspeed.api.ApiUtil;
import org.mivenia.xspeed.logic.CharonVpnService;
import org.mivenia.xspeed.model.UserVo;
import org.raptorgame.gameapp.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TicketVipTest extends ScreenTestBase {

    /** A request of the user's, answered synchronously. */
    ApiResult call(String path, UserVo user, String... params) {
        // The gateway is set on the request itself, so this does not depend on what the prefs
        // currently point at.
        ApiRequest request = new ApiRequest();
        request.addGateway("127.0.0.1:" + server.port());
        request.setPath(path);
        request.addParam("username", user.username);
        request.addParam("token", user.token);
        // params alternate names and values, so ("productId", "vip30") adds one parameter. An odd
        // count throws on params[i + 1].
        for (int i = 0; i < params.length; i += 2) {
            request.addParam(params[i], params[i + 1]);
        }
        return ApiUtil.getHttpResultSync(request);
    }

    /** An order of the user's that the test reports paid; returns its number. */
    String paidOrder(UserVo user) {
        // Creates an order through the WeChat H5 charge, then marks it paid on the server.
        String orderNo = ((PayOrder) call(ApiRequest.PATH_PAYMENT_CHARGE_WX_H5_PAY, user, "productId", "vip30").getData()).orderNo;
        server.markPaid(orderNo);
        return orderNo;
    }

    /** Points the app at a port nothing listens on, so its requests fail as with no network. */
    void unreachable() throws Exception {
        // The socket reserves a free port and is closed when the block ends, so connections to
        // that port are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            prefs().edit().putString("KEY_PREFER_GW", "127.0.0.1:" + socket.getLocalPort()).commit();
        }
    }

    void reachable() {
        prefs().edit().putString("KEY_PREFER_GW", "127.0.0.1:" + server.port()).commit();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int iconOf(TicketActivity activity, int position) {
        // getView builds a new row for the position; its icon shows whether the ticket has been
        // read.
        View row = activity.ticketAdapter.getView(position, null, activity.ticketList);
        return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ticketListNewTicketWithLogAndUnreadReply() throws Exception {
        register("sky_ticket");
        // Writes 300 numbered lines to the VPN log file, which a new ticket attaches.
        try (FileWriter log = new FileWriter(CharonVpnService.getLogFile(app))) {
            for (int i = 1; i <= 300; i++) {
                log.write("line " + i + "\n");
            }
        }

        // no network: the retry text shows; with the server back the empty list says so
        unreachable();
        final TicketActivity activity = Robolectric.buildActivity(TicketActivity.class).setup().get();
        waitFor(() -> activity.retryText.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.network_error_retry), activity.retryText.getText().toString());
        reachable();
        // The same screen reloads, now reaching the server, which has no tickets for this user.
        activity.loadTickets();
        waitFor(() -> activity.retryText.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.ticket_empty), activity.retryText.getText().toString());

        // the menu opens the new-ticket dialog; empty text is refused without a request
        shadowOf(activity).clickMenuItem(R.id.questions);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnSend).performClick();
        assertEquals(app.getString(R.string.error_content_empty), ShadowToast.getTextOfLatestToast());
        // No request was made, so the server has no parameters recorded for that path.
        assertNull(server.lastParams(ApiRequest.PATH_TICKET_NEW));

        // a failed send reopens the dialog with the text kept and Send working again
        ((EditText) dialog.findViewById(R.id.editContent)).setText("连不上");
        unreachable();
        dialog.findViewById(R.id.btnSend).performClick();
        // String.valueOf turns a missing toast into "null" instead of throwing.
        waitFor(() -> app.getString(R.string.ticket_send_error).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.btnSend).isEnabled());
        reachable();

        // a ticket with text is sent with the last 250 log lines and shows in the list, read
        dialog.findViewById(R.id.btnSend).performClick();
        waitFor(() -> activity.ticketAdapter.getCount() == 1);
        assertFalse(dialog.isShowing());
        String sentLog = server.lastParams(ApiRequest.PATH_TICKET_NEW).get("log");
        assertTrue(sentLog.startsWith("line 51\n") && sentLog.endsWith("line 300\n"));
        TicketMessageVo ticket = activity.ticketAdapter.tickets.get(0);
        assertEquals("连不上", ticket.content);
        assertEquals(R.drawable.email_open, iconOf(activity, 0));

        // a support reply makes it unread when the list is loaded again
        server.addSupportReply(ticket.id, "请换一条线路");
        activity.loadTickets();
        waitFor(() -> activity.ticketList.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.email_close, iconOf(activity, 0));
    }

    @Test
    public void ticketDetailMarksViewedAndReplies() throws Exception {
        UserVo user = register("sky_detail");
        // A ticket is created directly. On a fresh server it gets id 1, which the reply below
        // targets.
        call(ApiRequest.PATH_TICKET_NEW, user, "content", "无法连接");
        server.addSupportReply(1, "请换一条线路");
        final TicketActivity list = Robolectric.buildActivity(TicketActivity.class).setup().get();
        waitFor(() -> list.ticketAdapter.getCount() == 1);
        assertFalse(list.ticketAdapter.tickets.get(0).viewed);

        // a tap opens the thread; showing it marks the ticket viewed on the server and in the list
        View row = list.ticketAdapter.getView(0, null, list.ticketList);
        list.ticketList.performItemClick(row, 0, 0);
        // The tap starts the detail screen for a result, so its answer can be given back to the
        // list.
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        final TicketDetailActivity detail = Robolectric.buildActivity(TicketDetailActivity.class, open).setup().get();
        // Two entries: the ticket itself and the support reply.
        waitFor(() -> detail.replyAdapter.getCount() == 2 && server.lastParams(ApiRequest.PATH_TICKET_SET_VIEWED) != null);
        assertEquals("请换一条线路", detail.replyAdapter.tickets.get(1).content);
        assertEquals(View.VISIBLE, detail.replyButton.getVisibility());
        assertEquals("1", server.lastParams(ApiRequest.PATH_TICKET_SET_VIEWED).get("ticketId"));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Given the detail screen's result, the list marks its ticket viewed without reloading.
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertTrue(list.ticketAdapter.tickets.get(0).viewed);

        // an empty reply is refused; a reply with text is sent and the thread refreshed
        detail.replyButton.performClick();
        assertEquals(app.getString(R.string.error_content_empty), ShadowToast.getTextOfLatestToast());
        detail.replyInput.setText("好的");
        detail.replyButton.performClick();
        // Send stays disabled while the reply is in flight; afterwards it is enabled again and the
        // input is emptied.
        assertFalse(detail.replyButton.isEnabled());
        waitFor(() -> detail.replyAdapter.getCount() == 3);
        assertTrue(detail.replyButton.isEnabled());
        assertEquals("好的", detail.replyAdapter.tickets.get(2).content);
        assertEquals("", detail.replyInput.getText().toString());
    }

    @Test
    public void vipLogEmptyRetryAndPaidOrder() throws Exception {
        UserVo user = register("sky_viplog");
        // A user with no orders gets the empty message.
        final VipLogActivity empty = Robolectric.buildActivity(VipLogActivity.class).setup().get();
        waitFor(() -> empty.messageText.getVisibility() == View.VISIBLE);
        assertEquals(empty.getString(R.string.vip_renew_log_empty), empty.messageText.getText().toString());

        // with no server reachable the message offers a retry; a tap reloads
        String orderNo = paidOrder(user);
        unreachable();
        final VipLogActivity activity = Robolectric.buildActivity(VipLogActivity.class).setup().get();
        waitFor(() -> activity.messageText.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.network_error_retry), activity.messageText.getText().toString());
        reachable();
        // Tapping the message reloads the log.
        activity.messageText.performClick();
        waitFor(() -> activity.logWrapper.getChildCount() == 1);

        // the paid order's row, whose tap copies the order number
        View row = activity.logWrapper.getChildAt(0);
        // text searches the whole activity, which has only one row, so these values are that row's
        // fields.
        assertEquals("获取30天", text(activity, R.id.textDay));
        assertEquals("花费¥30", text(activity, R.id.textCost));
        assertTrue(text(activity, R.id.textDate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("购买月卡", text(activity, R.id.textDesc));
        assertEquals("商户订单号：" + orderNo + "(点击复制)", text(activity, R.id.textPaymentId));
        row.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(orderNo, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void vipRecoverChecksIdAndRestoresAccount() throws Exception {
        // The buyer pays; a second registration then replaces the stored user, as on a new device.
        UserVo buyer = register("sky_buyer");
        String orderNo = paidOrder(buyer);
        register("sky_newphone");
        final VipRecoverActivity activity = Robolectric.buildActivity(VipRecoverActivity.class).setup().get();

        // Empty input is refused on the client, with no request sent.
        activity.recoverButton.performClick();
        assertEquals(activity.getString(R.string.payment_id_invalid), activity.errorView.getText().toString());
        assertNull(server.lastParams(ApiRequest.PATH_VIP_RECOVER));

        // A well-formed but unknown number is sent. The button hides while the request runs, and
        // the server's error is shown.
        activity.paymentIdInput.setText("20200101000000");
        activity.recoverButton.performClick();
        assertEquals(View.GONE, activity.recoverButton.getVisibility());
        waitFor(() -> activity.recoverButton.getVisibility() == View.VISIBLE);
        assertEquals("您输入的商户单号不正确", activity.errorView.getText().toString());

        // A real paid order restores the buyer: the stored user is cleared, and the buyer's name
        // goes into prefs and the name file.
        activity.paymentIdInput.setText(orderNo);
        activity.recoverButton.performClick();
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.vip_recover_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(prefs().getString("KEY_USERVO", null));
        assertEquals("sky_buyer", prefs().getString("KEY_USERNAME", null));
        assertEquals("sky_buyer", new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "un/gameapp").toPath()), "UTF-8"));
    }
}

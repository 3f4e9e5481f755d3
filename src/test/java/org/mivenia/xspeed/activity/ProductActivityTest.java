/*
 * Drives the VIP purchase screen end to end against the stub ApiServer that ScreenTestBase starts.
 * setUp registers a user, fetches the catalogue and payment configs synchronously, and stores them
 * as JSON in the preferences before ProductActivity is built, because the product grid and channel
 * dialog read them from there. Each test taps through a channel, polls with waitFor while
 * background requests are answered, and then checks the started intents, dialogs, toasts and the
 * parameters the server last received. Steps within a test depend on each other: the server's paid
 * state, the temp order id in prefs and pending activity results carry from one step to the next.
 */
package org.mivenia.xspeed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.model.AppConfigVo;
import app.model.AppPrefs;
import app.model.ProductVo;
import app.model.ServerConfig;
import app.ui.ChannelItemClickListener;
import app.util.StringHelper;
import app.util4.CommonUtils;
import com.android.internal.view.menu.ContextMenuBuilder;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivenia.xspeed.api.ApiRequest;
import org.mivenia.xspeed.api.ApiUtil;
import org.mivenia.xspeed.model.UserVo;
import org.raptorgame.gameapp.R;
import org.raptorgame.gameapp.wxapi.WXPayEntryActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying VIP against the stub server: products, channels, H5, WeChat and Alipay native.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest extends ScreenTestBase {
    /**
     * The AppPrefs singleton for this test; ScreenTestBase clears the instance beforehand, so this
     * is a fresh object over the app's preferences.
     */
    AppPrefs prefs;
    ActivityController<ProductActivity> controller;
    ProductActivity activity;

    @Before
    public void setUp() throws Exception {
        // Registration stores the user and its token in prefs, and the config request below needs
        // both.
        UserVo user = register("sky_buyer_android");
        prefs = AppPrefs.getInstance(app);

        // the catalogue as the main screen's config load stores it
        ApiRequest config = new ApiRequest();
        // The prefs passed here hold the stub server's address as KEY_PREFER_GW, so the config
        // request goes to that server.
        StringHelper.applyGatewayAndPath(prefs, config, ApiRequest.PATH_LIST_LOCATION);
        config.addParam("username", user.username);
        config.addParam("token", user.token);
        // getHttpResultSync blocks the test thread until the answer arrives, so no looper idling
        // is needed before the catalogue is used.
        AppConfigVo vo = (AppConfigVo) ApiUtil.getHttpResultSync(config).getData();
        // commit rather than apply, so both keys are written before the activity built on the next
        // line reads them.
        prefs.prefs.edit().putString("KEY_PRODUCT_LIST", new Gson().toJson(vo.products))
                .putString("KEY_PAYMENT_CONFIGS", new Gson().toJson(vo.paymentConfigs)).commit();

        // setup() runs create, start and resume, so the grid adapter is filled before the tests
        // use it.
        controller = Robolectric.buildActivity(ProductActivity.class).setup();
        activity = controller.get();
    }

    /** Opens the channel dialog of the first product (月卡, 30.0) and taps the channel row. */
    void buyFirstProductWith(int channelRow) {
        // getView builds a new card for position 0, and clicking its buy button opens the channel
        // dialog; the latest dialog is that one. The row index picks a channel in config order: in
        // these tests rows 0 and 1 start H5 orders, and rows 2 and 3 are the native WeChat and
        // Alipay channels.
        GridView grid = activity.productGrid;
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.btnBuy).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_channel);
        View row = list.getAdapter().getView(channelRow, null, list);
        // Position and id are both the row index, as the list's item listener receives them.
        list.performItemClick(row, channelRow, channelRow);
    }

    /**
     * getTextOfLatestToast is null before any toast; returning null instead of calling toString
     * lets waitFor conditions poll before the first toast without throwing.
     */
    static String latestToast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void confirmPromptFormatsThePrice() {
        ProductVo product = new ProductVo();
        product.name = "半月卡";
        ServerConfig channel = new ServerConfig("alipay", "支付宝", R.drawable.channel_alipay, true, "{product}：{price}元", "");
        View row = new View(activity);
        row.setTag(channel);
        double[] prices = {19.9, 12.0, 8.125};
        String[] shown = {"半月卡：19.9元", "半月卡：12元", "半月卡：8.12元"};
        for (int i = 0; i < prices.length; i++) {
            product.price = prices[i];
            new ChannelItemClickListener(activity, new Dialog(activity), product).onItemClick(null, row, 0, 0);
            assertEquals(shown[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    @Test
    public void productGridChannelsConfirmAndH5Charge() throws Exception {
        ListAdapter products = activity.productGrid.getAdapter();
        assertEquals(3, products.getCount());
        View card = products.getView(2, null, activity.productGrid);
        assertEquals("年卡", ((TextView) card.findViewById(R.id.textName)).getText().toString());
        assertEquals("¥268", ((TextView) card.findViewById(R.id.textPrice)).getText().toString());
        TextView old = (TextView) card.findViewById(R.id.textPriceOld);
        assertEquals("¥540", old.getText().toString());
        // The old price must carry the strike-through bit in its paint flags; the bitwise test
        // ignores any other flags.
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // getCreatedFromResId identifies the drawable by the resource it was loaded from, because
        // Drawable objects cannot be compared by value.
        assertEquals(R.drawable.ic_vip_s, shadowOf(((ImageView) card.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());

        // the channel dialog: the configured channels, each with its name and icon
        activity.productGrid.getAdapter().getView(0, null, activity.productGrid).findViewById(R.id.btnBuy).performClick();
        Dialog channels = ShadowDialog.getLatestDialog();
        ListView list = (ListView) channels.findViewById(R.id.list_channel);
        // Five rows, one for each payment config stored in setUp.
        assertEquals(5, list.getAdapter().getCount());
        int[] icons = {R.drawable.channel_wx, R.drawable.channel_alipay, R.drawable.channel_wx, R.drawable.channel_alipay, R.drawable.channel_pp};
        for (int i = 0; i < icons.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());
        }
        View alipay = list.getAdapter().getView(1, null, list);
        assertEquals("支付宝", ((TextView) alipay.findViewById(R.id.textName)).getText().toString());

        // alipay requires confirmation: the prompt fills {price} and {product}
        list.performItemClick(alipay, 1, 1);
        // The channel dialog closes as soon as a channel is chosen, before the confirmation
        // appears.
        assertFalse(channels.isShowing());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The first product's price of 30.0 is shown as 30 in the filled template.
        assertEquals("确认支付30元购买月卡？", shadowOf(prompt).getMessage().toString());
        // Confirming sends the charge request in the background, so the result is polled for
        // below.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // the H5 charge opens the payment screen on the order's page
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // peekNext in the wait left the intent queued; getNext removes it here, so later peeks
        // only see newer starts.
        Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
        String orderNo = pay.getStringExtra("orderNo");
        // The order number is also kept as the temp order id in prefs, where the later payment
        // check finds it.
        assertEquals(orderNo, prefs.getTempOrderId());
        assertEquals("http://127.0.0.1:" + server.port() + "/api/payment/page.html?orderNo=" + orderNo, pay.getStringExtra("payUrl"));
        assertEquals("h5", pay.getStringExtra("type"));
        assertEquals("alipay", pay.getStringExtra("paymentChannel"));

        // The payment screen is built from the exact intent the product screen launched.
        H5PaymentActivity h5 = Robolectric.buildActivity(H5PaymentActivity.class, pay).setup().get();
        assertEquals(pay.getStringExtra("payUrl"), shadowOf(h5.webView).getLastLoadedUrl());
        assertEquals(pay.getStringExtra("tip"), h5.tipText.getText().toString());
        assertEquals(View.GONE, h5.doneButton.getVisibility());
        // after 3 s the loading dialog may be cancelled and done/cancel appear
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, h5.doneButton.getVisibility());
        h5.doneButton.performClick();
        assertTrue(h5.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(h5).getResultCode());

        // done checks once: the unpaid answer is a toast, not the retry dialog
        ShadowAlertDialog.reset();
        // Hands the H5 screen's result to the product screen's onActivityResult, matched to the
        // request that started it.
        shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, shadowOf(h5).getResultIntent());
        waitFor(() -> "订单尚未支付，如已支付请稍后再查".equals(latestToast()));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // lastParams returns the parameters of the most recent request to that path; the check
        // carries this order's number.
        assertEquals(orderNo, server.lastParams("/api/payment/androidPaymentCheck.json").get("orderId"));
    }

    @Test
    public void wechatNativeSignsOrderAndItsAnswerIsChecked() throws Exception {
        final BaseReq[] sent = new BaseReq[1];
        // A dynamic proxy replaces the SDK client, so no WeChat app is needed. It records the
        // request given to sendReq, returns true for every boolean method, and returns null for
        // everything else.
        activity.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) sent[0] = (BaseReq) args[0];
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        buyFirstProductWith(2);
        waitFor(() -> sent[0] != null);

        // the signed PayReq: sorted non-empty fields, then the key, md5 in upper case
        PayReq req = (PayReq) sent[0];
        // Read from prefs because this path does not launch an activity whose intent would carry
        // the order number.
        String orderNo = prefs.getTempOrderId();
        assertEquals("wx" + orderNo, req.prepayId);
        assertEquals("YOUR_WX_APP_ID_SKY", req.appId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals(32, req.nonceStr.length());
        // The fields appear in alphabetical key order, joined with &, followed by the merchant
        // key. The uppercase MD5 hex of this string is what the client must have put in sign.
        String signed = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=Sign=WXPay&partnerid=" + req.partnerId
                + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp + "&key=YOUR_WX_API_KEY_SKY";
        assertEquals(CommonUtils.md5Hex(signed).toUpperCase(), req.sign);

        // WeChat answers "paid" (code 0) through the SDK to the entry activity, which hands it to onResume
        PayResp resp = new PayResp();
        resp.errCode = 0;
        resp.prepayId = req.prepayId;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // Robolectric records the started intent instead of launching it, so the entry activity is
        // built from that intent by hand.
        Intent fromWx = shadowOf(app).getNextStartedActivity();
        // Only create() is called, because the entry activity finishes from onCreate after
        // forwarding the answer.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, fromWx).create().get();
        assertTrue(entry.isFinishing());
        Intent answer = shadowOf(entry).getNextStartedActivity();
        // The SDK's integer code reaches the product screen as the string extra WXPAYCODE.
        assertEquals("0", answer.getStringExtra("WXPAYCODE"));
        // pause, newIntent and resume reproduce the product screen being brought back with the
        // answer; onResume reads WXPAYCODE from it.
        controller.pause().newIntent(answer).resume();
        // The extra is removed once it has been handled.
        assertNull(activity.getIntent().getStringExtra("WXPAYCODE"));

        // unpaid: the error dialog with retry and cancel
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "订单尚未支付，如已支付请稍后再查".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.payment_check_error), shadowOf(error).getTitle().toString());
        assertEquals(app.getString(R.string.cancel), error.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // paid (the test's own call): retry → success, VIP time stored, RESULT_OK
        String trialEnd = prefs.getUser().vipEndTimeStr;
        // Marks the order paid on the server, so the retry's check succeeds.
        server.markPaid(orderNo);
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals(app.getString(R.string.payment_success), latestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotEquals(trialEnd, prefs.getUser().vipEndTimeStr);
        // 29 days is 29 × 86400000 = 2,505,600,000 ms, which is more than an int can hold; the L
        // suffix makes the product a long so it does not overflow.
        assertTrue(prefs.getUser().expireTimeLocal > System.currentTimeMillis() + 29 * 86400000L);
        // The temp order id is cleared once the payment is confirmed.
        assertNull(prefs.getTempOrderId());
    }

    @Test
    public void paymentCheckWithoutNetworkOffersRetryInsteadOfProgress() throws Exception {
        server.stop();
        activity.checkPayment("1");
        waitFor(() -> app.getString(R.string.network_error_retry).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(activity.progressDialog);
    }

    @Test
    public void alipayNativeShowsTheClientsUnpaidAnswer() throws Exception {
        buyFirstProductWith(3);
        waitFor(() -> latestToast() != null);
        assertEquals("vip30", server.lastParams("/api/payment/nativeAliPayCharge.json").get("productId"));
        assertTrue(latestToast(), latestToast().matches("支付未完成：订单\\d+未付款，本机没有支付宝客户端"));
        assertNull(server.lastParams("/api/payment/androidPaymentCheck.json"));
    }

    @Test
    public void h5PaymentScreenTypes() throws Exception {
        Intent base = new Intent(app, H5PaymentActivity.class).putExtra("referer", "http://127.0.0.1/");

        // webview (the WeChat H5 order): the page itself pays; its link to the success address returns "success"
        buyFirstProductWith(0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent order = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("webview", order.getStringExtra("type"));
        H5PaymentActivity web = Robolectric.buildActivity(H5PaymentActivity.class, order).setup().get();
        assertEquals(View.VISIBLE, web.webView.getVisibility());
        assertEquals(View.GONE, web.buttonWrapper.getVisibility());
        // The test thread fetches the payment page directly from the stub server and takes the
        // first link's target.
        String page = new String(new URL(order.getStringExtra("payUrl")).openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher back = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, back.find());
        WebView view = web.webView;
        // Loading the success link is not overridden (false), yet it finishes the screen with
        // payState success.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, back.group(1)));
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertEquals("success", shadowOf(web).getResultIntent().getStringExtra("payState"));
        assertNull(shadowOf(web).getResultIntent().getStringExtra("checkOnce"));
        // back in the product screen the order is checked: unpaid
        shadowOf(activity).receiveResult(order, Activity.RESULT_OK, shadowOf(web).getResultIntent());
        waitFor(() -> server.lastParams("/api/payment/androidPaymentCheck.json") != null);
        assertEquals(order.getStringExtra("orderNo"), server.lastParams("/api/payment/androidPaymentCheck.json").get("orderId"));

        // link: the browser opens it, and done/cancel appear after 4.5 s
        H5PaymentActivity link = Robolectric.buildActivity(H5PaymentActivity.class,
                new Intent(base).putExtra("payUrl", "http://127.0.0.1/link").putExtra("type", "link")).setup().get();
        // The link type hands payUrl to an ACTION_VIEW intent instead of the web view.
        Intent browser = shadowOf(link).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/link", browser.getDataString());
        // After 4.5 s of looper time the cancel button shows and the loading dialog is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals(View.VISIBLE, link.cancelButton.getVisibility());
        assertNull(link.loadingDialog);
        link.cancelButton.performClick();
        assertTrue(link.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(link).getResultCode());

        // inline HTML is shown as data; no payUrl closes the screen
        H5PaymentActivity html = Robolectric.buildActivity(H5PaymentActivity.class,
                new Intent(base).putExtra("payUrl", "<p>扫码支付</p>")).setup().get();
        // A payUrl that is not an address is shown as HTML data, and the type falls back to h5.
        assertEquals("h5", html.payType);
        assertEquals("<p>扫码支付</p>", shadowOf(html.webView).getLastLoadDataWithBaseURL().data);
        // a long-pressed code image whose address has no extension downloads as a .png
        shadowOf(html.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://127.0.0.1/qr?id=7"));
        ContextMenuBuilder menu = new ContextMenuBuilder(html);
        html.onCreateContextMenu(menu, html.webView, null);
        // Menu item id 1 is one of the items onCreateContextMenu added; choosing it enqueues a
        // download.
        menu.performIdentifierAction(1, 0);
        // getRequest(0) is the first download enqueued with the shadow download manager.
        DownloadManager.Request download = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        String saved = shadowOf(download).getDestination().getLastPathSegment();
        assertTrue(saved, saved.matches("支付码\\d+\\.png"));
        // Without payUrl the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(H5PaymentActivity.class, new Intent(base)).setup().get().isFinishing());
    }
}

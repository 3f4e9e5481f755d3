/*
 * Stays open only long enough for the WeChat SDK to dispatch the incoming intent, forwards a
 * payment result, then closes; requests from WeChat are ignored.
 */
package org.raptorgame.gameapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.mivenia.xspeed.activity.ProductActivity;

/**
 * WeChat answers a payment by starting this activity (the package's wxapi.WXPayEntryActivity).
 * The answer's code goes back to ProductActivity as the WXPAYCODE extra, which onResume reads.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, ProductActivity.getAppId("sky"));
        // Anything that is not a WeChat answer just closes this screen.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(this, ProductActivity.class);
            // CLEAR_TOP closes any screens above an existing ProductActivity, and SINGLE_TOP
            // delivers this intent to that instance through onNewIntent instead of creating a
            // second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The SDK's numeric result code is sent as text, so 0 becomes "0".
            intent.putExtra("WXPAYCODE", String.valueOf(resp.errCode));
            startActivity(intent);
        }
        // Runs for every response type, so responses other than payments also just close the
        // screen.
        finish();
    }
}

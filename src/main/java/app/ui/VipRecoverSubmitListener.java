/*
 * Submits a payment id to restore a VIP purchase. It checks the typed id, builds an API request
 * with the stored user's name and token, the platform, the channel, a fixed alias and the id, and
 * sends it. The reply is handled by the activity's callback, and the submit button is swapped for
 * the loading view in the meantime.
 */
package app.ui;

import android.view.View;

import org.raptorgame.gameapp.R;
import org.mivenia.xspeed.activity.VipRecoverActivity;
import org.mivenia.xspeed.api.ApiRequest;
import org.mivenia.xspeed.api.ApiUtil;
import org.mivenia.xspeed.model.UserVo;
import app.util.StringHelper;
import app.util2.AppUtil;

public class VipRecoverSubmitListener implements View.OnClickListener {
    public final VipRecoverActivity activity;

    public VipRecoverSubmitListener(VipRecoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Clearing the error first keeps an earlier message from staying on screen over a new
        // attempt.
        this.activity.errorView.setText("");
        String paymentId = this.activity.paymentIdInput.getText().toString();
        // Only an empty field is rejected; text made only of spaces is sent as typed.
        if (paymentId.length() == 0) {
            this.activity.errorView.setText(R.string.payment_id_invalid);
            return;
        }

        UserVo userVo = this.activity.config.getUser();

        ApiRequest request = new ApiRequest();
        StringHelper.applyGatewayAndPath(this.activity.config, request, "/api/vipRecover.json");
        request.addParam("username", userVo.username);
        request.addParam("token", userVo.token);
        request.addParam("platform", "android");
        request.addParam("channel", AppUtil.getChannel(activity));
        request.addParam("alias", "sky");
        request.addParam("paymentId", paymentId);
        // The response goes to the activity's callback, which is where any later change to this
        // screen happens.
        ApiUtil.sendRequest(request, this.activity.callback);

        // With the button hidden, a second submit is not possible until something shows the button
        // again.
        this.activity.recoverButton.setVisibility(View.GONE);
        this.activity.loadingView.setVisibility(View.VISIBLE);
    }
}

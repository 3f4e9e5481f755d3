/*
 * Registers an account for this device when the screen opens, using the username passed in the
 * I_USERNAME extra. autoRegister shows the loading panel and sends the request with device
 * details. The shared callback then either saves the returned user and moves to MainActivity, or
 * swaps to the retry panel with an error. The retry button is wired to AutoRegisterClickListener
 * with this activity.
 */
package org.mivenia.xspeed.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.model.AppPrefs;
import app.ui.AutoRegisterClickListener;
import androidx.appcompat.app.AppCompatActivity;
import app.util.StringHelper;
import app.util2.AppUtil;
import app.util2.CryptoUtil;
import app.util4.CommonUtils;

import org.raptorgame.gameapp.R;
import org.mivenia.xspeed.api.ApiCallback;
import org.mivenia.xspeed.api.ApiRequest;
import org.mivenia.xspeed.api.ApiResult;
import org.mivenia.xspeed.api.ApiUtil;
import org.mivenia.xspeed.model.UserVo;

/**
 * Automatically register an account base on machine id.
 *
 */
public class AutoRegisterActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE = 0;
    public View loadingWrapper;
    public View retryWrapper;
    public Button retryButton;
    public TextView errorText;
    public AppPrefs userManager;
    public String username;

    /**
     * Resets the panels to the loading state before each request, so a repeat call after a failure
     * hides the retry panel again. It relies on the views and userManager that onCreate assigns
     * before calling it.
     */
    public final void autoRegister() {
        loadingWrapper.setVisibility(View.VISIBLE);
        retryWrapper.setVisibility(View.GONE);
        AppPrefs prefs = AppPrefs.getInstance(AutoRegisterActivity.this);
        String uniqueId = prefs.getDeviceId();
        ApiRequest request = new ApiRequest();
        StringHelper.applyGatewayAndPath(this.userManager, request, "/api/autoRegister.json");
        request.addParam("username", username);
        request.addParam("platform", "android");
        request.addParam("channel", AppUtil.getChannel(this));
        request.addParam("alias", "sky");
        request.addParam("deviceId", uniqueId);
        request.addParam("deviceName", CommonUtils.getDeviceName());
        // The imsi field carries the same stored device id that is sent as deviceId.
        request.addParam("imsi", AppPrefs.getInstance(this).getDeviceId());
        request.addParam("phone",null);
        // The secret is the MD5 hex of the username followed by the device id, with a null id
        // treated as empty: username "bob" with a null id hashes just "bob". A null username is
        // joined as the text "null".
        String secret  =CommonUtils.md5Hex(username+(uniqueId == null ? "" : uniqueId));
        request.addParam("secret",secret);
        ApiUtil.sendRequest(request, callback);
    }

    public ApiCallback callback = new ApiCallback() {
        @Override
        public void onResult(ApiResult result) {
            if (!result.isSuccess()) {
                loadingWrapper.setVisibility(View.GONE);
                retryWrapper.setVisibility(View.VISIBLE);
                errorText.setText(result.getErrorMsg());
            } else {
                // On success the data is cast to UserVo and saved before MainActivity starts, and
                // finish removes this screen so back does not return to it.
                UserVo user = (UserVo) result.getData();
                AppPrefs.getInstance(AutoRegisterActivity.this).saveUser(user);
                Intent intent = new Intent(AutoRegisterActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
        @Override
        public void onNetworkError() {
            // A network error uses the same retry panel as a failed result, but with a fixed
            // message.
            loadingWrapper.setVisibility(View.GONE);
            retryWrapper.setVisibility(View.VISIBLE);
            errorText.setText(R.string.network_error_retry);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_register);
        userManager = AppPrefs.getInstance(this);
        loadingWrapper = findViewById(R.id.loading_wrapper);
        retryWrapper = findViewById(R.id.retry_wrapper);
        retryButton = findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(new AutoRegisterClickListener(this));
        errorText = findViewById(R.id.textError);

        Intent intent = getIntent();
        // The username is null when the extra is absent, and it is still sent in that case.
        username = intent.getStringExtra("I_USERNAME");

        autoRegister();
    }
}

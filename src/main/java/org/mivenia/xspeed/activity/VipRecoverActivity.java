/*
 * Screen where a user enters a payment order number to restore VIP access. onCreate binds the
 * layout views and attaches a submit listener built with this activity, and the public callback
 * field receives the server's answer. A failed or unreachable request puts the button back, hides
 * the spinner and shows an error. Success replaces the stored user data with the recovered
 * account's name and closes the screen with RESULT_OK.
 */
package org.mivenia.xspeed.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import androidx.appcompat.app.AppCompatActivity;
import app.ui.VipRecoverSubmitListener;
import app.model.AppPrefs;
import app.util4.CommonUtils;

import org.raptorgame.gameapp.R;
import org.mivenia.xspeed.api.ApiCallback;
import org.mivenia.xspeed.api.ApiResult;
import org.mivenia.xspeed.model.UserVo;

public class VipRecoverActivity extends AppCompatActivity {

    public AppPrefs config;

    public Button recoverButton;

    public TextView messageView;

    public EditText paymentIdInput;
    public TextView errorView;
    public ProgressBar loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_recover);

        ActionBar actionBar = getSupportActionBar();
        // The up arrow is only shown when the theme provides an action bar; its taps arrive in
        // onOptionsItemSelected as android.R.id.home.
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        config = AppPrefs.getInstance(this);

        recoverButton = findViewById(R.id.btnRecover);

        messageView = findViewById(R.id.txtVipRecoverMsg);
        messageView.setVisibility(View.GONE);

        // The listener receives the activity itself; paymentIdInput, errorView and loadingView are
        // assigned after this line, which still precedes any click because clicks are only
        // dispatched after onCreate returns.
        recoverButton.setOnClickListener(new VipRecoverSubmitListener(this));


        paymentIdInput = findViewById(R.id.editPaymentId);
        errorView = findViewById(R.id.textError);

        loadingView = findViewById(R.id.loading);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the screen without setting a result, so the caller sees
            // RESULT_CANCELED.
            case android.R.id.home: {
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Its handlers write to the views found in onCreate, so it must not be invoked before onCreate
     * has run.
     */
    public ApiCallback callback = new ApiCallback() {
        @Override
        public void onNetworkError() {

            // Restore the button and hide the spinner so the user can submit again.
            recoverButton.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);

            errorView.setText(R.string.network_error_retry);
        }

        @Override
        public void onResult(ApiResult result) {
            // Any non-zero status is shown as the same fixed message; the server's own message in
            // the result is not used.
            if (!result.isSuccess()) {

                recoverButton.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);

                errorView.setText("您输入的商户单号不正确");

                return;
            }

            Toast.makeText(VipRecoverActivity.this, R.string.vip_recover_success, Toast.LENGTH_SHORT).show();
            errorView.setText("");

            // clear user bean
            SharedPreferences.Editor editor = config.prefs.edit();
            // commit writes synchronously, so the old user object is gone from storage before the
            // recovered user name is saved below.
            editor.remove("KEY_USERVO");
            editor.commit();

            // Only the username of the returned payload is used, both for preferences and for the
            // external file.
            UserVo user = (UserVo) result.getData();

            // remember the recovered account's user name
            SharedPreferences.Editor usernameEditor = AppPrefs.getInstance(VipRecoverActivity.this).prefs.edit();
            usernameEditor.putString("KEY_USERNAME", user.username);
            usernameEditor.commit();

            // Besides preferences, the user name is also written to an external file through
            // CommonUtils.
            CommonUtils.writeToExternalFile(user.username);

            // RESULT_OK lets the launching screen tell a recovery apart from the up-arrow exit,
            // which leaves RESULT_CANCELED.
            setResult(Activity.RESULT_OK);
            finish();
        }
    };
}

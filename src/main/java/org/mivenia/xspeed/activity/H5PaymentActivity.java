/*
 * Payment screen that takes a pay URL, type, referer and tip from intent extras and completes
 * payment in an embedded WebView or an external browser. Type "link" opens the browser and
 * schedules PaymentViewRevealRunnable after 4.5 seconds. Other pay URLs starting with http or
 * https load with a Referer header, and anything else is rendered as HTML. A loading dialog is
 * shown at start, with PaymentProgressDismissTask scheduled after 3 seconds. The done and cancel
 * buttons start hidden and have their own listeners. The up arrow returns RESULT_OK marked as
 * success.
 */
package org.mivenia.xspeed.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import app.ui.ImageLongPressListener;
import app.ui.PaymentCloseListener;
import app.ui.PaymentProgressDismissTask;
import app.ui.PaymentSuccessListener;
import app.ui.PaymentViewRevealRunnable;
import app.ui.PaymentWebViewClient;
import androidx.appcompat.app.AppCompatActivity;
import app.util4.CommonUtils;

import java.util.HashMap;

import org.raptorgame.gameapp.R;

/**
 * Pay via H5 webview.
 *
 */
public class H5PaymentActivity extends AppCompatActivity {
    public WebView webView;
    public TextView tipText;
    public Button doneButton;
    public Button cancelButton;
    public View buttonWrapper;
    public String payUrl;
    public String payType;
    public String referer;
    public String tip;
    public Handler handler;
    public ProgressDialog loadingDialog = null;

    /**
     * Nulls the field after dismissing, so a later call or finish does nothing more.
     */
    public static void dismissLoading(H5PaymentActivity aty){
        if (aty.loadingDialog != null) {
            aty.loadingDialog.dismiss();
            aty.loadingDialog = null;
        }
    }

    /**
     * Dismisses a still-open loading dialog before the activity's window goes away, because a
     * dialog left showing would outlive its activity.
     */
    @Override
    public void finish() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating a layout that holds a WebView can throw when no WebView provider is usable.
        // The toast then suggests enabling Google WebView in the developer options, and the screen
        // closes.
        try {
            setContentView(R.layout.common_payment_activity);
        } catch (Exception e) {
            Toast.makeText(this, "初始化WebView出错，请在开发者选项中使用启用Google WebView", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent != null) {
            // Extras are read only for a non-null intent; otherwise payUrl stays null and the
            // check below closes the screen.
            payUrl = intent.getExtras().getString("payUrl");
            payType = intent.getExtras().getString("type");
            referer = intent.getExtras().getString("referer");
            tip = intent.getExtras().getString("tip");
            // set default pay type if not defined
            if (CommonUtils.isBlank(payType)) {
                // The default "h5" matches neither "webview" nor "link", so such a URL loads like
                // any other while the WebView stays hidden.
                payType = "h5";
            }
        }
        handler = new Handler();
        tipText = findViewById(R.id.paymentTip);
        if (!CommonUtils.isBlank(tip)) {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(tip);
        }
        webView = findViewById(R.id.webView);
        // Registering the WebView sends its long presses to onCreateContextMenu below.
        this.registerForContextMenu(webView);
        // The WebView stays hidden unless the type is "webview", which reveals it further down.
        webView.setVisibility(View.GONE);
        buttonWrapper = findViewById(R.id.btnWrapper);
        doneButton = findViewById(R.id.btnDone);
        doneButton.setVisibility(View.GONE);
        doneButton.setOnClickListener(new PaymentSuccessListener(this));
        cancelButton = findViewById(R.id.btnCancel);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new PaymentCloseListener(this));
        loadingDialog = ProgressDialog.show(H5PaymentActivity.this, getString(R.string.loading), getString(R.string.loading_msg), true, false);
        handler.postDelayed(new PaymentProgressDismissTask(this),3000);
        // This check runs after the dialog is shown, and finish dismisses that dialog on the way
        // out.
        if (payUrl == null) {
            finish();
            return;
        }
        // show back button and title
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
        }
        // Only "webview" shows the page at once and hides the row of done and cancel buttons.
        if ("webview".equals(payType)) {
            // use webview to finish transaction
            webView.setVisibility(View.VISIBLE);
            buttonWrapper.setVisibility(View.GONE);
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setSaveFormData(false);

        HashMap<String, String> extraHeaders = new HashMap<>();
        // The header value is null when no referer extra was passed.
        extraHeaders.put("Referer", referer);
        if ("link".equals(payType)) {
            // open in default browser
            handler.postDelayed(new PaymentViewRevealRunnable(this),4500);
            try {
                Toast.makeText(this, "请在浏览器中打开", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(payUrl)));
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(this, "请检查是否安装浏览器", Toast.LENGTH_SHORT).show();
            }
        } else if (payUrl.startsWith("http://") || payUrl.startsWith("https://")) {
            // webview open url
            webView.loadUrl(payUrl, extraHeaders);
        } else {
            // display data
            webView.loadDataWithBaseURL("fake://fake", payUrl, "text/html", "utf-8", "");
        }
        webView.setWebViewClient(new PaymentWebViewClient(this));
    }



    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The hit test describes the element last touched. Only image or image-link hits get the
        // download item, with id 1, which ImageLongPressListener handles.
        final WebView.HitTestResult hitResult = webView.getHitTestResult();
        if (hitResult.getType() == WebView.HitTestResult.IMAGE_TYPE
                || hitResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            menu.setHeaderTitle(R.string.img_download_menu_header);
            menu.add(0, 1, 0, R.string.img_download_menu).setOnMenuItemClickListener(
                    new ImageLongPressListener(H5PaymentActivity.this,hitResult));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving through the up arrow reports payState "success" and checkOnce "true" to
                // the caller, without looking at the page's state.
                Intent intent = new Intent();
                intent.putExtra("payState", "success");
                intent.putExtra("checkOnce", "true");
                setResult(RESULT_OK, intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

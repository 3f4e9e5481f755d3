/*
 * Opens the FAQ page in a WebView while a loading dialog covers the screen. The URL is built from
 * the first stored host plus the channel. The dialog is kept in a field that onDestroy dismisses
 * and clears, and FaqWebViewClient is given this activity.
 */
package org.mivenia.xspeed.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;

import app.model.AppPrefs;
import app.ui.FaqWebViewClient;
import androidx.appcompat.app.AppCompatActivity;
import app.util2.AppUtil;

import java.util.ArrayList;

import org.raptorgame.gameapp.R;
import org.mivenia.xspeed.api.ApiUtil;

/**
 * Faq page.
 *
 */
public class FaqActivity extends AppCompatActivity {
    public WebView webView;
    public ProgressDialog loadingDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The dialog is indeterminate and not cancelable, so the back key cannot dismiss it.
        loadingDialog = ProgressDialog.show(FaqActivity.this, getString(R.string.loading), getString(R.string.loading_msg), true, false);

        webView = findViewById(R.id.webview);

        AppPrefs prefs = AppPrefs.getInstance(FaqActivity.this);
        ArrayList<String> hostList = (ArrayList<String>) prefs.getHosts();
        // At least one stored host must exist, and the cast assumes getHosts returns an ArrayList.
        String baseUrl = ApiUtil.buildUrlBase(hostList.get(0));
        // For channel c the page is baseUrl + /api/faq.html?alias=sky&channel=c.
        String url = baseUrl + "/api/faq.html?alias=sky&channel="+AppUtil.getChannel(this);

        webView.loadUrl(url);


        webView.setWebViewClient(new FaqWebViewClient(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is nulled after dismissing, so this check skips a dialog that was already
        // handled.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow only closes this screen.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}

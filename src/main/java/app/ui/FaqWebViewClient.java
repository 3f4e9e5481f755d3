/*
 * WebView callbacks for the FAQ screen that close the activity's loading dialog once a page
 * finishes or fails. On failure they also show the loading_error_msg toast. Both callbacks read
 * and clear the same activity.loadingDialog field.
 */
package app.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.raptorgame.gameapp.R;
import org.mivenia.xspeed.activity.FaqActivity;

public class FaqWebViewClient extends WebViewClient {
    public final FaqActivity activity;

    public FaqWebViewClient(FaqActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Clearing loadingDialog after dismissing means that when both callbacks fire, only the first
     * one dismisses it.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
            activity.loadingDialog = null;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
            activity.loadingDialog = null;
        }

        // The toast is shown on every error, even when the dialog had already been cleared.
        Toast.makeText(activity, R.string.loading_error_msg, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Drives the payment WebView of H5PaymentActivity, with behavior split on the activity's payType.
 * In both modes, loading the success URI sets RESULT_OK with payState "success" and finishes the
 * activity. A URL whose scheme is neither http: nor https: is handed to the system through
 * ACTION_VIEW. Outside webview mode, that hand-off also schedules a PaymentViewRevealTask after
 * 2.5 s, and a PaymentFinishTask after 2 s if no app can open the URL. Delayed work always goes
 * through the activity's handler.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.mivenia.xspeed.activity.H5PaymentActivity;

public class PaymentWebViewClient extends WebViewClient {
    public final H5PaymentActivity activity;

    // constructor
    public PaymentWebViewClient(final H5PaymentActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.d("SkyVPN", "onPageFinished():url = " + url + ";");
        // Only in webview pay mode are the done and cancel buttons revealed, one second after each
        // finished page.
        if ("webview".equals(this.activity.payType)) {
            // Each finished page posts its own task, so several quick page loads queue several
            // reveals.
            this.activity.handler.postDelayed(new PaymentShowViewsTask(this), 1000);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.d("SkyVPN", "onPageStarted():url = " + url + ";");
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Errors on the success URI are silent, since shouldOverrideUrlLoading handles that URI.
        if (failingUrl.startsWith("http://wx_h5_pay_success_uri")) {
            return;
        }

        Log.d("SkyVPN", "onReceivedError():failingUrl = " + failingUrl + " 、description = " + description + "; 、errorCode = " + errorCode + ";");
        // Only a description exactly equal to this text takes this branch; it shows the same text
        // as a toast.
        if ("找不到该网址".equals(description)) {
            Toast.makeText(this.activity, "找不到该网址", Toast.LENGTH_SHORT).show();
            return;
        }

        String prefix = failingUrl.substring(0, 3);
        if (!prefix.equals("tel")) {
            Toast.makeText(this.activity, "找不到该网址", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("SkyVPN", "shouldOverrideUrlLoading() ;url=" + url);
        if ("webview".equals(this.activity.payType)) {
            // Returning false leaves this load to the WebView, even though finish has already been
            // requested.
            if (url.startsWith("http://wx_h5_pay_success_uri")) {
                Intent intent = new Intent();
                intent.putExtra("payState", "success");
                this.activity.setResult(Activity.RESULT_OK, intent);
                this.activity.finish();
                return false;
            } else if (!url.startsWith("http:") && !url.startsWith("https:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    this.activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this.activity, "请检查是否安装支付客户端", Toast.LENGTH_SHORT).show();
                }
                // Returning true stops the WebView from trying to load a scheme it was not given.
                return true;
            }
            return false;
        }
        if (url.startsWith("http://wx_h5_pay_success_uri")) {
            Intent intent = new Intent();
            intent.putExtra("payState", "success");
            this.activity.setResult(Activity.RESULT_OK, intent);
            this.activity.finish();
            return false;
        } else if (!url.startsWith("http:") && !url.startsWith("https:")) {
            // The reveal task is scheduled before the launch, so it runs whether or not the launch
            // succeeds.
            this.activity.handler.postDelayed(new PaymentViewRevealTask(this), 2500);

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                this.activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this.activity, "请检查是否安装支付客户端", Toast.LENGTH_SHORT).show();
                // The finish is due at 2 s, before the 2.5 s reveal task.
                this.activity.handler.postDelayed(new PaymentFinishTask(this), 2000);
            }
            return true;
        }
        // Plain http and https URLs load inside the WebView.
        return false;
    }
}

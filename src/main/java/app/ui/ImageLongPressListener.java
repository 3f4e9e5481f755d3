/*
 * Menu action for a long-pressed image in the payment web view that saves the image into the
 * public Downloads directory. An http or https URL is queued with the system DownloadManager. A
 * data: URI is decoded by saveBase64Image and registered as a finished download. Anything else
 * only shows an error toast. Saved names use a fixed prefix plus the clock in milliseconds modulo
 * 10000000, so the number has at most seven digits.
 */
package app.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.MenuItem;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.raptorgame.gameapp.R;
import org.mivenia.xspeed.activity.H5PaymentActivity;

import app.util.StringHelper;

public class ImageLongPressListener implements MenuItem.OnMenuItemClickListener{

    public final H5PaymentActivity activity;
    public final WebView.HitTestResult result;

    public ImageLongPressListener(H5PaymentActivity activity, WebView.HitTestResult result) {
        this.activity = activity;
        this.result = result;
    }

    /**
     * Expects a string shaped like "data:image/png;base64,AAAA". The bytes are the text after
     * "base64," (the marker's 7 characters are skipped), and the type is the text from index 11,
     * just after "data:image/", up to ";base64,", here "png". The file is named prefix + "." +
     * type, an existing file of that name is overwritten, and IO errors go to the caller.
     */
    public File saveBase64Image(String base64String, String filePrefix) throws IOException {
        String base64Image = base64String.substring(base64String.indexOf("base64,") + 7);
        String imageType = base64String.substring(11, base64String.indexOf(";base64,"));

        byte[] decodedBytes = Base64.decode(base64Image,Base64.DEFAULT);

        // Save to file system.
        File imgFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), StringHelper.concatThree(filePrefix, ".", imageType));
        FileOutputStream fos = new FileOutputStream(imgFile);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        try {
            bos.write(decodedBytes);
        } finally {
            // Closing the buffered stream flushes it and also closes the underlying
            // FileOutputStream, even when write throws.
            bos.close();
        }

        return imgFile;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        String extra = result.getExtra();

        Toast toast;

        // Save to system download.
        if (URLUtil.isHttpUrl(extra) || URLUtil.isHttpsUrl(extra)) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(extra));
            String format = ".png";
            // The extension is the text from the last dot onward in the URL's last path segment;
            // ".png" is used when that segment has no dot.
            String fileName = Uri.parse(extra).getLastPathSegment();
            if(fileName != null && fileName.indexOf('.') != -1) {
                format = fileName.substring(fileName.lastIndexOf("."));
            }
            // Example: a clock value of 987654321 gives 7654321, so with an extension of ".jpg"
            // the name is the prefix followed by "7654321.jpg".
            request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    StringHelper.newBuilder("支付码")
                    .append(System.currentTimeMillis() % 10000000)
                    .append(format)
                    .toString());
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.allowScanningByMediaScanner();
            DownloadManager manager = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);

            toast = Toast.makeText(activity, R.string.img_download_success, Toast.LENGTH_LONG);
        }
        else {
            if (extra.startsWith("data:")) {
                try {
                    File savedFile = saveBase64Image(extra, "支付码"
                            + System.currentTimeMillis() % 10000000 );
                    // The saved name has a single dot before the type, so parts[1] is the type,
                    // e.g. "png", giving the MIME type "image/png".
                    String[] parts = savedFile.getName().split("\\.");
                    DownloadManager downloadManager = (DownloadManager)
                            activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    downloadManager.addCompletedDownload(
                            savedFile.getName(), savedFile.getName(), true,
                            "image/" + parts[1], savedFile.getPath(), savedFile.length(), true);
                    toast = Toast.makeText(activity, R.string.img_download_success,
                            Toast.LENGTH_LONG);
                } catch (Exception e) {
                    e.printStackTrace();
                    toast = Toast.makeText(activity, R.string.img_download_error,
                            Toast.LENGTH_SHORT);
                }
            }
            else {
                toast = Toast.makeText(activity, R.string.img_unknown_error,
                        Toast.LENGTH_SHORT);
            }
        }

        toast.show();
        // Returning false does not consume the click, so the menu's other handling for the item
        // still runs.
        return false;
    }

}

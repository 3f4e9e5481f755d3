package app.ui;

import android.content.Intent;
import android.net.Uri;

import org.mivenia.xspeed.activity.MainActivity;

/**
 * Hands the new version's URL to the system, which downloads or opens it.
 */
public class VersionUpdater {
    public final MainActivity activity;
    public final String url;

    public VersionUpdater(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }
}

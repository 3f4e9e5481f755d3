/*
 * Wraps a URL in an ACTION_VIEW intent and starts it from the given activity. start may be called
 * more than once.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;

import android.app.Activity;

/**
 * Hands the new version's URL to the system, which downloads or opens it.
 */
public class VersionUpdater {
    public final Activity activity;
    public final String url;

    public VersionUpdater(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }
}

/*
 * Builds a store details URI from the running package's name and opens it with ACTION_VIEW through
 * the menu adapter's activity.
 */
package app.ui.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's page in the store.
 */
public class RateClickListener implements DialogInterface.OnClickListener {
    public final MenuAdapter adapter;

    public RateClickListener(MenuAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // getPackageName makes the link follow the installed package without a hard-coded id.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + adapter.activity.getPackageName()));
        adapter.activity.startActivity(intent);
    }
}

/*
 * Opens ProductActivity for a result with request code 106 on each click, so the MainActivity can
 * tell that screen's result apart from others.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import org.mivenia.xspeed.activity.MainActivity;
import org.mivenia.xspeed.activity.ProductActivity;

public class MainProductClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainProductClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity, ProductActivity.class);
        this.activity.startActivityForResult(intent, 106);
    }
}

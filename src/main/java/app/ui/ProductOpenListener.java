/*
 * Click handler that opens ProductActivity from the main activity with request code 106, so the
 * activity's onActivityResult can match the returning result by that code.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import org.mivenia.xspeed.activity.MainActivity;
import org.mivenia.xspeed.activity.ProductActivity;

public class ProductOpenListener implements View.OnClickListener {

    public final MainActivity activity;

    public ProductOpenListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ProductActivity.class);
        activity.startActivityForResult(intent, 106);
    }
}

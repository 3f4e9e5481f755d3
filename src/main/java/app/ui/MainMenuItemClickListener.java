/*
 * Handles drawer menu clicks. The clicked view's tag holds the string resource id of the menu
 * entry, and the drawer adapter's activity is the context for every action. Three entries open an
 * activity through the shared startActivity call at the end. The support and smart-route entries
 * open theirs for a result and return early. The share and rate entries show a confirm dialog
 * whose buttons are handled by adapter-package listeners. Any id that matches no entry does
 * nothing.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.raptorgame.gameapp.R;
import org.mivenia.xspeed.activity.AboutActivity;
import org.mivenia.xspeed.activity.FaqActivity;
import org.mivenia.xspeed.activity.MainActivity;
import org.mivenia.xspeed.activity.SmartRouteActivity;
import org.mivenia.xspeed.activity.TicketActivity;
import org.mivenia.xspeed.activity.VipLogActivity;
import app.ui.adapter.DismissButtonListener;
import app.ui.adapter.DismissClickListener;
import app.ui.adapter.MenuAdapter;
import app.ui.adapter.RateClickListener;
import app.ui.adapter.ShareClickListener;

public class MainMenuItemClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;

    public MainMenuItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object tag = view.getTag();
        // A view without a tag is ignored, so headers or other untagged rows do nothing.
        if (tag != null) {
            MenuAdapter adapter = this.activity.drawerAdapter;
            // The tag must be an Integer; a tag of any other type throws a ClassCastException
            // here.
            int menuId = (Integer) tag;
            Intent intent;
            if (menuId == R.string.menu_vip_log) {
                intent = new Intent(adapter.activity, VipLogActivity.class);
            } else if (menuId == R.string.menu_support) {
                intent = new Intent(adapter.activity, TicketActivity.class);
                // Request code 104 identifies the support screen's result when it comes back to
                // the activity.
                adapter.activity.startActivityForResult(intent, 104);
                return;
            } else if (menuId == R.string.menu_smart_route) {
                intent = new Intent(adapter.activity, SmartRouteActivity.class);
                // Request code 108 is also used by the main screen's smart-route button, so both
                // paths return results under the same code.
                adapter.activity.startActivityForResult(intent, 108);
                return;
            } else if (menuId == R.string.menu_faq) {
                intent = new Intent(adapter.activity, FaqActivity.class);
            } else if (menuId == R.string.menu_about) {
                intent = new Intent(adapter.activity, AboutActivity.class);
            } else if (menuId == R.string.menu_share) {
                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
                builder.setTitle(R.string.share_to_friend).setMessage(R.string.share_msg);
                builder.setCancelable(true);
                String shareContent = adapter.activity.getString(R.string.share_content);
                // The share text is read from resources once, when the dialog is built, and handed
                // to the positive button's listener.
                builder.setPositiveButton(R.string.menu_share, new ShareClickListener(adapter, shareContent));
                builder.setNegativeButton(R.string.cancel, new DismissClickListener(adapter));
                builder.show();
                return;
            } else {
                if (menuId == R.string.menu_rate) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
                    builder.setTitle(R.string.rating_title).setMessage(R.string.rating_desc);
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.action_rate, new RateClickListener(adapter));
                    builder.setNegativeButton(R.string.cancel, new DismissButtonListener(adapter));
                    builder.show();
                }
                // This return covers both the rate dialog and any unmatched id, so only the VIP
                // log, FAQ and About branches reach startActivity.
                return;
            }
            adapter.activity.startActivity(intent);
        }
    }
}

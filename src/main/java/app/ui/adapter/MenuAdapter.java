/*
 * Supplies the side-menu rows as string resource ids: an optional purchase log, shown when
 * settings allow purchases, then share, rate and about. Each row shows the localized title, an
 * optional dot, and an icon chosen by the id. The id is also stored as the row's tag.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.raptorgame.gameapp.R;

public class MenuAdapter extends BaseAdapter {
    /**
     * A raw list of boxed R.string ids; getView unboxes each one as Integer.
     */
    public List menuItems = new ArrayList();
    public Activity activity;
    public LayoutInflater inflater;
    /**
     * Both dot flags are read at bind time, so a change shows only once rows are rebound.
     */
    public boolean showSupportDot = false;
    public boolean showAboutDot = false;

    public MenuAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // The order of the adds is the display order. With purchases shown, positions are vip log
        // 0, share 1, rate 2 and about 3; otherwise share starts at 0.
        if (AppPrefs.getInstance(activity).isShowPurchase()) {
            menuItems.add(R.string.menu_vip_log);
        }
        menuItems.add(R.string.menu_share);
        menuItems.add(R.string.menu_rate);
        menuItems.add(R.string.menu_about);
    }


    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.menu_item, null);
        }

        final int menuText = (Integer) menuItems.get(position);
        final String title = activity.getString(menuText);
        TextView textItem = convertView.findViewById(R.id.textMenu);
        textItem.setText(title);


        ImageView imgDot = convertView.findViewById(R.id.imgDot);
        // Only the support and about items can show a dot, each under its own flag; every other
        // row hides it with GONE.
        if ((menuText == R.string.menu_support && showSupportDot) || (menuText == R.string.menu_about && showAboutDot)) {
            imgDot.setVisibility(View.VISIBLE);
        } else {
            imgDot.setVisibility(View.GONE);
        }


        ImageView imgIcon = convertView.findViewById(R.id.imgIcon);

        // put_question_to is the default icon, used as-is for the rate and support items.
        int imgSrc = R.drawable.put_question_to;
        switch (menuText) {
            case R.string.menu_about:
                imgSrc = R.drawable.icon_about;
                imgIcon.setImageResource(imgSrc);
                break;
            case R.string.menu_faq:
                imgSrc = R.drawable.common_problem;
                imgIcon.setImageResource(imgSrc);
                break;
            case R.string.menu_rate:
            case R.string.menu_support:
                imgIcon.setImageResource(imgSrc);
                break;
            case R.string.menu_share:
                imgSrc = R.drawable.share;
                imgIcon.setImageResource(imgSrc);
                break;
            case R.string.menu_smart_route:
                imgSrc = R.drawable.icon_accelerate;
                imgIcon.setImageResource(imgSrc);
                break;
            case R.string.menu_vip_log:
                imgSrc = R.drawable.purchase_record;
                imgIcon.setImageResource(imgSrc);
                break;
            default:
                // other items keep the icon already on the view
                break;
        }


        // The tag carries the string id so a click can tell which item was picked.
        convertView.setTag(menuText);
        return convertView;
    }

}

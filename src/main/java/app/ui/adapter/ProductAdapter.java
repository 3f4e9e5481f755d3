/*
 * Lists purchasable products, built once in the constructor from a JSON array string cached in
 * preferences under "KEY_PRODUCT_LIST". Each row shows a VIP icon chosen by the special flag, the
 * name, the new price, the old price struck through, and the description. Its buy button opens the
 * payment-channel dialog through ShowChannelDialogListener, which reaches the activity via
 * callback.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.AppPrefs;
import app.model.ProductVo;
import app.ui.ProductActivityHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.raptorgame.gameapp.R;

public class ProductAdapter extends BaseAdapter {
    public List products;
    public LayoutInflater inflater;
    public ProductActivityHolder callback;
    public AppPrefs settings;

    public ProductAdapter(Context context, ProductActivityHolder callback) {
        this.settings = AppPrefs.getInstance(context);

        // A missing key leaves the product list empty.
        final String strProducts = settings.prefs.getString("KEY_PRODUCT_LIST", null);
        ArrayList productList = new ArrayList();
        if (strProducts != null) {
            // Parsing stops at the first bad entry but keeps what was already added. For example,
            // if entry 2 of 3 fails, the list holds only entry 1.
            try {
                final JSONArray arr = new JSONArray(strProducts);
                for (int i = 0; i < arr.length(); i++) {
                    final JSONObject obj = arr.getJSONObject(i);
                    final ProductVo product = new ProductVo(obj);
                    productList.add(product);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Assigned even after a parse failure, so products is never null.
        this.products = productList;

        inflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.product_item, null);
        }
        ImageView imgIcon = convertView.findViewById(R.id.imgIcon);
        TextView textName = convertView.findViewById(R.id.textName);
        TextView textPrice = convertView.findViewById(R.id.textPrice);
        TextView textPriceOld = convertView.findViewById(R.id.textPriceOld);
        TextView textDesc = convertView.findViewById(R.id.textDesc);

        Button btnBuy = convertView.findViewById(R.id.btnBuy);
        final ProductVo product = (ProductVo) products.get(position);

        // Special products get ic_vip_s; all others get ic_vip.
        final int icon = product.special ? R.drawable.ic_vip_s : R.drawable.ic_vip;
        imgIcon.setImageResource(icon);
        textName.setText(product.name);
        textPrice.setText(product.priceNew);
        textPriceOld.setText(product.priceOld);
        // OR-ing adds the strike-through bit while keeping the existing paint flags, and setting
        // it again on a recycled view changes nothing.
        textPriceOld.setPaintFlags(textPriceOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        textDesc.setText(product.desc);

        // A new listener per bind ties the buy button to this row's product.
        btnBuy.setOnClickListener(new ShowChannelDialogListener(this, product));

        return convertView;
    }

}

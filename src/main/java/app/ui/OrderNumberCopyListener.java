/*
 * Copies the order number fixed at construction to the system clipboard as labelled plain text,
 * then shows a short confirmation toast. Each listener is bound to one VipLogActivity and one
 * order number, so every row that needs copying gets its own instance.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import org.mivenia.xspeed.activity.VipLogActivity;

public class OrderNumberCopyListener implements View.OnClickListener {
    public final VipLogActivity activity;
    public final String orderNumber;

    public OrderNumberCopyListener(VipLogActivity activity, String orderNumber) {
        this.activity = activity;
        this.orderNumber = orderNumber;
    }

    @Override
    public void onClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("商户订单号", this.orderNumber);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
    }
}

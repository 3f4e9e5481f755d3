/*
 * Sends the held text as a plain-text ACTION_SEND, through a chooser titled by the share_to_friend
 * string.
 */
package app.ui.adapter;

import android.content.DialogInterface;
import android.content.Intent;

import org.raptorgame.gameapp.R;

/**
 * Shares the text through the system chooser.
 */
public class ShareClickListener implements DialogInterface.OnClickListener {
    public final MenuAdapter adapter;
    public final String content;

    public ShareClickListener(MenuAdapter adapter, String content) {
        this.adapter = adapter;
        this.content = content;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // Wrapping the intent in a chooser makes the system list the sharing apps every time
        // instead of using a default one.
        adapter.activity.startActivity(Intent.createChooser(intent, adapter.activity.getString(R.string.share_to_friend)));
    }
}

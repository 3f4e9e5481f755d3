/*
 * Wraps a context so progress dialogs can be opened from it.
 */
package app.util3;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 提示框帮助类
 */
public class DialogHelper {

    public Context context;

    public DialogHelper(Context context) {
        this.context = context;
    }

    /**
     * 显示不可取消的进度提示框
     */
    @SuppressWarnings("deprecation")
    public Dialog showProgressDialog(String title, String message) {
        // The dialog is indeterminate and cannot be cancelled, so the caller must dismiss the
        // returned dialog itself.
        return ProgressDialog.show(context, title, message, true, false);
    }
}

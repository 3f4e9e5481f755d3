/*
 * Posted by ToastHelper to the main looper, where it shows one short toast using the helper's
 * application context.
 */
package app.util3;

import android.widget.Toast;

/**
 * 在主线程显示一条 Toast
 */
public class ShowToastRunnable implements Runnable {

    public final ToastHelper toastHelper;
    public final String message;

    public ShowToastRunnable(ToastHelper toastHelper, String message) {
        this.toastHelper = toastHelper;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(toastHelper.context, message, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Lazily created singleton that holds the application context and a Handler bound to the main
 * looper.
 */
package app.util3;

import android.content.Context;
import android.os.Handler;

/**
 * 从任意线程在主线程显示 Toast
 */
public class ToastHelper {

    public static ToastHelper instance;

    public Context context;
    public Handler handler;

    private ToastHelper(Context context) {
        this.context = context.getApplicationContext();
        this.handler = new Handler(this.context.getMainLooper());
    }

    public static synchronized ToastHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ToastHelper(context);
        }
        return instance;
    }

    public void show(String message) {
        // Posting to the main-looper handler is what lets show be called from background threads.
        handler.post(new ShowToastRunnable(this, message));
    }
}

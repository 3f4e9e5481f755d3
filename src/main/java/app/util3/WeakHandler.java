/*
 * Main-looper handler that forwards each message to an assignable callback while holding the
 * context only weakly.
 */
package app.util3;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 主线程 Handler，只弱引用界面，把消息交给 callback。
 */
public class WeakHandler extends Handler {

    public MessageCallback callback;
    private final WeakReference<Context> contextRef;

    public WeakHandler(Context context) {
        super(context.getMainLooper());
        this.contextRef = new WeakReference<Context>(context);
    }

    @Override
    public void handleMessage(Message msg) {
        Context context = contextRef.get();
        // Messages are dropped silently when the context has been collected or no callback is set.
        if (context != null && callback != null) {
            callback.onMessage(msg, context);
        }
    }
}

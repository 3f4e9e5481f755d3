/*
 * Receives a main-thread message together with the context that is still alive.
 */
package app.util3;

import android.content.Context;
import android.os.Message;

/**
 * WeakHandler 收到消息时的回调
 */
public interface MessageCallback {

    void onMessage(Message message, Context context);
}

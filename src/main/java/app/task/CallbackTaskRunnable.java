package app.task;

import android.content.Context;

import app.callback.ResultCallback;

import x.m.r.task.PaymentTask;

/**
 * 在主线程上执行投递它的 PaymentTask。
 */
public class CallbackTaskRunnable implements Runnable {

    public final Context context;
    public final ResultCallback listener;

    public CallbackTaskRunnable(Context context, ResultCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        new PaymentTask(context, null, listener, this).execute();
    }
}

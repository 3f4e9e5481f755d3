/*
 * Captures a payment request, its context and its listener so that a PaymentTask can be built and
 * executed later from a message queue.
 */
package app.task;

import android.content.Context;

import app.callback.ResultCallback;
import app.pay.base.SerializableMarker;

import x.m.r.task.PaymentTask;

/**
 * 在主线程上执行投递它的 PaymentTask。
 */
public class CallbackTaskRunnable implements Runnable {

    public final Context context;
    public final SerializableMarker request;
    public final ResultCallback listener;

    public CallbackTaskRunnable(Context context, SerializableMarker request, ResultCallback listener) {
        this.context = context;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Every run builds a new PaymentTask, which receives this runnable as its last argument.
        new PaymentTask(context, request, listener, this).execute();
    }
}

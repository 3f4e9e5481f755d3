/*
 * Holds a context and a result listener until run. Each run then builds a fresh InitTask from them
 * and this runnable, and executes it.
 */
package app.task;

import android.content.Context;

import app.callback.ResultCallback;

import x.m.r.task.InitTask;

/**
 * 在主线程上执行投递它的 InitTask。
 */
public class ContextTaskRunnable implements Runnable {

    public final Context context;
    public final ResultCallback listener;

    public ContextTaskRunnable(Context context, ResultCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        new InitTask(context, listener, this).execute();
    }
}

/*
 * Holds a context, a raw parameter map and an ErrorCallback. Each run builds a new
 * HeemoneyQueryTask from them and this runnable, and executes it.
 */
package app.task;

import android.content.Context;

import app.ssl.ErrorCallback;

import java.util.Map;

import x.m.r.task.HeemoneyQueryTask;

/**
 * 在主线程上执行投递它的 HeemoneyQueryTask。
 */
public class MapQueryTaskRunnable implements Runnable {

    public final Context context;
    /**
     * This class passes the map through unchanged and never reads it.
     */
    public final Map params;
    public final ErrorCallback callback;

    public MapQueryTaskRunnable(Context context, Map params, ErrorCallback callback) {
        this.context = context;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        new HeemoneyQueryTask(context, params, callback, this).execute();
    }
}

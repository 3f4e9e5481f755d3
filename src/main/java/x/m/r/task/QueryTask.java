/*
 * Fires a query post with caller-supplied params and leaves the handling of the reply to
 * PayNetHelper.post and the ErrorCallback. execute posts a MapContextTaskRunnable onto the main
 * looper. doInBackground makes the post and always returns null, so onPostExecute carries no data.
 * Unlike the other tasks, it has no busy check and no network check.
 */
package x.m.r.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import app.pay.bean.QueryResponse;
import app.ssl.ErrorCallback;
import app.pay.net.PayNetHelper;
import app.task.MapContextTaskRunnable;

import java.util.Map;

public class QueryTask extends AsyncTask<Object, Void, QueryResponse> {

    private static boolean running = true;

    private Context context;

    private Map params;

    private ErrorCallback callback;

   private QueryTask(final Context context, Map params, ErrorCallback callback) {
        super();
        this.context = context;
        this.params = params;
        this.callback = callback;
    }

    public QueryTask(Context context, Map params, ErrorCallback callback, MapContextTaskRunnable runnable) {
        this(context, params, callback);
    }

    /**
     * There is no busy check, so each call posts a new runnable and queries can overlap.
     */
    public static final synchronized void execute(Context context, Map params, ErrorCallback callback) {
        final Context context1 = context.getApplicationContext();
        Handler handler = new Handler(context1.getMainLooper());
        handler.post(new MapContextTaskRunnable(context1, params,callback ));
    }


    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    public QueryResponse query(Object... queryParam) {
        try {
            // Exceptions from the post are dropped, and the method returns null either way.
            PayNetHelper.post("https://orders.vendorhost.example/api/pay/Qusery", params, callback);
        } catch (Exception e) {
            // ignored
        }
        return null;
    }

    public void handleResult(QueryResponse result) {
        // Only the base behaviour runs, because this task has no state to reset.
        super.onPostExecute(result);
    }

    @Override
    public QueryResponse doInBackground(Object... queryParam) {
        return query(queryParam);
    }

    @Override
    public void onPostExecute(QueryResponse result) {
        handleResult(result);
    }
}

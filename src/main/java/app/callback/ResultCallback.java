/*
 * Receives an SDK task's outcome: either an error code with its message, or a QueryResponse.
 */
package app.callback;

import app.pay.bean.QueryResponse;

/**
 * SDK 任务结果回调
 */
public interface ResultCallback {

    void onError(int code, String message);

    void onResult(QueryResponse result);
}

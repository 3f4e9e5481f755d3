/*
 * Callback pair for API requests: parsed result or network failure.
 */
package org.mivenia.xspeed.api;

public interface ApiCallback {
    void onResult(ApiResult result);
    void onNetworkError();
}

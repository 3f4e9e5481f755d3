/*
 * Receives a parsed ApiResult, or a network error carrying an int id.
 */
package org.mivenia.xspeed.api;

// 通用的api回调
public interface CommonApiCallback {
    void onResult(ApiResult result);
    void onNetworkError(int id);
}

/*
 * Callback pair for network requests: reportError on failure, or reportMessage with the response
 * text.
 */
package app.ssl;

/**
 * 网络请求结果回调：成功时收到响应文本，失败时收到错误码和错误信息。
 */
public interface ErrorCallback {

    void reportError(int code, String message);

    void reportMessage(String message);
}

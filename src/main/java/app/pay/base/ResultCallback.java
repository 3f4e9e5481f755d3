package app.pay.base;

/**
 * 结果返回处理回调函数
 *
 */
public interface ResultCallback {

    /**
     * 结果异步操作
     *
     * @param code    返回状态码
     * @param message 返回消息
     */
    void onResult(int code, String message);

}

package app.callback2;

/**
 * 简单回调接口：传入一个 Object 类型结果。
 */
public interface ResultListener {
    /**
     * The result arrives untyped as Object, so implementers must check and cast it themselves.
     */
    void onResult(Object result);
}

package app.pay.error;

/**
 * Pay模块异常错误类
 *
 */
public class PayException extends Exception {

    /**
     * Returned by getCause. It stays null when built from a message, and a null cause passed in
     * throws NullPointerException.
     */
    public Throwable cause;


    /**
     * 消息构造类方法
     *
     * @param message 返回消息
     */
    public PayException(String message) {

        // 消息构造类方法
        super(message);
    }


    /**
     * 构造方法初始化
     *
     * @param cause 异常错误原因
     */
    public PayException(Throwable cause) {

        // 以原因的消息构造
        super(cause.getMessage());

        // 原因赋值
        this.cause = cause;
    }


    /**
     * 获取异常错误原因
     *
     * @return Throwable
     */
    @Override
    public Throwable getCause() {

        return this.cause;
    }

}

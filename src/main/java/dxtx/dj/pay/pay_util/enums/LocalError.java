/*
 * Local SDK failures as negative codes with a message; value gives the code and parse gives the
 * message.
 */
package dxtx.dj.pay.pay_util.enums;

/**
 * SDK 本地错误：错误码和说明。
 */
public enum LocalError {
    EXECUTING(-100, "正在执行中"),
    NETERROR(-101, "网络不可用，请检查网络连接"),
    NULL(-102, "返回数据为空");

    private final int value;
    private final String msg;

    LocalError(int value, String msg) {
        this.value = value;
        this.msg = msg;
    }

    public int value() {
        return value;
    }

    public String parse() {
        return msg;
    }
}

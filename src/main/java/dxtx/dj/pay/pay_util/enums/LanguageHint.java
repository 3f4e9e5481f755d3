/*
 * Groups the SDK's user-facing texts by language, and each constant carries its text, read through
 * getErrorMsg.
 */
package dxtx.dj.pay.pay_util.enums;

/**
 * SDK 提示文字，按语言分组。
 */
public class LanguageHint {

    /**
     * 中文提示
     */
    public enum CHINA {
        Init("初始化"),
        HttpRequestFail("网络请求失败"),
        Timeout_Exception("网络请求超时"),
        Unknown_Exception("未知异常"),
        PayRequestFail("支付请求失败"),
        /**
         * This text ends in a colon, so it reads as a prefix for further text.
         */
        HTTP_PERMISSION("缺少网络权限:"),
        DialogHint_Title("提示"),
        DialogHint_OrderMsg1("正在提交订单，请稍候...");

        private final String errorMsg;

        CHINA(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public String getErrorMsg() {
            return errorMsg;
        }
    }
}

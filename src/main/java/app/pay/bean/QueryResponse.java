/*
 * Plain holder for a query answer, with all fields public and mutable so callers can fill them
 * after construction.
 */
package app.pay.bean;

import dxtx.dj.pay.pay_util.enums.PayType;

/**
 * 接口返回结果：responseCode 为 100 表示成功，否则 errorMsg 说明原因。
 */
public class QueryResponse {

    public int responseCode;
    public String errorMsg;
    public PayType payType;

    /**
     * Leaves payType null, so callers must set it themselves when they need it.
     */
    public QueryResponse(int responseCode, String errorMsg) {
        this.responseCode = responseCode;
        this.errorMsg = errorMsg;
    }
}

/*
 * Plain public String fields, each null until something assigns it.
 */
package paykit.core.impl.model;

/**
 * 支付状态查询结果
 */
public class PayState {

    public String resultCode;
    public String returnCode;
    public String tradeState;
    public String returnMsg;
    public String errCodeDes;
}

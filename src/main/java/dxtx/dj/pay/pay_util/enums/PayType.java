package dxtx.dj.pay.pay_util.enums;

/**
 * 支付类别（只作 QueryResponse.payType 的类型）。
 */
public enum PayType {
}

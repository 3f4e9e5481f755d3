package app.pay.bean;

/**
 * 支付请求的返回内容
 */
public class PayResponse {
}

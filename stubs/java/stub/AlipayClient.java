/*
 * Stand-in for the Alipay payment client, to which the native Alipay channel (app.ui.OrderTask)
 * hands its order string (key=value pairs joined by '&'); no Alipay SDK is served. It is billing
 * and can take no money, so every order is answered unpaid, with the reason.
 */
package stub;

public class AlipayClient {

    public static class Result {
        public final boolean paid;
        public final String memo;

        Result(boolean paid, String memo) {
            this.paid = paid;
            this.memo = memo;
        }
    }

    public static Result pay(String order) {
        String tradeNo = null;
        // Only out_trade_no is read; Alipay would also verify the order's signature.
        for (String pair : order == null ? new String[0] : order.split("&")) {
            if (pair.startsWith("out_trade_no=")) {
                tradeNo = pair.substring("out_trade_no=".length());
            }
        }
        if (tradeNo == null || tradeNo.length() == 0) {
            return new Result(false, "订单信息不完整");
        }
        return new Result(false, "订单" + tradeNo + "未付款，本机没有支付宝客户端");
    }
}

/*
 * A single-method interface, so a lambda can implement it.
 */
package paykit.core.impl.state;

/**
 * 查询到交易状态时回调
 */
public interface PayStateCallback {

    void onTradeState(String tradeState);
}

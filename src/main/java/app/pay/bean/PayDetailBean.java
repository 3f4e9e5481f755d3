/*
 * Serializable holder for payment parameters that declares no fields; its only behavior is a
 * toString that returns a constant description.
 */
package app.pay.bean;

import java.io.Serializable;

/**
 * 支付参数 实体
 *
 */
@SuppressWarnings("serial")
public final class PayDetailBean implements Serializable {


    /**
     * 返回支付参数描述
     *
     * @return 返回字符串
     */
    @Override
    public String toString() {

        // The class has no fields, so every instance, including one built by Gson from any JSON,
        // prints this same fixed text.
        return "PayDetailBean{token_id='null', services='null', sign='null', status='null', charset='null', version='null', sign_type='null', payType='null', pay='null', PaymentType='null'}";
    }

}

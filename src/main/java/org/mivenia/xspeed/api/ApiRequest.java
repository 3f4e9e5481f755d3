/*
 * Describes one API call: a path, a list of gateways, a list of gateways reported as failed, and a
 * map of string parameters. Callers fill it with setPath, addParam and addGateway, as
 * ApiStatUtil.setConnectStatus does before passing it to ApiUtil.sendRequest, and getJson turns
 * the path and parameters into one JSON object. The collections are a synchronized list and a
 * ConcurrentHashMap, and the getters return those live objects, not copies.
 */
package org.mivenia.xspeed.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ApiRequest {
    /**
     * Relative paths that go into the path field and so into the JSON path key.
     */
    public static final String PATH_LOGIN = "/api/login.json";
    public static final String PATH_REGISTER = "/api/register.json";
    public static final String PATH_SMS_LOGIN_REGISTER = "/api/smsLoginRegister.json";
    public static final String PATH_SMS_REGISTER = "/api/sms.json";
    public static final String PATH_RESET = "/api/reset.json";
    public static final String PATH_SMS_RESET = "/api/smsReset.json";
    public static final String PATH_VIP_RECOVER = "/api/vipRecover.json";
    public static final String PATH_AUTO_REGISTER = "/api/autoRegister.json";
    public static final String PATH_SET_SHARE_DONE = "/api/setShareDone.json";
    public static final String PATH_LIST_LOCATION = "/api/locations.json";
    public static final String PATH_PAYMENT_CHARGE_WX_H5_PAY = "/api/payment/wxH5Charge.json";
    public static final String PATH_PAYMENT_CHARGE_ALIPAY_H5_PAY = "/api/payment/aliPayH5Charge.json";
    public static final String PATH_PAYMENT_CHARGE_PP_H5_PAY = "/api/payment/ppH5Charge.json";
    public static final String PATH_PAYMENT_CHARGE_HAIBEIFU = "/api/payment/haibeifuCharge.json";
    public static final String PATH_PAYMENT_CHARGE_DUNXINGPAY = "/api/payment/dunxingpayCharge.json";
    public static final String PATH_PAYMENT_CHARGE_NATIVE_WX = "/api/payment/nativeWxCharge.json";
    public static final String PATH_PAYMENT_CHARGE_NATIVE_ALIPAY = "/api/payment/nativeAliPayCharge.json";
    public static final String PATH_PAYMENT_CHARGE_HFT = "/api/payment/hftCharge.json";
    public static final String PATH_PAYMENT_CHARGE_BOYAPAY = "/api/payment/boyaPayCharge.json";
    public static final String PATH_PAYMENT_CHARGE_QMJF = "/api/payment/qmjfCharge.json";
    public static final String PATH_PAYMENT_CHARGE_SEVEN_PAY = "/api/payment/sevenPayCharge.json";
    public static final String PATH_PAYMENT_CHARGE_QU_XUN = "/api/payment/quXunCharge.json";
    public static final String PATH_PAYMENT_CHARGE_TXJH_PAY = "/api/payment/txjhPayCharge.json";
    public static final String PATH_PAYMENT_CHARGE_BFB_PAY = "/api/payment/bfbPayCharge.json";
    public static final String PATH_PAYMENT_CHARGE_ZHF_PAY = "/api/payment/zhfCharge.json";
    public static final String PATH_PAYMENT_CHECK = "/api/payment/androidPaymentCheck.json";
    public static final String PATH_PAYMENT_PAYPAL_VERIFY = "/api/payment/androidPayPalVerify.json";
    public static final String PATH_PAYMENT_HAIBEIFU_ORDER_CHECK = "/api/payment/haibeifuOrderCheck.json";
    public static final String PATH_GET_SPEED_TEST_DATA = "/api/speedTestData.json";
    public static final String PATH_TS_SETTING= "/api/tsSetting.json";
    public static final String PATH_SET_CONNECT_STAT = "/api/setConnectStat.json";
    public static final String PATH_PRIVACY = "/api/privacy.json";
    public static final String PATH_FAQ = "/api/faq.json";
    public static final String PATH_RECENT_PAYMENT = "/api/recentPayment.json";
    public static final String PATH_ACQUIRE_GATEWAY = "/api/v2/acquire.json";
    public static final String PATH_SPEED_TEST = "/api/speedTest.file";
    public static final String PATH_TICKET_LIST = "/api/ticket/listTicket.json";
    public static final String PATH_TICKET_DETAIL = "/api/ticket/ticketDetail.json";
    public static final String PATH_TICKET_NEW = "/api/ticket/new.json";
    public static final String PATH_TICKET_REPLY = "/api/ticket/reply.json";
    public static final String PATH_TICKET_SET_VIEWED = "/api/ticket/setViewed.json";
    public static final String PATH_VIP_RENEW_LOG = "/api/payment/vipRenewLog.json";

    private String path;
    /**
     * Synchronized wrapper; per Collections.synchronizedList, iterating it still requires holding
     * the list's own lock.
     */
    private List<String> gateways = Collections.synchronizedList(new ArrayList());
    /**
     * Raw-typed list filled through addErrorGateway; nothing in this class reads it.
     */
    private List errorGateways = Collections.synchronizedList(new ArrayList());
    /**
     * ConcurrentHashMap rejects null keys and values, which is why addParam skips them instead of
     * storing them.
     */
    private Map<String, String> params = new ConcurrentHashMap();

    public void addParam(String k, String v) {
        // A null key or value is skipped silently, so a missing value such as a null gateway just
        // leaves that parameter out; a repeated key replaces the earlier value.
        if (k == null || v == null) return;
        params.put(k,v);
    }

    public void addGateway(String gateway) {
        this.gateways.add(gateway);
    }

    public void addErrorGateway(String gateway) {
        this.errorGateways.add(gateway);
    }

    public String getPath() {
        return path;
    }

    public List<String> getGateways() {
        return this.gateways;
    }

    public List getErrorGateways() {
        return errorGateways;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setGateways(List gateways) {
        // Stores the given list itself, not a copy, so later addGateway calls append to the
        // caller's list and the synchronized wrapper from the field initializer is dropped.
        this.gateways = gateways;
    }

    public String getJson() {
        try {
            JSONObject json = new JSONObject();

            // path is written first, so a parameter named path would replace it; a null path
            // leaves the key out, since JSONObject.put with a null value removes the mapping.
            json.put("path", path);

            // Iterating the ConcurrentHashMap key set is weakly consistent: parameters added
            // during serialization may or may not appear, and no ConcurrentModificationException
            // is thrown.
            Iterator keys = this.params.keySet().iterator();

            while (keys.hasNext()) {
                String k = (String) keys.next();
                json.put(k, this.params.get(k));
            }

            // For example, path /api/login.json with username=u1 gives
            // {"path":"/api/login.json","username":"u1"}; key order in the output is not
            // guaranteed.
            return json.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when building the JSON throws; callers then receive null instead of a body.
        return null;
    }
}

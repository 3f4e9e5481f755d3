/*
 * Tests how ApiUtil.parseResult turns a request path and a JSON reply into an ApiResult. The path
 * decides which value object, if any, becomes the data. The tests also check how value objects
 * behave when a key holds a bad value, and how ApiRequest.getJson merges the path with the added
 * parameters. Every parse goes through the static parse helper, which needs nothing set on the
 * request except its path.
 */
package org.mivenia.xspeed.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.model.AppConfigVo;
import app.model.LocationVo;
import app.model.NodeConfigVo;
import app.model.PayOrder;
import app.model.TicketListVo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivenia.xspeed.model.GatewayVo;
import org.mivenia.xspeed.model.UserVo;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiUtilTest {

    /**
     * Builds a request that carries only a path, because the parser uses that path to choose the
     * value object for "data".
     */
    static ApiResult parse(String path, String text) throws Exception {
        ApiRequest request = new ApiRequest();
        request.setPath(path);
        return ApiUtil.parseResult(request, text);
    }

    @Test
    public void statusAndMsg() throws Exception {
        // The raw status -11 must come back as STATUS_VIP_EXPIRED, and the reply's own msg becomes
        // the error message. A failed reply yields no data object.
        ApiResult expired = parse("/api/v2/acquire.json", "{\"status\":-11,\"msg\":\"会员已过期\"}");
        assertFalse(expired.isSuccess());
        assertEquals(ApiResult.STATUS_VIP_EXPIRED, expired.getStatus());
        assertEquals("会员已过期", expired.getErrorMsg());
        assertNull(expired.getData());

        // A failing status with no msg key still yields a message: getMsg gives an empty string
        // and getErrorMsg falls back to a fixed text.
        ApiResult failed = parse("/api/login.json", "{\"status\":3}");
        assertFalse(failed.isSuccess());
        assertEquals("", failed.getMsg());
        assertEquals("发生错误", failed.getErrorMsg());
    }

    @Test
    public void pathChoosesValueObject() throws Exception {
        ApiResult user = parse(ApiRequest.PATH_AUTO_REGISTER,
                "{\"status\":0,\"data\":{\"username\":\"u1\"}}");
        assertTrue(user.isSuccess());
        assertEquals("u1", ((UserVo) user.getData()).username);

        // Even an empty data object produces an instance of the class that the path selects, so
        // the data is never null on these paths.
        assertTrue(parse(ApiRequest.PATH_TICKET_SET_VIEWED, "{\"status\":0,\"data\":{}}").getData() instanceof UserVo);
        assertTrue(parse(ApiRequest.PATH_LIST_LOCATION, "{\"status\":0,\"data\":{}}").getData() instanceof AppConfigVo);
        assertTrue(parse(ApiRequest.PATH_TICKET_REPLY, "{\"status\":0,\"data\":{}}").getData() instanceof TicketListVo);
        assertTrue(parse(ApiRequest.PATH_PAYMENT_CHARGE_WX_H5_PAY, "{\"status\":0,\"data\":{}}").getData() instanceof PayOrder);
        assertTrue(parse(ApiRequest.PATH_PAYMENT_CHARGE_PP_H5_PAY, "{\"status\":0,\"data\":{}}").getData() instanceof PayOrder);

        // Nested arrays are parsed too: each entry in "gateways" becomes a GatewayVo inside the
        // NodeConfigVo.
        NodeConfigVo node = (NodeConfigVo) parse(ApiRequest.PATH_ACQUIRE_GATEWAY,
                "{\"status\":0,\"data\":{\"geo\":\"CN\",\"gateways\":[{\"address\":\"gw1.example\"}]}}").getData();
        assertEquals("CN", node.geo);
        assertEquals("gw1.example", ((GatewayVo) node.gateways.get(0)).address);

        // a path the parser does not know keeps the status but carries no data
        ApiResult unknown = parse("/api/none.json", "{\"status\":0,\"data\":{\"a\":1}}");
        assertTrue(unknown.isSuccess());
        assertNull(unknown.getData());
    }

    @Test
    public void valueObjectsKeepWhatParsedBeforeABadKey() throws Exception {
        // The second location entry is a plain string rather than an object, and expireTimeLocal
        // is not a time, so parsing stops at each of them.
        AppConfigVo config = new AppConfigVo(new JSONObject(
                "{\"user\":{\"username\":\"u1\",\"expireTimeLocal\":\"bad\",\"trial\":true},"
                        + "\"locations\":[{\"location\":\"us1\",\"country\":\"us\"},\"bad\",{\"location\":\"jp1\"}],"
                        + "\"showPurchase\":true,\"preferGw\":\"127.0.0.1:8080\"}"));
        // the user's bad expireTimeLocal ends its parse: earlier keys kept, later ones unset
        assertEquals("u1", config.user.username);
        // The input sets trial to true, but the assertion expects the default false, which shows
        // that the key was never read.
        assertFalse(config.user.trial);
        // the bad location ends the whole config: earlier entries kept, later fields unset
        assertEquals(1, config.locations.size());
        assertEquals("us", ((LocationVo) config.locations.get(0)).country);
        // Both fields are set in the input, yet they keep their defaults because the failed
        // location list stopped the config's parse first.
        assertFalse(config.showPurchase);
        assertNull(config.preferGw);
    }

    @Test
    public void getJsonPacksPathAndParams() throws Exception {
        ApiRequest request = new ApiRequest();
        request.setPath(ApiRequest.PATH_LOGIN);
        request.addParam("username", "a");
        // A null value is left out of the JSON entirely rather than written as a JSON null.
        request.addParam("token", null);
        JSONObject json = new JSONObject(request.getJson());
        assertEquals(ApiRequest.PATH_LOGIN, json.getString("path"));
        assertEquals("a", json.getString("username"));
        assertFalse(json.has("token"));
        // There are two keys here, "path" and "username", because the null token was dropped.
        assertEquals(2, json.length());

        // A parameter named "path" replaces the request path in the JSON, so the added parameters
        // are written over the path.
        request.addParam("path", "/other");
        assertEquals("/other", new JSONObject(request.getJson()).getString("path"));
    }
}

/*
 * Builds a gateway description from one JSON object by copying five keys into public fields, in a
 * fixed order, inside a single try block.
 */
package org.mivenia.xspeed.model;

import app.model.BaseVo;

import org.json.JSONObject;

public class GatewayVo extends BaseVo {
    /** host of the VPN gateway */
    public String address;
    /** certificate data; the profile's certificate alias carries it itself */
    public String certificate;
    /** IKE port, null for the default */
    public Integer ikePort;
    /** speed-test port, or a full speed-test URL */
    public String speedTestAddress;
    /** API gateway of this node, saved by CharonVpnService.saveApiGateway */
    public String apiGateway;

    /**
     * Keys missing from the JSON leave their fields null. A failing key leaves the keys after it
     * unset.
     */
    public GatewayVo(JSONObject json) {
        try {
            if (json.has("address")) {
                this.address = json.getString("address");
            }
            if (json.has("certificate")) {
                this.certificate = json.getString("certificate");
            }
            if (json.has("ikePort")) {
                // getInt accepts a number or a numeric string, so "500" gives 500. A value such as
                // "abc" throws, which ends the parse and leaves speedTestAddress and apiGateway
                // null.
                this.ikePort = json.getInt("ikePort");
            }
            if (json.has("speedTestAddress")) {
                this.speedTestAddress = json.getString("speedTestAddress");
            }
            if (json.has("apiGateway")) {
                this.apiGateway = json.getString("apiGateway");
            }
        } catch (Exception e) {
            // The error is only printed and the constructor still completes, so the caller gets a
            // half-filled object.
            e.printStackTrace();
        }
    }
}

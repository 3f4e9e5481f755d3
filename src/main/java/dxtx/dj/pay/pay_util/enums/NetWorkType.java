/*
 * Maps numeric network type codes to this enum and to the string that is reported.
 */
package dxtx.dj.pay.pay_util.enums;

/**
 * PayNetHelper 得出的网络类型码（0-5）及上报文字。
 */
public enum NetWorkType {
    NONE(0, "none"),
    MOBILE(1, "mobile"),
    G2(2, "2g"),
    G3(3, "3g"),
    G4(4, "4g"),
    WIFI(5, "wifi");

    private final int code;
    private final String str;

    NetWorkType(int code, String str) {
        this.code = code;
        this.str = str;
    }

    public static NetWorkType valueOf(int code) {
        for (NetWorkType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        // Any unknown code falls back to NONE: valueOf(5) gives WIFI, while valueOf(9) gives NONE.
        return NONE;
    }

    public String str() {
        return str;
    }
}

/*
 * Holds the SDK mode as a mutable static field, starting as RELEASE.
 */
package app.util3;

import dxtx.dj.pay.pay_util.enums.SdkMode;

/**
 * SDK 运行配置
 */
public class SdkConfig {

    public static SdkMode mode = SdkMode.RELEASE;
}

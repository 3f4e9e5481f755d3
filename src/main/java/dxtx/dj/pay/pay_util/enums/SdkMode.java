/*
 * Two SDK run modes, and SdkConfig.mode selects one at runtime.
 */
package dxtx.dj.pay.pay_util.enums;

/**
 * SDK 运行模式：RELEASE 之外为调试模式。
 */
public enum SdkMode {
    RELEASE,
    DEBUG
}

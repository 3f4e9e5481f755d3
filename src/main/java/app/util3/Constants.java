package app.util3;

/**
 * SDK 常量
 */
public class Constants {

    /**
     * 日志级别码，只被读取。
     */
    public static final int defaultCode = 0;

    /**
     * 界面模式，只被读取。
     */
    public static final int mode = 0;
}

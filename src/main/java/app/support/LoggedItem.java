package app.support;

/**
 * 日志中输出的对象类型（仅作参数类型）。
 */
public interface LoggedItem {
}

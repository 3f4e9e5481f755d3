package app.pay.error;

/**
 * 空对象类
 *
 */
public final class NullObject {

    /**
     * Equal to null and to itself. clone returns this same instance and toString prints "null".
     */
    public NullObject(byte ignored) {

    }


    /**
     * clone方法
     *
     * @return Object对象this
     */
    @Override
    public final Object clone() {

        // 返回自身
        return this;
    }


    /**
     * equals方法
     *
     * @return 是否为null或自身
     */
    @Override
    public final boolean equals(Object obj) {

        // 返回比较结果
        return obj == null || obj == this;
    }


    /**
     * 输出字符
     *
     * @return 字符串"null"
     */
    @Override
    public final String toString() {

        // 返回字符串
        return "null";
    }

}

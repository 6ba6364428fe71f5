/*
 * Null tests and an instance check; isInstanceof delegates to Class.isInstance, which gives false
 * for a null obj and throws NullPointerException if clazz itself is null.
 */
package io.gitee.loulan_yxq.owner.core.tool;

/**
 * 对象工具类
 */
public class ObjectTool {

    public static boolean isNull(Object obj) {
        return obj == null;
    }

    public static boolean isNotNull(Object obj) {
        return obj != null;
    }

    /**
     * 对象是否为该类型的实例，null不是任何类型的实例
     */
    public static boolean isInstanceof(Object obj, Class<?> clazz) {
        return clazz.isInstance(obj);
    }
}

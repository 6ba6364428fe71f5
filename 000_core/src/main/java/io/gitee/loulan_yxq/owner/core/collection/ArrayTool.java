/*
 * Null-safe check that an object array has at least one element.
 */
package io.gitee.loulan_yxq.owner.core.collection;

/**
 * 数组工具类
 */
public class ArrayTool {

    public static boolean isNotEmpty(Object[] array) {
        return array != null && array.length > 0;
    }
}

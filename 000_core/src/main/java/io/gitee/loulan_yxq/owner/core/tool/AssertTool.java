/*
 * Argument checks that throw IllegalArgumentException with the caller's message when a condition
 * fails. notNull and notEmpty reduce to isTrue through ObjectTool and MapTool, so all three fail
 * with the same exception type.
 */
package io.gitee.loulan_yxq.owner.core.tool;

import io.gitee.loulan_yxq.owner.core.map.MapTool;

import java.util.Map;

/**
 * 断言工具类，条件不满足时抛出带消息的IllegalArgumentException
 */
public class AssertTool {

    public static void notNull(Object obj, String message) {
        isTrue(ObjectTool.isNotNull(obj), message);
    }

    public static void notEmpty(Map<?, ?> map, String message) {
        isTrue(MapTool.isNotEmpty(map), message);
    }

    public static void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}

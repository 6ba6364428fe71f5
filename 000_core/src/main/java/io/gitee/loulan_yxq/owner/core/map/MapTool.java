/*
 * Map helpers: a factory for a new HashMap, whose iteration order is unspecified, and a null-safe
 * non-empty check.
 */
package io.gitee.loulan_yxq.owner.core.map;

import java.util.HashMap;
import java.util.Map;

/**
 * Map工具类
 */
public class MapTool {

    public static <K, V> Map<K, V> map() {
        return new HashMap<>();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }
}

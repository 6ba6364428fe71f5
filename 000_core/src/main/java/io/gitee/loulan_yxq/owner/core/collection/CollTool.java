/*
 * Collection helpers: a factory for a new mutable ArrayList, plus emptiness checks that count null
 * as empty, with isNotEmpty simply negating isEmpty.
 */
package io.gitee.loulan_yxq.owner.core.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 集合工具类
 */
public class CollTool {

    public static <T> List<T> list() {
        return new ArrayList<>();
    }

    public static boolean isEmpty(Collection<?> coll) {
        return coll == null || coll.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> coll) {
        return !isEmpty(coll);
    }
}

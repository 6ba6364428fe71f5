/*
 * String tests and conversion: isEmpty looks at length only, isBlank also counts text that trims
 * to nothing as blank, and valueOf keeps null as null instead of producing the text "null".
 */
package io.gitee.loulan_yxq.owner.core.tool;

/**
 * 字符串工具类
 */
public class StrTool {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * null或只含空白字符
     */
    public static boolean isBlank(CharSequence str) {
        return str == null || str.toString().trim().isEmpty();
    }

    public static String valueOf(Object obj) {
        return ObjectTool.isNull(obj) ? null : String.valueOf(obj);
    }
}

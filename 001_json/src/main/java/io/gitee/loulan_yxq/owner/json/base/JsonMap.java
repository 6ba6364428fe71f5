/*
 * Holds string keys in insertion order, because it extends LinkedHashMap, and adds typed getters.
 * Each numeric getter first calls getString, which turns the stored value into text with
 * String.valueOf, and then parses that text. The JSON getters pass the stored value to JsonTool
 * for serialization.
 */
package io.gitee.loulan_yxq.owner.json.base;

import io.gitee.loulan_yxq.owner.core.tool.ObjectTool;
import io.gitee.loulan_yxq.owner.core.tool.StrTool;
import io.gitee.loulan_yxq.owner.json.tool.JsonTool;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class JsonMap extends LinkedHashMap<String, Object> {

    /**
     * The entries are copied with putAll, so later changes to the source map are not seen here.
     * Callers reach this constructor through instance(map).
     */
    private JsonMap(Map<String, Object> map) {
        putAll(map);
    }

    public JsonMap() {
    }

    public static JsonMap instance(Map<String, Object> map) {
        return new JsonMap(map);
    }

    public static JsonMap instance() {
        return new JsonMap();
    }

    public String getJson(String key) {
        return getJsonString(key);
    }

    public byte[] getJsonBytes(String key) {
        Object obj = this.get(key);
        if (ObjectTool.isNull(obj)) return null;
        return JsonTool.toJsonBytes(obj);
    }

    public String getJsonString(String key) {
        Object obj = this.get(key);
        if (ObjectTool.isNull(obj)) return null;
        return JsonTool.toJsonString(obj);
    }

    public String getString(String key) {
        Object obj = this.get(key);
        if (ObjectTool.isNull(obj)) return null;
        // This reads the key a second time instead of reusing obj.
        return String.valueOf(this.get(key));
    }

    public Integer getInt(String key) {
        String value = getString(key);
        if (StrTool.isEmpty(value)) return null;
        // The value is parsed from its text form. A stored Double 3.0 gives "3.0", which
        // Integer.valueOf rejects with a NumberFormatException.
        return Integer.valueOf(value);
    }

    public Long getLong(String key) {
        String value = getString(key);
        if (StrTool.isEmpty(value)) return null;
        return Long.valueOf(value);
    }

    public Float getFloat(String key) {
        String value = getString(key);
        if (StrTool.isEmpty(value)) return null;
        return Float.valueOf(value);
    }

    public Double getDouble(String key) {
        String value = getString(key);
        if (StrTool.isEmpty(value)) return null;
        return Double.valueOf(value);
    }

    public BigDecimal getBigDecimal(String key) {
        String value = getString(key);
        if (StrTool.isEmpty(value)) return null;
        // A stored Double 0.1 gives the text "0.1", so the result is exactly 0.1.
        return new BigDecimal(value);
    }

}

/*
 * Tests JsonMap's typed getters against one fixed, insertion-ordered source map, plus the JSON and
 * JsonTool serialisers. Numeric getters are expected to parse the value's string form, so a Double
 * 1.5 fails getInt while a nested map reads back as its toString text. Missing keys must give null
 * from each getter tested, and instance(map) is expected to copy the entries rather than wrap the
 * map.
 */
package io.gitee.loulan_yxq.owner.json.base;

import io.gitee.loulan_yxq.owner.json.tool.JSON;
import io.gitee.loulan_yxq.owner.json.tool.JsonTool;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class JsonMapTest {

    /**
     * LinkedHashMap keeps insertion order, which the exact JSON string expected in
     * serialisesAnyObjectUnderBothNames depends on. The long value 12345678901 exceeds
     * Integer.MAX_VALUE, so it stays a Long.
     */
    private static Map<String, Object> source() {
        Map<String, Object> nested = new LinkedHashMap<>();
        nested.put("a", 1);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("int", 3);
        map.put("long", 12345678901L);
        map.put("dec", 1.5);
        map.put("text", "hello");
        map.put("nested", nested);
        map.put("list", Arrays.asList(1, "b"));
        return map;
    }

    @Test
    void readsTypedValuesThroughTheirStringForm() {
        JsonMap json = JsonMap.instance(source());
        assertEquals(3, json.getInt("int"));
        assertEquals(12345678901L, json.getLong("long"));
        assertEquals(1.5f, json.getFloat("dec"));
        assertEquals(1.5, json.getDouble("dec"));
        assertEquals(new BigDecimal("1.5"), json.getBigDecimal("dec"));
        assertEquals("hello", json.getString("text"));
        // getString goes through toString, not JSON, so the nested map reads as {a=1}; getJson
        // below gives {"a":1} for the same value.
        assertEquals("{a=1}", json.getString("nested"));
    }

    @Test
    void readsValuesAsJson() {
        JsonMap json = JsonMap.instance(source());
        assertEquals("{\"a\":1}", json.getJson("nested"));
        assertEquals("[1,\"b\"]", json.getJsonString("list"));
        // A plain string serialises with its quotes, and the bytes are compared as UTF-8.
        assertArrayEquals("\"hello\"".getBytes(StandardCharsets.UTF_8), json.getJsonBytes("text"));
    }

    @Test
    void serialisesAnyObjectUnderBothNames() {
        String expected = "{\"int\":3,\"long\":12345678901,\"dec\":1.5,\"text\":\"hello\",\"nested\":{\"a\":1},\"list\":[1,\"b\"]}";
        assertEquals(expected, JSON.toJsonString(source()));
        assertEquals(expected, JsonTool.toJsonString(source()));
        assertArrayEquals("[\"中文\"]".getBytes(StandardCharsets.UTF_8), JSON.toJsonBytes(Arrays.asList("中文")));
    }

    @Test
    void missingKeyGivesNull() {
        JsonMap json = JsonMap.instance();
        assertNull(json.getString("x"));
        // Numeric getters must return boxed types, because assertNull on a primitive result could
        // never pass.
        assertNull(json.getInt("x"));
        assertNull(json.getLong("x"));
        assertNull(json.getFloat("x"));
        assertNull(json.getDouble("x"));
        assertNull(json.getBigDecimal("x"));
        assertNull(json.getJson("x"));
        assertNull(json.getJsonBytes("x"));
    }

    @Test
    void textThatIsNoNumberThrows() {
        JsonMap json = JsonMap.instance(source());
        assertThrows(NumberFormatException.class, () -> json.getInt("text"));
        // "1.5" is no integer literal, so getInt on a decimal throws rather than truncating to 1.
        assertThrows(NumberFormatException.class, () -> json.getInt("dec"));
        assertThrows(NumberFormatException.class, () -> json.getBigDecimal("text"));
    }

    @Test
    void instanceCopiesTheEntries() {
        Map<String, Object> map = source();
        JsonMap json = JsonMap.instance(map);
        // Changes to the source after instance() must not show through in the JsonMap.
        map.put("added", 1);
        map.remove("int");
        assertFalse(json.containsKey("added"));
        assertEquals(3, json.getInt("int"));
    }
}

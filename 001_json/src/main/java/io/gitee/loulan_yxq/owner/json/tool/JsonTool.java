/*
 * Serialises objects to JSON text or UTF-8 bytes through one shared Jackson ObjectMapper with
 * default settings. JsonProcessingException is turned into the unchecked IORuntimeException.
 */
package io.gitee.loulan_yxq.owner.json.tool;

import io.gitee.loulan_yxq.owner.core.exception.IORuntimeException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * json工具类(基于jackson)
 */
public class JsonTool {

    /**
     * One mapper is shared by every call; ObjectMapper is thread-safe once configured, and it is
     * never reconfigured here.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    protected JsonTool() {
    }

    public static String toJsonString(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new IORuntimeException(e);
        }
    }

    public static byte[] toJsonBytes(Object obj) {
        try {
            return MAPPER.writeValueAsBytes(obj);
        } catch (JsonProcessingException e) {
            throw new IORuntimeException(e);
        }
    }
}

package cn.norrador.app.util;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class JsonUtil {

    /**
     * Parses a JSON object text into a map; nested objects stay maps whose toString is their JSON
     * text. Gives null for text that is not a JSON object.
     */
    public static Map<String, Object> parseMap(String json) {
        try {
            return JSON.parseObject(json);
        } catch (Exception e) {
            return null;
        }
    }
}

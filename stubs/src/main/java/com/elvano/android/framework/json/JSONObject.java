package com.elvano.android.framework.json;

import java.util.Map;

/**
 * Stand-in for the maker's framework JSON object: a Map, as fastjson's JSONObject is, so that
 * callers can copy it with {@code new org.json.JSONObject(map)}.
 */
public class JSONObject extends com.alibaba.fastjson.JSONObject {

    public JSONObject() {
    }

    public JSONObject(Map<String, Object> map) {
        super(map);
    }

    public static JSONObject parseObject(String text) {
        return new JSONObject(com.alibaba.fastjson.JSON.parseObject(text));
    }
}

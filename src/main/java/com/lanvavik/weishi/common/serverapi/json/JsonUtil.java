package com.lanvavik.weishi.common.serverapi.json;

import com.google.gson.Gson;

/**
 * json 解析
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

    /**
     * Throws JsonSyntaxException when the text is not valid json; empty text gives null.
     */
    public static <T> T parse(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}

/*
 * Wraps one shared Gson for writing JSON and JsonParser for reading JSON objects.
 */
package com.neusoft.airmacau.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.neusoft.airmacau.exceptions.JsonDecodeException;

public class JsonUtil {

    private static final Gson GSON = new Gson();

    /**
     * Parses a JSON object; JsonDecodeException for any other text.
     */
    public static JsonObject fromJson(String json) {
        try {
            JsonElement element = JsonParser.parseString(json);
            // Valid JSON that is an array, a primitive or null also ends in JsonDecodeException,
            // so callers only ever get an object.
            if (element.isJsonObject()) {
                return element.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // falls through to the decode error
        }
        throw new JsonDecodeException();
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}

/*
 * Form fields for OkHttp.post, kept as strings in insertion order.
 */
package com.evdalio.sdk.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of a post.
 */
public class OkHttpParams {
    final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, Object value) {
        // A null value becomes the text "null"; a repeated key keeps its first position.
        params.put(key, String.valueOf(value));
    }
}

/*
 * Wraps a string map of settings and reads values from it as strings or ints.
 */
package com.evdalio.sdk.entity;

import java.util.Map;

/**
 * Typed reads of the SDK's asset settings (unicorn_plugin_config.properties).
 */
public class ConfigParams {
    private Map<String, String> mParams;

    public ConfigParams(Map<String, String> params) {
        this.mParams = params;
    }

    public String getString(String key) {
        return mParams.get(key);
    }

    public int getInt(String key) {
        // Throws NumberFormatException for a missing key or non-numeric text such as "abc",
        // because parseInt rejects both null and non-numbers.
        return Integer.parseInt(mParams.get(key));
    }
}

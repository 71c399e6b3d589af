/*
 * Thin typed wrapper over one private SharedPreferences file; getPreference and savePreference
 * dispatch on the runtime type of the default or value, so a key should be read with a default of
 * the type it was saved with.
 */
package com.evdalio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdalio.sdk.logic.Constant;

/**
 * Typed values in the SharedPreferences named Constant.SPF_NAME; the default's type picks the getter.
 */
public class XPreferenceUtil {

    @SuppressWarnings("unchecked")
    public static <T> T getPreference(Context context, String key, T defValue) {
        SharedPreferences sp = getSp(context);
        Object value;
        if (defValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            value = sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            value = sp.getFloat(key, (Float) defValue);
        } else {
            // Any other default, null included, reads a String; the unchecked cast at the end then
            // hands it back as T.
            value = sp.getString(key, (String) defValue);
        }
        return (T) value;
    }

    public static void savePreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types such as Double are stored as their toString text; a null value makes
            // putString remove the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    public static void setParam(Context context, String key, Object value) {
        savePreference(context, key, value);
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(Constant.SPF_NAME, Context.MODE_PRIVATE);
    }
}

/*
 * Wrappers over android.util.Log that drop every message while isDebug is false; the one-argument
 * overloads log under the fixed tag "YXSDK", the two-argument ones under the caller's tag.
 */
package com.evdalio.sdk.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "YXSDK";

    /**
     * Starts true and is read on every call, so setting it false silences all logging through this
     * class from then on.
     */
    public static boolean isDebug = true;

    // 此类不允许外部进行初始化
    private LogUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }

    public static void v(String msg) {
        if (isDebug) {
            Log.v(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isDebug) {
            Log.v(tag, msg);
        }
    }
}

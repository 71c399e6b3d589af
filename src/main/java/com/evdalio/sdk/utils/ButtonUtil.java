package com.evdalio.sdk.utils;

import android.os.SystemClock;

/**
 * 防止按钮重复点击: a second click on the same view id within 500 ms is too fast.
 */
public class ButtonUtil {
    private static final long INTERVAL = 500;
    private static long lastClickTime;
    private static int lastButtonId = -1;

    public static boolean isFastDoubleClick(int buttonId) {
        long time = SystemClock.elapsedRealtime();
        boolean fast = buttonId == lastButtonId && time - lastClickTime < INTERVAL;
        lastClickTime = time;
        lastButtonId = buttonId;
        return fast;
    }
}

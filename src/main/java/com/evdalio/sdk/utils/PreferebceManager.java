package com.evdalio.sdk.utils;

import android.content.Context;

/**
 * 悬浮窗偏好: which side of the screen the float icon sticks to, kept in preferences.
 */
public class PreferebceManager {
    private static final String KEY_DISPLAY_RIGHT = "float_display_right";
    private final Context mContext;

    public PreferebceManager(Context context) {
        mContext = context;
    }

    public boolean isDisplayRight() {
        return XPreferenceUtil.getPreference(mContext, KEY_DISPLAY_RIGHT, false);
    }

    public void setDisplayRight(boolean isRight) {
        XPreferenceUtil.savePreference(mContext, KEY_DISPLAY_RIGHT, isRight);
    }
}

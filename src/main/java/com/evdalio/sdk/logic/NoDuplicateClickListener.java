package com.evdalio.sdk.logic;

import android.view.View;

/**
 * Click listener that ignores a click coming less than MIN_CLICK_DELAY_TIME ms after the last
 * one it passed on.
 */
public abstract class NoDuplicateClickListener implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDuplicateClick(v);
        }
    }

    public abstract void onNoDuplicateClick(View v);
}

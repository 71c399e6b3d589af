/*
 * Boots the shell with a shadow that records what the app passes to
 * WebView.setWebContentsDebuggingEnabled. It then checks that start-up shows the quick-play login
 * dialog and that remote debugging was explicitly turned off.
 */
package com.evdalio.h5_game;

import android.app.Dialog;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import host.Apps;
import host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.WebViewDebugging.class)
public class StartTest {

    /** Keeps what the app sets for the WebView's remote debugging. */
    @Implements(WebView.class)
    public static class WebViewDebugging extends ShadowWebView {
        /**
         * Stays null unless the app makes the call, so the final assertEquals(false, ...) fails
         * both when debugging is enabled and when the call never happens.
         */
        static Boolean enabled;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean on) {
            enabled = on;
        }
    }

    @Test
    public void startReachesTheLoginScreenThroughInit() {
        Start.grantAll();
        SysWebViewActivity activity = Apps.boot();
        assertTrue(Start.until(() -> ShadowDialog.getLatestDialog() != null, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's view text must include the quick-play label, which shows the login selector
        // was reached.
        assertTrue(Start.describe(activity), Start.describe(activity).contains("快速游戏"));
        assertEquals(false, WebViewDebugging.enabled);
    }
}

package com.evdalio.h5_game;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.Apps;
import host.Start;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReachesTheLoginScreenThroughInit() {
        Start.grantAll();
        SysWebViewActivity activity = Apps.boot();
        assertTrue(Start.until(() -> ShadowDialog.getLatestDialog() != null, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Start.describe(activity), Start.describe(activity).contains("快速游戏"));
    }
}

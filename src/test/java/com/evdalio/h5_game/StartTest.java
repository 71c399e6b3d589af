package com.evdalio.h5_game;

import android.app.Dialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.Start;
import stubserver.GameServer;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        GameServer.start(18080, 9037);
    }

    @Test
    public void startReachesTheLoginScreenThroughInit() {
        Start.grantAll();
        SysWebViewActivity activity = Robolectric.buildActivity(SysWebViewActivity.class).setup().get();
        assertTrue(Start.until(() -> ShadowDialog.getLatestDialog() != null, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Start.describe(activity), Start.describe(activity).contains("快速游戏"));
    }
}

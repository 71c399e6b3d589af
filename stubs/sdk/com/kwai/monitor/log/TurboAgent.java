// Stand-in for Kuaishou's TurboAgent attribution SDK (not served by any registry): it records and
// logs init, app activation, role and pay events, ignores page resume and pause, and sends nothing.
package com.kwai.monitor.log;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TurboAgent {
    public static final List<String> EVENTS = new ArrayList<>();

    private static void record(String event) {
        EVENTS.add(event);
        Log.i("TurboAgent", event);
    }

    public static void init(TurboConfig config) {
        record("init " + config.appId + " " + config.appName);
    }

    public static void onAppActive() {
        record("onAppActive");
    }

    public static void onPageResume(Activity activity) {
    }

    public static void onPagePause(Activity activity) {
    }

    public static void onGameCreateRole(String role) {
        record("onGameCreateRole " + role);
    }

    public static void onPay(double money) {
        record("onPay " + money);
    }

    public static void onGameUpgradeRole(int level) {
        record("onGameUpgradeRole " + level);
    }
}

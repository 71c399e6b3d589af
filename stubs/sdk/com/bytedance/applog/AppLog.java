// Stand-in for Bytedance's AppLog attribution SDK (not served by any registry): it records and
// logs init, the user id and events, ignores setEnableLog, and sends nothing.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppLog {
    public static final List<String> EVENTS = new ArrayList<>();

    private static void record(String event) {
        EVENTS.add(event);
        Log.i("AppLog", event);
    }

    public static void init(Context context, InitConfig config) {
        record("init " + config.getAid() + " " + config.getChannel());
    }

    public static void setUserUniqueID(String id) {
        record("setUserUniqueID " + id);
    }

    public static void setEnableLog(boolean enable) {
    }

    public static void onEventV3(String event, JSONObject params) {
        record(event + " " + params);
    }
}

// Stand-in for Tencent's GDT Action attribution SDK (not served by any registry): it records and
// logs each call, and sends nothing.
package com.qq.gdt.action;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GDTAction {
    public static final List<String> EVENTS = new ArrayList<>();

    private static void record(String event) {
        EVENTS.add(event);
        Log.i("GDTAction", event);
    }

    public static void setUserUniqueId(String id) {
        record("setUserUniqueId " + id);
    }

    public static void logAction(String action) {
        record(action);
    }

    public static void logAction(String action, JSONObject params) {
        record(action + " " + params);
    }
}

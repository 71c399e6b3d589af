package com.evdalio.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evdalio.sdk.activity.SPWebviewActivity;
import com.evdalio.sdk.logic.Constant;

import java.util.Map;

public class XCommUtil {

    public static Map<String, String> getAssetPropConfig(Context context, String fileName) {
        return CommonUtil.getAssetPropConfig(context, fileName);
    }

    /**
     * Sends the "com.sp.msg" broadcast with the text in the extra "msg"; MsgBroadcastReceiver shows it.
     */
    public static void sendBroadcast(Context context, String msg) {
        Intent intent = new Intent(Constant.MSG_RECEIVER);
        intent.putExtra("msg", msg);
        context.sendBroadcast(intent);
    }

    public static void startWebViewActivity(Context context, String title, String url, Class<?> cls) {
        startWebViewActivity(context, title, url, null, false, cls);
    }

    public static void startWebViewActivity(Context context, String title, String url, String jsName, Class<?> cls) {
        startWebViewActivity(context, title, url, jsName, false, cls);
    }

    /**
     * Opens url in cls (SPWebviewActivity when null). Extras: "title", "url", "js_name" (the name
     * the page's JavaScript reaches the SDK by, e.g. "spsdk"; null for none) and "is_login" (true
     * for the H5 login page).
     */
    public static void startWebViewActivity(Context context, String title, String url, String jsName, boolean isLogin, Class<?> cls) {
        Intent intent = new Intent(context, cls == null ? SPWebviewActivity.class : cls);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("js_name", jsName);
        intent.putExtra("is_login", isLogin);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

package com.evdalio.sdk.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evdalio.sdk.utils.ToastUtils;

/**
 * Registered by MainController for Constant.MSG_RECEIVER; shows the "msg" extra that
 * XCommUtil.sendBroadcast puts in.
 */
public class MsgBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = intent.getStringExtra("msg");
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.toastLong(context, msg);
        }
    }
}

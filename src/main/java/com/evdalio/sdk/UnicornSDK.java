/*
 * The game's single entry point to the SDK. Every method passes its arguments unchanged to
 * MainController's singleton and adds no state or checks. Feature calls (login, logout, pay, role
 * data, certification, exit) report back through the callbacks they receive. The lifecycle and
 * result methods relay the host activity's own callbacks.
 */
package com.evdalio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evdalio.sdk.core.MainController;
import com.evdalio.sdk.core.callback.CertificationCallback;
import com.evdalio.sdk.core.callback.ExitListener;
import com.evdalio.sdk.core.callback.InitCallback;
import com.evdalio.sdk.core.callback.LoginCallback;
import com.evdalio.sdk.core.callback.LogoutCallback;
import com.evdalio.sdk.core.callback.PayCallback;
import com.evdalio.sdk.entity.GameData;
import com.evdalio.sdk.master.CertificationInfoCallback;

/**
 * The game's entry to the SDK: each call is handed on to MainController.
 */
public class UnicornSDK {

    /**
     * Created when the class loads. The private constructor keeps it the only instance.
     */
    private static final UnicornSDK INSTANCE = new UnicornSDK();

    private UnicornSDK() {
    }

    public static UnicornSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Relays the host activity's creation together with a requested orientation and the callback
     * that receives the init result.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState, int orientation, InitCallback initCallback) {
        MainController.getInstance().onCreate(activity, savedInstanceState, orientation, initCallback);
    }

    public void login(LoginCallback loginCallback) {
        MainController.getInstance().login(loginCallback);
    }

    public void logout() {
        MainController.getInstance().logout();
    }

    public void setLogoutListener(LogoutCallback logoutListener) {
        MainController.getInstance().setLogoutListener(logoutListener);
    }

    /**
     * The price stays a String here and is passed on unparsed. SysDSBridgeApi sends the page's
     * price text straight through.
     */
    public void pay(String price_yuan, String productdesc, String productname, String extendInfo, PayCallback payCallback) {
        MainController.getInstance().pay(price_yuan, productdesc, productname, extendInfo, payCallback);
    }

    /**
     * The data type is a separate argument. SysDSBridgeApi passes the value from gameData's own
     * getDataType().
     */
    public void setGameData(GameData gameData, int dataType) {
        MainController.getInstance().setGameData(gameData, dataType);
    }

    public void showCertification(CertificationCallback callback) {
        MainController.getInstance().showCertification(callback);
    }

    public void getCertificationInfo(CertificationInfoCallback callback) {
        MainController.getInstance().getCertificationInfo(callback);
    }

    /**
     * The exit outcome comes back through ExitListener as a code and a message.
     */
    public void exit(ExitListener exitListener) {
        MainController.getInstance().exit(exitListener);
    }

    /**
     * These relays carry the host activity's callbacks to MainController one for one. Nothing here
     * filters, reorders or drops them.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        MainController.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        MainController.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onStart(Activity activity) {
        MainController.getInstance().onStart(activity);
    }

    public void onResume(Activity activity) {
        MainController.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        MainController.getInstance().onPause(activity);
    }

    public void onStop(Activity activity) {
        MainController.getInstance().onStop(activity);
    }

    public void onRestart(Activity activity) {
        MainController.getInstance().onRestart(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        MainController.getInstance().onNewIntent(activity, intent);
    }

    public void onDestroy(Activity activity) {
        MainController.getInstance().onDestroy(activity);
    }
}

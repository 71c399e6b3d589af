/*
 * Declares everything a channel must handle: init with ConfigParams, login, logout, pay, game
 * data, certification info, exit, and the activity lifecycle and result callbacks. SdkChannel is
 * the implementation shown. It answers init at once and forwards login, pay, certification info
 * and exit to MasterAPI. It leaves the lifecycle methods empty.
 */
package com.evdalio.sdk.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evdalio.sdk.core.callback.ExitListener;
import com.evdalio.sdk.core.callback.InitCallback;
import com.evdalio.sdk.core.callback.LoginCallback;
import com.evdalio.sdk.core.callback.LogoutCallback;
import com.evdalio.sdk.core.callback.PayCallback;
import com.evdalio.sdk.entity.ConfigParams;
import com.evdalio.sdk.entity.GameData;

/**
 * The channel that MainController drives; MainSDK.init hands it in.
 */
public interface IChannelAPI {
    /**
     * In SdkChannel this stores the Activity that login later uses, so it has to be called first.
     */
    void onCreate(Activity activity, Bundle savedInstanceState, ConfigParams configParams, InitCallback initCallback);

    void login(LoginCallback loginCallback);

    void logout();

    void setLogoutListener(LogoutCallback logoutListener);

    /**
     * The price is a yuan amount as a string; SdkChannel passes it on unchanged as
     * MasterAPI.pay_price, which queryPayStatus later parses as a number.
     */
    void pay(String price_yuan, String productdesc, String productname, String extendInfo, PayCallback payCallback);

    void setGameData(GameData gameData);

    void CertificationInfo(CertificationInfoCallback callback);

    void exit(ExitListener exitListener);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onBackPressed(Activity activity);

    void onDestroy(Activity activity);
}

/*
 * Implements IChannelAPI by forwarding to the MasterAPI singleton and keeping only the Activity
 * given at onCreate. Init answers success at once. Login turns MasterAPI's SPCallback into a
 * LoginResult for the game's LoginCallback. Pay hands the order to MasterAPI.thirdPay and answers
 * the game at once with a status-7 PayOrder. onCreate must run before login, because login passes
 * the stored Activity.
 */
package com.evdalio.sdk.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evdalio.sdk.core.MasterAPI;
import com.evdalio.sdk.core.callback.ExitListener;
import com.evdalio.sdk.core.callback.InitCallback;
import com.evdalio.sdk.core.callback.LoginCallback;
import com.evdalio.sdk.core.callback.LogoutCallback;
import com.evdalio.sdk.core.callback.PayCallback;
import com.evdalio.sdk.core.callback.SPCallback;
import com.evdalio.sdk.entity.ConfigParams;
import com.evdalio.sdk.entity.GameData;
import com.evdalio.sdk.entity.LoginResult;
import com.evdalio.sdk.entity.PayOrder;

/**
 * The app's channel: the SDK's own one. Login, pay, exit and certification info go to MasterAPI;
 * the lifecycle calls need nothing here, MainController hands them to MasterAPI itself.
 */
public class SdkChannel implements IChannelAPI {

    /**
     * Null until onCreate runs; login hands it to MasterAPI.
     */
    private Activity mActivity;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState, ConfigParams configParams, InitCallback initCallback) {
        mActivity = activity;
        // Reports code 1 straight away, with no server call and no check of configParams.
        initCallback.onResult(1, "初始化成功");
    }

    @Override
    public void login(final LoginCallback loginCallback) {
        MasterAPI.getInstance().login(mActivity, new SPCallback<LoginResult>() {
            @Override
            public void onSuccess(int code, LoginResult data) {
                // Status is set to 1 whatever code MasterAPI reported, matching the success status
                // that verificationLogin gives its callers.
                data.setStatus(1);
                loginCallback.onResult(data);
            }

            @Override
            public void onFailure(int code) {
                // The failure code becomes the result status, with a fixed message, so the game
                // learns of a failed login through the same LoginCallback.
                LoginResult result = new LoginResult();
                result.setStatus(code);
                result.setMsg("登陆失败");
                loginCallback.onResult(result);
            }

            // Login start and certification events are ignored by this channel.
            @Override
            public void onStartLogin(int code, String method) {
            }

            @Override
            public void onShowCertificationInf(int code, String param) {
            }

            @Override
            public void onGetCertificationInf(int code, String param) {
            }
        });
    }

    @Override
    public void logout() {
    }

    @Override
    public void setLogoutListener(LogoutCallback logoutListener) {
    }

    @Override
    public void pay(String price_yuan, String productdesc, String productname, String extendInfo, PayCallback payCallback) {
        // The price is stored before the order is created, so queryPayStatus has an amount to
        // report even before any order answer arrives.
        MasterAPI.getInstance().pay_price = price_yuan;
        MasterAPI.getInstance().thirdPay(price_yuan, productname, extendInfo);
        // The game is answered with status 7 before the server has created the order, so this
        // answer does not mean the payment is done.
        PayOrder payOrder = new PayOrder();
        payOrder.setStatus(7);
        payCallback.onResult(payOrder);
    }

    @Override
    public void setGameData(GameData gameData) {
    }

    @Override
    public void CertificationInfo(CertificationInfoCallback callback) {
        // Forwards the game's callback to MasterAPI unchanged.
        MasterAPI.getInstance().getCertificationInfo(callback);
    }

    @Override
    public void exit(ExitListener exitListener) {
        MasterAPI.getInstance().exit(exitListener);
    }

    /**
     * Lifecycle and result callbacks need no work in this channel.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }
}

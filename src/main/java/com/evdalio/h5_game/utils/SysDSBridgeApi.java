/*
 * Lets a page use login, logout, payment, role data and real-name checks. Each method hands its
 * work to UnicornSDK inside runOnUiThread. Outcomes the shell needs go to the SPCallback fixed at
 * construction: login start and result, the certification dialog's result, and the certification
 * info as JSON text. Payment outcomes are only logged.
 */
package com.evdalio.h5_game.utils;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.evdalio.sdk.UnicornSDK;
import com.evdalio.sdk.core.callback.CertificationCallback;
import com.evdalio.sdk.core.callback.LoginCallback;
import com.evdalio.sdk.core.callback.PayCallback;
import com.evdalio.sdk.core.callback.SPCallback;
import com.evdalio.sdk.entity.GameData;
import com.evdalio.sdk.entity.LoginResult;
import com.evdalio.sdk.entity.PayOrder;
import com.evdalio.sdk.master.CertificationInfoCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面通过QWebView调用的SDK接口, 结果经SPCallback交回游戏壳.
 * 页面的调用在JS线程上到达, 一律转到主线程再交给UnicornSDK.
 */
public class SysDSBridgeApi {
    private static final String TAG = "SysDSBridgeApi";
    private Activity mActivity;
    /**
     * Used only by login, showCertification and getCertificationInfo.
     */
    private SPCallback<LoginResult> mCallback;

    public SysDSBridgeApi(Activity activity, SPCallback<LoginResult> callback) {
        mActivity = activity;
        mCallback = callback;
    }

    /**
     * 登录, methodName原样交回onStartLogin
     */
    @JavascriptInterface
    public void login(final String methodName) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reported with code 1 before the SDK login starts, so the shell hears of the
                // attempt before any result.
                mCallback.onStartLogin(1, methodName);
                UnicornSDK.getInstance().login(new LoginCallback() {
                    @Override
                    public void onResult(LoginResult result) {
                        // Status 1 is the only success. Any other status becomes the failure code,
                        // so status 0 gives onFailure(0).
                        if (result.getStatus() == 1) {
                            mCallback.onSuccess(1, result);
                        } else {
                            mCallback.onFailure(result.getStatus());
                        }
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void logout() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnicornSDK.getInstance().logout();
            }
        });
    }

    /**
     * 支付, 参数JSON: {"price":"6","productdesc":"60元宝","productname":"元宝","ext":"..."}
     */
    @JavascriptInterface
    public void pay(String args) {
        try {
            // The JSON is parsed on the calling thread. Malformed text only prints a stack trace,
            // and nothing reaches the SDK. A missing field becomes an empty string through
            // optString.
            final JSONObject json = new JSONObject(args);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnicornSDK.getInstance().pay(json.optString("price"), json.optString("productdesc"),
                            json.optString("productname"), json.optString("ext"), new PayCallback() {
                                @Override
                                public void onResult(PayOrder order) {
                                    // The outcome goes only to the log. Neither the page nor
                                    // mCallback hears of it.
                                    Log.i(TAG, "pay status: " + order.getStatus());
                                }
                            });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 角色数据, 参数JSON的字段同GameData: serverid, serverName, roleId, roleName, level, vip, roleType, dataType
     */
    @JavascriptInterface
    public void setGameData(String args) {
        // Gson maps the JSON fields onto GameData by name. The data type passed to the SDK is read
        // back from the same object.
        final GameData gameData = new Gson().fromJson(args, GameData.class);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnicornSDK.getInstance().setGameData(gameData, gameData.getDataType());
            }
        });
    }

    @JavascriptInterface
    public void showCertification() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnicornSDK.getInstance().showCertification(new CertificationCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        // The dialog's code and message are passed on unchanged.
                        mCallback.onShowCertificationInf(code, msg);
                    }
                });
            }
        });
    }

    /**
     * 认证信息以JSON {"code":11,"age":"20","msg":"..."}交回
     */
    @JavascriptInterface
    public void getCertificationInfo() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnicornSDK.getInstance().getCertificationInfo(new CertificationInfoCallback() {
                    @Override
                    public void onResult(int code, String age, String msg) {
                        // A HashMap keeps no key order, so the JSON fields can come out in any
                        // order and must be read by name.
                        Map<String, Object> info = new HashMap<>();
                        info.put("code", code);
                        info.put("age", age);
                        info.put("msg", msg);
                        // The code is sent twice: as the first argument and inside the JSON.
                        mCallback.onGetCertificationInf(code, new Gson().toJson(info));
                    }
                });
            }
        });
    }
}

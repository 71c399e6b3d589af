package com.evdalio.sdk.logic;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evdalio.sdk.core.MasterAPI;
import com.evdalio.sdk.core.callback.SPCallback;
import com.evdalio.sdk.entity.LoginResult;
import com.evdalio.sdk.entity.LoginUserInfo;
import com.evdalio.sdk.entity.ParamsGenerate;
import com.evdalio.sdk.entity.Response;
import com.evdalio.sdk.http.OKHttpCallback;
import com.evdalio.sdk.master.PhotoRegisterCodeLiener;
import com.evdalio.sdk.utils.CommonUtil;
import com.evdalio.sdk.utils.XPreferenceUtil;
import com.evdalio.sdk.view.Yx_QuickLogin;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Account requests of the login screens and the account centre. Every key of the caller's
 * JSONObject is sent through ParamsGenerate to its Constant path. Requests made with
 * method_name "Native" answer the screens by broadcast: Constant.LOGIN_PAGE_RECEIVER or
 * Constant.REGISTER_PAGE_RECEIVER with the extra "Native" (register, quick_register, phone_login,
 * error_tip) and, for error_tip, the server's "msg".
 */
public class LoginModel {
    private Activity mActivity;

    public LoginModel(Activity activity) {
        mActivity = activity;
    }

    /**
     * Native login of the quick-login view: with no password the token of the last login is sent.
     * A success completes the login and closes the quick-login view.
     */
    public void login(JSONObject object, ParamsGenerate generate) {
        final String password = object.optString("password");
        if (TextUtils.isEmpty(password)) {
            generate.put("token", XPreferenceUtil.getPreference(mActivity, "token", ""));
        }
        post(Constant.LOGIN, object, generate, new OKHttpCallback<LoginUserInfo>() {
            @Override
            public void onSuccess(String json, LoginUserInfo data) {
                if (data.getStatus() == 0) {
                    loginComplete(data, password);
                    Yx_QuickLogin.getInstance(mActivity).dismiss();
                } else {
                    broadcast(Constant.LOGIN_PAGE_RECEIVER, "error_tip", data.getMsg());
                }
            }

            @Override
            public void onFailure(Exception e) {
                broadcast(Constant.LOGIN_PAGE_RECEIVER, "error_tip", e.getMessage());
            }
        });
    }

    /**
     * Registration: of the typed account when the caller gives username and password ("register"
     * then), else of a guest the server names, with a password made here ("quick_register"). The
     * account is saved and the login page told, so it logs in with it.
     */
    public void quickRegister(JSONObject object, ParamsGenerate generate) {
        final String password = object.has("password") ? object.optString("password") : UUID.randomUUID().toString().substring(0, 8);
        final String tag = object.has("username") ? "register" : "quick_register";
        generate.put("password", password);
        post(Constant.REGISTER, object, generate, new OKHttpCallback<LoginUserInfo>() {
            @Override
            public void onSuccess(String json, LoginUserInfo data) {
                if (data.getStatus() == 0) {
                    CommonUtil.saveLoginAccount(mActivity, data.getUser().getUsername(), password, Constant.REGISTER_FILE);
                    broadcast(Constant.LOGIN_PAGE_RECEIVER, tag, data.getMsg());
                } else {
                    broadcast(Constant.LOGIN_PAGE_RECEIVER, "error_tip", data.getMsg());
                }
            }

            @Override
            public void onFailure(Exception e) {
                broadcast(Constant.LOGIN_PAGE_RECEIVER, "error_tip", e.getMessage());
            }
        });
    }

    /**
     * Step 2 of the phone login: phone as username and the code as captcha. With no password to
     * keep, the name is remembered as LAST_LOGIN_USERNAME so the quick-login view logs in again by
     * token.
     */
    public void phoneLogin(JSONObject object, ParamsGenerate generate) {
        generate.put("step", "2");
        post(Constant.PHONE_LOGIN, object, generate, new OKHttpCallback<LoginUserInfo>() {
            @Override
            public void onSuccess(String json, LoginUserInfo data) {
                if (data.getStatus() == 0) {
                    loginComplete(data, "");
                    XPreferenceUtil.savePreference(mActivity, "LAST_LOGIN_USERNAME", data.getUser().getUsername());
                    XPreferenceUtil.savePreference(mActivity, "LAST_LOGIN_TIMESTAMP", System.currentTimeMillis());
                    broadcast(Constant.REGISTER_PAGE_RECEIVER, "phone_login", data.getMsg());
                } else {
                    broadcast(Constant.REGISTER_PAGE_RECEIVER, "error_tip", data.getMsg());
                }
            }

            @Override
            public void onFailure(Exception e) {
                broadcast(Constant.REGISTER_PAGE_RECEIVER, "error_tip", e.getMessage());
            }
        });
    }

    /**
     * Step 1 of the phone login: the server sends a code to "phone".
     */
    public void getCode(JSONObject object, ParamsGenerate generate, final PhotoRegisterCodeLiener listener) {
        generate.put("step", "1");
        post(Constant.PHONE_LOGIN, object, generate, new OKHttpCallback<Response>() {
            @Override
            public void onSuccess(String json, Response data) {
                if (data.getStatus() == 0) {
                    listener.succeed();
                } else {
                    broadcast(Constant.REGISTER_PAGE_RECEIVER, "error_tip", data.getMsg());
                }
            }

            @Override
            public void onFailure(Exception e) {
                broadcast(Constant.REGISTER_PAGE_RECEIVER, "error_tip", e.getMessage());
            }
        });
    }

    /**
     * Steps 0 (picture answer) and 1 (send code) of the password reset.
     */
    public void getPasswordCode(JSONObject object, DefNativeCallback<Response> callback) {
        post(Constant.GET_PASSWORD, object, new ParamsGenerate(mActivity), callback);
    }

    /**
     * Step 2 of the password reset: code and new password.
     */
    public void getPassword(JSONObject object, ParamsGenerate generate, DefNativeCallback<Response> callback) {
        post(Constant.GET_PASSWORD, object, generate, callback);
    }

    public void bindingPhone(JSONObject object, DefNativeCallback<Response> callback) {
        post(Constant.BINDING_PHONE, object, new ParamsGenerate(mActivity), callback);
    }

    public void modifyPassword(JSONObject object, DefNativeCallback<Response> callback) {
        post(Constant.CHANGE_PASSWORD, object, new ParamsGenerate(mActivity), callback);
    }

    public void bindIdCard(JSONObject object, DefNativeCallback<Response> callback) {
        post(Constant.REAL_NAME_AUTHENTICATION, object, new ParamsGenerate(mActivity), callback);
    }

    /**
     * Keeps the user's state and session as the login views do and tells the login callback; the
     * account is saved only with a password, so a login by token, code or the H5 login page keeps
     * the saved one.
     */
    public void loginComplete(LoginUserInfo data, String password) {
        LoginUserInfo.UserBean user = data.getUser();
        String id_card = user.getId_card();
        XPreferenceUtil.savePreference(mActivity, "phone", user.getPhone());
        XPreferenceUtil.savePreference(mActivity, "id_card", id_card);
        XPreferenceUtil.savePreference(mActivity, "IsShowIdcard", user.getIsShowIdcard());
        XPreferenceUtil.savePreference(mActivity, "Force_adult_verify", user.getForce_adult_verify());
        String ws_host = user.getWs_host();
        if (!TextUtils.isEmpty(ws_host) && !Constant.WEBSOCKET_URL.startsWith("ws://") && !Constant.WEBSOCKET_URL.startsWith("wss://")) {
            Constant.WEBSOCKET_URL = ((ws_host.startsWith("ws://") || ws_host.startsWith("wss://")) ? "" : "ws://") + ws_host + Constant.WEBSOCKET_URL;
        }
        LoginResult result = new LoginResult();
        result.setStatus(data.getStatus());
        result.setUsername(user.getUsername());
        result.setSession_id(data.getSession_id());
        result.setToken(user.getToken());
        result.setMsg(data.getMsg());
        result.setTimestamp(data.getTimestamp());
        result.setIs_real_auth(!TextUtils.isEmpty(id_card));
        MasterAPI.getInstance().is_real_auth = !TextUtils.isEmpty(id_card);
        MasterAPI.getInstance().setUsername(user.getUsername());
        XPreferenceUtil.savePreference(mActivity, "sessionId", data.getSession_id());
        XPreferenceUtil.savePreference(mActivity, "token", user.getToken());
        XPreferenceUtil.savePreference(mActivity, "timestamp", "" + data.getTimestamp());
        XPreferenceUtil.savePreference(mActivity, "loginInfo", new Gson().toJson(result));
        SPCallback<LoginResult> callback = MasterAPI.getInstance().getLoginCallback();
        if (callback != null) {
            callback.onSuccess(1, result);
        }
        if (!TextUtils.isEmpty(password)) {
            CommonUtil.saveLoginAccount(mActivity, user.getUsername(), password, Constant.LOGIN_FILE);
        }
    }

    private void broadcast(String action, String nativeTag, String msg) {
        Intent intent = new Intent(action);
        intent.putExtra("Native", nativeTag);
        intent.putExtra("msg", msg);
        mActivity.sendBroadcast(intent);
    }

    private void post(String path, JSONObject object, ParamsGenerate generate, final DefNativeCallback<Response> callback) {
        post(path, object, generate, new OKHttpCallback<Response>() {
            @Override
            public void onSuccess(String json, Response data) {
                callback.onResult(json, data);
            }

            @Override
            public void onFailure(Exception e) {
                JsonObject failure = new JsonObject();
                failure.addProperty("status", -1);
                failure.addProperty("msg", e.getMessage());
                callback.onResult(e.getMessage(), new Gson().fromJson(failure, Response.class));
            }
        });
    }

    private <T> void post(String path, JSONObject object, ParamsGenerate generate, OKHttpCallback<T> callback) {
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            generate.put(key, object.opt(key));
        }
        MainModel.post(mActivity, path, generate, callback);
    }
}

/*
 * Dialog for logging in or registering with an account and password, kept as one instance per
 * Activity. Submitting in login mode posts the credentials at once. In register mode it calls
 * LoginModel.quickRegister and waits for a result broadcast on "com.sp.loginpage"; the receiver,
 * registered between onStart and onStop, turns that broadcast into the same login call. A
 * successful login saves profile flags to preferences and may stop for phone binding or show the
 * id card dialog. It then reports the result to the login callback and saves the account. Back
 * reports failure 202 to that callback.
 */
package com.evdalio.sdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evdalio.sdk.HBView.view.Main_BindMobileDialog;
import com.evdalio.sdk.HBView.view.Main_idcard_Dialog;
import com.evdalio.sdk.core.MasterAPI;
import com.evdalio.sdk.core.callback.SPCallback;
import com.evdalio.sdk.entity.Account;
import com.evdalio.sdk.entity.LoginResult;
import com.evdalio.sdk.entity.LoginUserInfo;
import com.evdalio.sdk.entity.ParamsGenerate;
import com.evdalio.sdk.http.OKHttpCallback;
import com.evdalio.sdk.http.OkHttp;
import com.evdalio.sdk.http.OkHttpParams;
import com.evdalio.sdk.logic.Constant;
import com.evdalio.sdk.logic.LoginModel;
import com.evdalio.sdk.master.RegisterandPhotoLiener;
import com.evdalio.sdk.utils.ButtonUtil;
import com.evdalio.sdk.utils.CommonUtil;
import com.evdalio.sdk.utils.ToastUtils;
import com.evdalio.sdk.utils.XPreferenceUtil;
import com.evdalio.sdk.utils.XResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account login and registration. One form (account, password) whose button logs in or registers
 * depending on the mode; the switch link toggles the mode. A registration goes through
 * LoginModel.quickRegister and its "register" broadcast, then logs in with the typed account.
 */
public class Yx_Register extends BaseDialog {
    /**
     * The one shared instance; getInstance replaces it when asked for a different Activity.
     */
    private static Yx_Register yx_Register;
    private Activity mContext;
    private LoginModel mLoginModel;
    /**
     * Taken from MasterAPI once at construction; a callback set there later does not reach this
     * instance.
     */
    private SPCallback<LoginResult> mCallback;
    private EditText yx_et_account, yx_et_password;
    private TextView yx_register_title, yx_tv_switch, yx_tv_phone_login, yx_tv_can_not_login;
    private Button yx_btn_submit;
    /**
     * True shows the login form, false the registration form.
     */
    private boolean mIsLogin;
    /**
     * Set while a registration is on its way, so its "register" broadcast logs in; any other
     * "register" broadcast (a password reset) only clears the typed password.
     */
    private boolean mRegistering;
    /**
     * Trimmed values from the last valid submit, reused by login after a registration broadcast
     * and by loginComplete when saving the account.
     */
    private String userName;
    private String password;
    private LoginPageReceiver loginPageReceiver;

    /**
     * One dialog per Activity; each call sets the form shown (true: login, false: register).
     */
    public static Yx_Register getInstance(Activity context, boolean isLogin) {
        // The comparison is by identity: a new Activity builds a fresh dialog, while the same one
        // keeps its typed text and state.
        if (yx_Register == null || yx_Register.mContext != context) {
            synchronized (Yx_Register.class) {
                if (yx_Register == null || yx_Register.mContext != context) {
                    yx_Register = new Yx_Register(context);
                }
            }
        }
        yx_Register.mIsLogin = isLogin;
        // yx_btn_submit stays null until findViewById has run; a dialog not yet built gets its
        // mode from processLogic instead.
        if (yx_Register.yx_btn_submit != null) {
            yx_Register.setMode();
        }
        return yx_Register;
    }

    public Yx_Register(Activity context) {
        super(context, 1.0f);
        mContext = context;
        mLoginModel = new LoginModel(context);
        mCallback = MasterAPI.getInstance().getLoginCallback();
    }

    @Override
    protected void loadLayout() {
        setContentView("yx_register");
    }

    @Override
    protected void findViewById() {
        yx_register_title = (TextView) findViewById("yx_register_title");
        yx_et_account = (EditText) findViewById("yx_et_account");
        yx_et_password = (EditText) findViewById("yx_et_password");
        yx_btn_submit = (Button) findViewById("yx_btn_submit");
        yx_tv_switch = (TextView) findViewById("yx_tv_switch");
        yx_tv_phone_login = (TextView) findViewById("yx_tv_phone_login");
        yx_tv_can_not_login = (TextView) findViewById("yx_tv_can_not_login");
    }

    @Override
    protected void setListener() {
        yx_btn_submit.setOnClickListener(this);
        yx_tv_switch.setOnClickListener(this);
        yx_tv_phone_login.setOnClickListener(this);
        yx_tv_can_not_login.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        setMode();
        // Prefills the account field with the last account logged in, if any; the password stays
        // empty.
        Account account = CommonUtil.getLastLoginAccount();
        if (account != null) {
            yx_et_account.setText(account.getUserName());
        }
    }

    private void setMode() {
        yx_register_title.setText(mIsLogin ? "账号登录" : "注册账号");
        yx_btn_submit.setText(mIsLogin ? "登录" : "注册");
        yx_tv_switch.setText(mIsLogin ? "注册账号" : "已有账号,去登录");
    }

    @Override
    public void onClick(View v) {
        // Taps repeated quickly on the same view id are dropped.
        if (ButtonUtil.isFastDoubleClick(v.getId())) {
            return;
        }
        if (v == yx_btn_submit) {
            userName = yx_et_account.getText().toString().trim();
            password = yx_et_password.getText().toString().trim();
            // Empty fields after trimming stop here with a toast, before any network call.
            if (TextUtils.isEmpty(userName)) {
                ToastUtils.toastShort(mContext, XResourceUtil.getStringId(mContext, "yx_txt_edt_account"));
                return;
            }
            if (TextUtils.isEmpty(password)) {
                ToastUtils.toastShort(mContext, XResourceUtil.getStringId(mContext, "yx_txt_edt_password"));
                return;
            }
            if (mIsLogin) {
                login();
                return;
            }
            JSONObject object = new JSONObject();
            try {
                object.put("method_name", "Native");
                object.put("username", userName);
                object.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Set before the request so the broadcast it triggers is recognized as this
            // registration.
            mRegistering = true;
            mLoginModel.quickRegister(object, new ParamsGenerate(mContext));
        } else if (v == yx_tv_switch) {
            // Toggling the mode keeps whatever is typed in both fields.
            mIsLogin = !mIsLogin;
            setMode();
        } else if (v == yx_tv_phone_login) {
            dismiss();
            // This dialog is dismissed, and the phone dialog's succeed callback shows it again.
            Yx_photoRegister.getInstance(mContext, new RegisterandPhotoLiener() {
                @Override
                public void succeed() {
                    show();
                }
            }).show();
        } else if (v == yx_tv_can_not_login) {
            new CanNotLoginPopupWindow(mContext, 0).showUpOnCenter(v);
        }
    }

    private void login() {
        ParamsGenerate generate = new ParamsGenerate(mContext);
        generate.put("username", userName);
        generate.put("password", password);
        OkHttpParams params = new OkHttpParams();
        params.put("data", generate.getHttpParams(Constant.LOGIN, 1));
        String tip = mContext.getString(XResourceUtil.getStringId(mContext, "yx_login_loding"));
        OkHttp.getInstance(mContext).post(generate.getPrefixURL(Constant.BASE_URL), params, true, new OKHttpCallback<LoginUserInfo>(tip) {
            @Override
            public void onSuccess(String json, LoginUserInfo info) {
                // A nonzero status shows the server's message and leaves the dialog open.
                if (info.getStatus() != 0) {
                    CommonUtil.showMessage(mContext, info.getMsg());
                    return;
                }
                String phone = info.getUser().getPhone();
                String id_card = info.getUser().getId_card();
                String isShowIdcard = info.getUser().getIsShowIdcard();
                String isShowPhone = info.getUser().getIsShowPhone();
                // These are saved before any check below, so they are stored even when the login
                // stops for phone binding.
                XPreferenceUtil.savePreference(mContext, "phone", phone);
                XPreferenceUtil.savePreference(mContext, "id_card", id_card);
                XPreferenceUtil.savePreference(mContext, "IsShowIdcard", isShowIdcard);
                XPreferenceUtil.savePreference(mContext, "Force_adult_verify", info.getUser().getForce_adult_verify());
                String ws_host = info.getUser().getWs_host();
                if (!TextUtils.isEmpty(ws_host) && !Constant.WEBSOCKET_URL.startsWith("ws://") && !Constant.WEBSOCKET_URL.startsWith("wss://")) {
                    Constant.WEBSOCKET_URL = ((ws_host.startsWith("ws://") || ws_host.startsWith("wss://")) ? "" : "ws://") + ws_host + Constant.WEBSOCKET_URL;
                }
                LoginResult sr = new LoginResult();
                sr.setStatus(info.getStatus());
                sr.setUsername(info.getUser().getUsername());
                sr.setSession_id(info.getSession_id());
                sr.setToken(info.getUser().getToken());
                sr.setMsg(info.getMsg());
                sr.setTimestamp(info.getTimestamp());
                // Real-name status is just whether the returned id card is non-empty.
                sr.setIs_real_auth(!TextUtils.isEmpty(id_card));
                MasterAPI.getInstance().is_real_auth = !TextUtils.isEmpty(id_card);
                // Same order as the other login screens: a required phone binding stops the login.
                if ("1".equals(isShowPhone) && TextUtils.isEmpty(phone)) {
                    ToastUtils.toastShort(mContext, "为了您的账号安全,需要绑定手机才能进入游戏!");
                    Main_BindMobileDialog.getInstance(mContext).show();
                    return;
                }
                // Unlike the phone check, a missing id card only shows the dialog, and the login
                // still completes.
                if ("1".equals(isShowIdcard) && TextUtils.isEmpty(id_card)) {
                    Main_idcard_Dialog.getInstance(mContext).show();
                }
                loginComplete(sr);
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                // Network or parse failures show the exception message and leave the dialog open.
                CommonUtil.showMessage(mContext, e.getMessage());
            }
        });
    }

    private void loginComplete(LoginResult sr) {
        // The username is set even when no callback exists; the session, token, timestamp and the
        // JSON of the result are saved only when there is a callback.
        MasterAPI.getInstance().setUsername(sr.getUsername());
        if (mCallback != null) {
            XPreferenceUtil.savePreference(mContext, "sessionId", sr.getSession_id());
            XPreferenceUtil.savePreference(mContext, "token", sr.getToken());
            XPreferenceUtil.savePreference(mContext, "timestamp", "" + sr.getTimestamp());
            XPreferenceUtil.savePreference(mContext, "loginInfo", new Gson().toJson(sr));
            mCallback.onSuccess(1, sr);
        }
        // Stores the account with the password typed in this dialog, then closes it.
        CommonUtil.saveLoginAccount(mContext, sr.getUsername(), password, "cslogin");
        dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null check avoids a second registration if onStart runs twice without onStop.
        if (loginPageReceiver == null) {
            loginPageReceiver = new LoginPageReceiver();
            mContext.registerReceiver(loginPageReceiver, new IntentFilter("com.sp.loginpage"));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (loginPageReceiver != null) {
            mContext.unregisterReceiver(loginPageReceiver);
            // Clearing the field lets the next onStart register a fresh receiver.
            loginPageReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Closing the dialog with back cancels the login, as on the other login screens.
        if (mCallback != null) {
            mCallback.onFailure(202);
        }
        super.onBackPressed();
    }

    public class LoginPageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "Native" extra names the event; "register" and "quick_register" are handled
            // alike.
            String tag = intent.getStringExtra("Native");
            if ("register".equals(tag) || "quick_register".equals(tag)) {
                // Clearing the flag here means only the first matching broadcast after a submit
                // logs in.
                if (mRegistering) {
                    mRegistering = false;
                    login();
                } else {
                    yx_et_password.setText("");
                }
            } else if ("error_tip".equals(tag)) {
                // An error ends the pending registration so a later broadcast does not log in with
                // stale input.
                mRegistering = false;
                CommonUtil.showMessage(mContext, intent.getStringExtra("msg"));
            }
        }
    }
}

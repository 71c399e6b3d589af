/*
 * Shows a quick-login dialog that picks the most recent account when it opens and displays its
 * name, masking long names. The account comes from the saved account list, or from a username
 * recorded by another login channel when that one is newer. After a three-second countdown it logs
 * in automatically unless the user switches to account login first. The username/password
 * request's callback stores profile flags and session data, then either finishes through
 * loginComplete or posts a code to mHandler, which shows toasts, the account login dialog, or the
 * bind-phone and ID dialogs. A broadcast receiver, registered between onStart and onStop, lets
 * other screens start a login with the freshly saved account or report an error. mHandler exists
 * only after processLogic has run, and both login and the receiver send to it.
 */
package com.evdalio.sdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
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
import com.evdalio.sdk.utils.CommonUtil;
import com.evdalio.sdk.utils.ToastUtils;
import com.evdalio.sdk.utils.XPreferenceUtil;
import com.evdalio.sdk.utils.XResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Yx_QuickLogin extends BaseDialog {
    private LoginModel mLoginModel;
    private TextView yx_auto_login_username;
    private LinearLayout Loading_LinearLayout;
    private LinearLayout yx_switch_login;
    private String userName;
    private String password;
    private SPCallback<LoginResult> mCallback;
    private Activity mContext;
    private CountDownTimer mCountDownTimer;
    private boolean mIsAutoLogin = false;
    private boolean isCanChangeLogin = false;
    private String autoLoginSource;
    /**
     * Shared instance handed out by getInstance; it is replaced whenever a different Activity asks
     * for the dialog.
     */
    private static Yx_QuickLogin yx_QuickLogin;
    private LoginPageReceiver loginPageReceiver;
    /**
     * Message codes for mHandler; quick_login_error and password_error must equal the server
     * status values, because login copies that status straight into msg.what.
     */
    private final int error = 404;
    private final int quick_login_error = -1;
    private final int password_error = -5;
    private final int ID_VERIFY = 101;
    private final int BIND_PHONE = 102;
    private boolean mReceiverRegistered=false;
    private Handler mHandler;

    public Yx_QuickLogin(Activity context) {
        super(context, 1.0F);
        mLoginModel = new LoginModel(context);
        mCallback = MasterAPI.getInstance().getLoginCallback();
        mContext = context;
    }


    /**
     * One dialog per Activity; another Activity gets a new one.
     */
    public static Yx_QuickLogin getInstance(Activity context) {
        // Compares Activity identity with !=, so a new instance of the same Activity class also
        // gets a new dialog; the second check inside the lock keeps two threads from each creating
        // one.
        if (yx_QuickLogin == null || yx_QuickLogin.mContext != context) {
            synchronized (Yx_QuickLogin.class) {
                if (yx_QuickLogin == null || yx_QuickLogin.mContext != context) {
                    yx_QuickLogin = new Yx_QuickLogin(context);
                }
            }
        }
        return yx_QuickLogin;
    }
    /**
     * Cancelling the countdown keeps onFinish from starting an automatic login after the user has
     * moved to the register/account screen.
     */
    public void showAccountLogin(){
        dismiss();
        Yx_Register.getInstance(mContext,true).show();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
    @Override
    protected void loadLayout() {
        setContentView(XResourceUtil.getLayoutId(mContext, "yx_quick_login"));

    }

    @Override
    protected void findViewById() {
        yx_auto_login_username = findViewById(XResourceUtil.getId(mContext, "yx_auto_login_username"));
        yx_switch_login = findViewById(XResourceUtil.getId(mContext, "yx_switch_login"));
        Loading_LinearLayout = findViewById(XResourceUtil.getId(mContext, "Loading_LinearLayout"));
    }

    @Override
    protected void setListener() {
        yx_switch_login.setOnClickListener(this);
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Reloads userName and password each time the dialog is shown, so login(false) in
                // onFinish uses the currently saved account.
                loadLastAccount();
                Account lastAccount = CommonUtil.getLastLoginAccount();
                String last_login_username = lastAccount == null ? "" : lastAccount.getUserName();
                // autoLoginSource holds the last username here, or the "OtherLogin" marker set
                // below; onFinish uses that marker to choose between the LoginModel route and the
                // username/password request.
                autoLoginSource = last_login_username;
                Account savedAccount = CommonUtil.getLoginAccount(last_login_username);
                // Stays 0 when no saved account exists, so any positive other-channel timestamp
                // wins; for example saved 1000 against other 1500 picks the other channel, while
                // equal values keep the saved account.
                long savedTimestamp = 0;
                if (savedAccount != null) {
                    savedTimestamp = savedAccount.getTimesTamp().longValue();
                }
                String otherLoginUsername = XPreferenceUtil.getPreference(mContext, "LAST_LOGIN_USERNAME", "");
                long last_login_timestamp = XPreferenceUtil.getPreference(mContext, "LAST_LOGIN_TIMESTAMP", 0L);
                // A newer login through another channel takes precedence over the saved account
                if (!TextUtils.isEmpty(otherLoginUsername) && last_login_timestamp > savedTimestamp) {
                    last_login_username = otherLoginUsername;
                    mIsAutoLogin = true;
                    autoLoginSource = "OtherLogin";
                }
                // mIsAutoLogin comes from the account_auto_login preference read in processLogic,
                // and the other-channel branch above forces it true; if any check fails, the
                // dialog closes and the login selector opens instead.
                if (mIsAutoLogin && !TextUtils.isEmpty(last_login_username) && !TextUtils.isEmpty(autoLoginSource) && !"*******".equals(autoLoginSource)) {
                    // Only the shown text is masked; a 16-character name abcdefghijklmnop becomes
                    // abcdefg****mnop (first 7, four stars, last 4), while the login still uses
                    // the unmasked values.
                    if (last_login_username.length() >= 16) {
                        last_login_username = last_login_username.substring(0, 7) + "****" + last_login_username.substring(last_login_username.length() - 4);
                    }
                    yx_auto_login_username.setText(last_login_username);
                    // The countdown delays the automatic login by three seconds so the user can
                    // press the switch-login button first; showAccountLogin and onBackPressed cancel
                    // it so onFinish never fires after the dialog has gone.
                    mCountDownTimer = new CountDownTimer(1000 * 3, 1000) {//3秒
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            // The other-channel route sends only a method name and the username
                            // through LoginModel, with no password; a JSONException is just
                            // printed and the request is still sent with whatever keys were put.
                            if (autoLoginSource.equals("OtherLogin")){
                                JSONObject jsonObject=new JSONObject();
                                try {
                                    jsonObject.put("method_name","Native");
                                    jsonObject.put("username",otherLoginUsername);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                mLoginModel.login(jsonObject, new ParamsGenerate(mContext));
                            }else {
                                // Passing false gives the HTTP callback an empty progress text, so
                                // no loading message is shown for the automatic login.
                                login(false);
                            }
                        }
                    };
                    mCountDownTimer.start();
                    Loading_LinearLayout.setVisibility(View.VISIBLE);
                } else {
                    Loading_LinearLayout.setVisibility(View.GONE);
                    // Cancels a timer left over from an earlier show, since this branch closes the
                    // dialog without counting down.
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                    }
                    dismiss();
                    Yx_SeleltorLoginView.getInstance(mContext).show();

                }
            }
        });
    }

    @Override
    protected void processLogic() {
        loadLastAccount();
        // Read after loadLastAccount; the onShow handler can still force automatic login on when
        // another channel has the newer login.
        mIsAutoLogin = XPreferenceUtil.getPreference(mContext, "account_auto_login", true);
        // A Handler built without a Looper binds to the thread running processLogic; the HTTP
        // callback and the receiver post here so the dialogs and toasts are shown on that thread.
        mHandler=new Handler() {
            LoginResult obj;
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    // Only shows a toast and leaves the dialog open, unlike password_error, which
                    // also switches to account login.
                    case quick_login_error:
                        ToastUtils.toastShort(mContext,"账号信息已过期,请重新输入密码进行登陆");
                        break;
                    case error:
                        CommonUtil.showMessage(mContext,(String) msg.obj);
                        showAccountLogin();
                        break;
                    case password_error:
                        CommonUtil.showMessage(mContext,(String) msg.obj);
                        showAccountLogin();
                        break;
                    case ID_VERIFY:
                        obj = (LoginResult) msg.obj;
                        // The LoginResult is kept in the handler's field; the ID dialog is opened
                        // without it.
                        Main_idcard_Dialog.getInstance(mContext).show();

                        break;
                    case BIND_PHONE:
                     ToastUtils.toastShort(mContext,"为了您的账号安全,需要绑定手机才能进入游戏!");
                        obj = (LoginResult) msg.obj;
                        // Reached when a phone is required but missing; login returned before
                        // loginComplete, so the login callback has not been notified yet.
                        Main_BindMobileDialog.getInstance(mContext).show();
                        break;
                    case 1:
                        Bundle b = (Bundle) msg.obj;
                        String userName = b.getString("userName");
                        String password = b.getString("password");

                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Layout ids are looked up by name at runtime through XResourceUtil, so the click is
        // matched the same way rather than by a generated constant.
        if (v.getId() == XResourceUtil.getId(mContext, "yx_switch_login")) {
            showAccountLogin();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver's lifetime follows the dialog's onStart and onStop, so broadcasts are
        // handled only while it is started.
        registerLoginPageReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterLoginPageReceiver();
    }

    /**
     * Chooses the last effective account when isCanChangeLogin is true, otherwise the last login
     * account; when none is found, userName and password keep their earlier values.
     */
    private void loadLastAccount() {
        Account account;
        if (isCanChangeLogin) {
            account = CommonUtil.getLastEffectiveAccount();
        } else {
            account = CommonUtil.getLastLoginAccount();
        }
        if (account != null) {
            userName = account.getUserName();
            password = account.getPassword();
        }
    }

    /**
     * Same account choice as loadLastAccount, but it logs in at once with no countdown; the
     * receiver calls it after a registration so the new account enters directly.
     */
    private void initAccount() {
        Account account;
        if (isCanChangeLogin) {
            account = CommonUtil.getLastEffectiveAccount();
        } else {
            account = CommonUtil.getLastLoginAccount();
        }
        if (account != null) {
            userName = account.getUserName();
            password = account.getPassword();
            login(false);
        }
    }

    /**
     * Session data is written only when a login callback exists, but the account is saved and the
     * dialog dismissed in every case; the timestamp is stored as a string.
     */
    private void loginComplete(LoginResult result) {
        if (mCallback != null) {
            final String sessionId = result.getSession_id();
            String token = result.getToken();
            long timestamp = result.getTimestamp();
            MasterAPI.getInstance().setUsername(result.getUsername());
            XPreferenceUtil.savePreference(mContext, "sessionId", sessionId);
            XPreferenceUtil.savePreference(mContext, "token", token);
            XPreferenceUtil.savePreference(mContext, "timestamp", "" + timestamp);
            XPreferenceUtil.savePreference(mContext, "loginInfo", new Gson().toJson(result));
            mCallback.onSuccess(1, result);
        }

        // The password saved here is the one loadLastAccount or initAccount loaded, stored under
        // the username returned by the server.
        CommonUtil.saveLoginAccount(mContext, result.getUsername(), password, "cslogin");
        this.dismiss();
    }

    private void login(final boolean showProgressBar) {

        // An empty username only shows a toast and leaves the dialog open, while an empty
        // password, such as one blanked after a failed status, sends the user to account login.
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.toastShort(mContext, XResourceUtil.getStringId(mContext, "yx_txt_edt_account"));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.toastShort(mContext, XResourceUtil.getStringId(mContext, "yx_txt_edt_password"));
            showAccountLogin();
            return;
        }
        ParamsGenerate mParamsGenerate = new ParamsGenerate(mContext);
        mParamsGenerate.put("username", userName);
        mParamsGenerate.put("password", password);
        // The username and password go into ParamsGenerate, and the string it builds is posted
        // under the single key data.
        String p = mParamsGenerate.getHttpParams(Constant.LOGIN, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", p);
        String url = mParamsGenerate.getPrefixURL(Constant.BASE_URL);
        String loding = mContext.getString(XResourceUtil.getStringId(mContext, "yx_login_loding"));

        OkHttp.getInstance(mContext).post(url, params, true, new OKHttpCallback<LoginUserInfo>(showProgressBar ? loding : "") {

            @Override
            public void onSuccess(String json, LoginUserInfo data) {
                Message msg = new Message();
                // Status 0 is success; any other value falls through to the failure branches
                // below.
                if (data.getStatus() == 0) {
                    String phone = data.getUser().getPhone();
                    String id_no = data.getUser().getId_card();
                    String IsShowIdcard = data.getUser().getIsShowIdcard();
                    String isShowPhone=data.getUser().getIsShowPhone();
                    XPreferenceUtil.savePreference(mContext, "IsShowIdcard", IsShowIdcard);
                    String force_adult_verify=data.getUser().getForce_adult_verify();
                    XPreferenceUtil.savePreference(mContext,"Force_adult_verify",force_adult_verify);
                    XPreferenceUtil.savePreference(mContext, "phone", phone);
                    XPreferenceUtil.savePreference(mContext, "id_card", id_no);
                    String ws_host = data.getUser().getWs_host();
                    if (!TextUtils.isEmpty(ws_host) && !Constant.WEBSOCKET_URL.startsWith("ws://") && !Constant.WEBSOCKET_URL.startsWith("wss://")) {
                        if (ws_host.startsWith("ws://") || ws_host.startsWith("wss://")) {
                            Constant.WEBSOCKET_URL = ws_host + Constant.WEBSOCKET_URL;
                        } else {
                            Constant.WEBSOCKET_URL = "ws://" + ws_host + Constant.WEBSOCKET_URL;
                        }
                    }
                    // Records the username that was sent, while loginComplete later records the
                    // username the server returned.
                    MasterAPI.getInstance().setUsername(userName);
                    LoginResult loginResult = new LoginResult();
                    loginResult.setStatus(data.getStatus());
                    loginResult.setUsername(data.getUser().getUsername());
                    loginResult.setSession_id(data.getSession_id());
                    loginResult.setToken(data.getUser().getToken());
                    loginResult.setMsg(data.getMsg());
                    loginResult.setTimestamp(data.getTimestamp());
                    loginResult.setIs_real_auth(!TextUtils.isEmpty(id_no));
                    MasterAPI.getInstance().is_real_auth = !TextUtils.isEmpty(id_no);
                   // With isShowPhone "1" and no phone, the flow stops here: the bind-phone dialog
                   // opens and loginComplete is not called.
                   if (isShowPhone != null && isShowPhone.equals("1") && TextUtils.isEmpty(phone)){
                       msg.what=BIND_PHONE;
                       msg.obj=loginResult;
                       mHandler.sendMessage(msg);
                       return;
                   }
                    // This branch does not return, so loginComplete still runs after the ID
                    // message is posted, dismissing this dialog and notifying the callback while
                    // the ID dialog is shown.
                    if (IsShowIdcard != null && IsShowIdcard.equals("1") && TextUtils.isEmpty(id_no)) {//弹出身份证输入框
                        msg.what=ID_VERIFY;
                        msg.obj=loginResult;
                        mHandler.sendMessage(msg);
                   }
                        loginComplete(loginResult);
                }else if (data.getStatus() == quick_login_error || data.getStatus() == password_error) {
                    // Blanking the stored password makes the next quick login take the
                    // empty-password branch and go to account login; an unknown username is saved
                    // with an empty password and empty type.
                    Account account = CommonUtil.getLoginAccount(userName);
                    if (account != null) {
                        account.setPassword("");
                        CommonUtil.saveLoginAccount(account);
                    } else {
                        account = new Account();
                        account.setUserName(userName);
                        account.setPassword("");
                        account.setStatus(1);
                        CommonUtil.saveLoginAccount(getContext(), userName, "", "");
                    }
                    // The status is reused as the message code, so it lands in the
                    // quick_login_error or password_error case.
                    msg.what =data.getStatus();
                    msg.obj = data.getMsg();
                    mHandler.sendMessage(msg);
                }
                else {
                    msg.what = error;
                    msg.obj = data.getMsg();
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = error;
                msg.obj = e.getMessage();
                mHandler.sendMessage(msg);
            }
        });
    }
    private void registerLoginPageReceiver() {
        if (loginPageReceiver == null) {
            // Marks that a registration happened, so unregisterLoginPageReceiver only unregisters
            // a receiver that was really registered.
            mReceiverRegistered = true;
            loginPageReceiver = new LoginPageReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.sp.loginpage");
            // From API 33 the receiver is registered as not exported, so broadcasts from other
            // apps do not reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(loginPageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(loginPageReceiver, filter);
            }
        }

    }

    private void unregisterLoginPageReceiver() {
        // The null check, together with clearing the field after unregistering, makes a second
        // call, such as onStop after onBackPressed, do nothing.
        if (loginPageReceiver != null) {
            if (mReceiverRegistered) {
                mContext.unregisterReceiver(loginPageReceiver);
                loginPageReceiver = null;
            }

        }
    }

    public class LoginPageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.sp.loginpage")) {
                // The Native extra selects the action: register and quick_register log in with the
                // new account, and error_tip shows its msg extra through the error case.
                String s = intent.getStringExtra("Native");
                if ("register".equals(s)) {
                    initAccount();
                } else if ("quick_register".equals(s)) {
                    ToastUtils.toastLong(mContext, "注册成功,请点击'" + mContext.getString(XResourceUtil.getStringId(mContext,
                            "sign")) + "' 按钮进入游戏");
                    initAccount();
                }else if ("error_tip".equals(s)){
                    Message msg=new Message();
                    msg.what=error;
                    msg.obj=intent.getStringExtra("msg");
                    mHandler.sendMessage(msg);
                } else {
                    // Any other value forwards the whole extras Bundle to mHandler under code 1.
                    Bundle mBundle = intent.getExtras();
                    if (mBundle != null) {
                        Message msg = new Message();
                        msg.obj = mBundle;
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Back cancels the pending automatic login, reports code 202 to the login callback and
        // unregisters the receiver before the default back handling runs.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
       if (mCallback != null) {
            mCallback.onFailure(202);
        }
        unregisterLoginPageReceiver();
       super.onBackPressed();
    }
}

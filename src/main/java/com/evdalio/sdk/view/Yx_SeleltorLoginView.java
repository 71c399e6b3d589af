/*
 * A dialog that offers two ways in: a quick-register tap, which asks LoginModel to register with
 * method_name "Native", and an account tap, which swaps this dialog for Yx_Register. While it is
 * started, it listens for the "com.sp.loginpage" broadcast, and register results make it reload
 * the last saved account and log in over OkHttp. HTTP and broadcast callbacks only post codes to
 * mHandler, which then shows messages or the phone and ID-card dialogs. A full login stores
 * session data in preferences, reports to the MasterAPI login callback and dismisses.
 */
package com.evdalio.sdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.evdalio.sdk.HBView.view.Main_BindMobileDialog;
import com.evdalio.sdk.HBView.view.Main_account_dialog;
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
import com.evdalio.sdk.utils.ButtonUtil;
import com.evdalio.sdk.utils.CommonUtil;
import com.evdalio.sdk.utils.ToastUtils;
import com.evdalio.sdk.utils.XPreferenceUtil;
import com.evdalio.sdk.utils.XResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout is resolved by name through XResourceUtil, so the "yx_seletorlogin" layout and its
 * two "Ln_" ids must exist in the host resources.
 */
public class Yx_SeleltorLoginView extends BaseDialog {
    private LinearLayout Ln_quickLogin;
    private LinearLayout Ln_accountLogin;
    private LoginModel mLoginModel;
    private SPCallback<LoginResult> mCallback;
    private Activity mContext;
    private Handler mHandler;
    /**
     * A single cached dialog that getInstance hands out and rebuilds whenever a different Activity
     * asks for it.
     */
    private static Yx_SeleltorLoginView yx_SeleltorLoginView;
    private String userName;
    private String password;
    private String us_password;
    /**
     * Filled from the "account_auto_login" preference in processLogic, defaulting to true when it
     * is unset.
     */
    private boolean mIsAutoLogin = false;
    /**
     * Only ever false here, so loadLastAccount and initAccount always take the last login account
     * rather than the last effective one.
     */
    private boolean isCanChangeLogin = false;
    /**
     * Message codes for mHandler; quick_login_error and password_error equal the server status
     * values, so login can pass the status straight through as msg.what.
     */
    private final int error = 404;
    private final int quick_login_error = -1;
    private final int password_error = -5;
    private final int ID_VERIFY = 101;
    private final int BIND_PHONE = 102;
    private LoginPageReceiver loginPageReceiver;
    /**
     * Set when the receiver is registered and checked before unregistering, so unregisterReceiver
     * is not called without a prior register.
     */
    private boolean mReceiverRegistered = false;


    /**
     * The login callback is read once here, so a callback set on MasterAPI after this dialog is
     * built is not seen by it.
     */
    public Yx_SeleltorLoginView(Activity context) {
        super(context, 1.0F);
        mLoginModel = new LoginModel(context);
        mCallback = MasterAPI.getInstance().getLoginCallback();
        mContext = context;
    }

    /**
     * Compares Activity identity: getInstance(a) twice returns one dialog, while a later
     * getInstance(b) replaces it; the second check inside the lock stops two threads from both
     * building one.
     */
    public static Yx_SeleltorLoginView getInstance(Activity context) {

        if (yx_SeleltorLoginView == null || yx_SeleltorLoginView.mContext != context) {
            synchronized (Main_account_dialog.class) {
                if (yx_SeleltorLoginView == null || yx_SeleltorLoginView.mContext != context) {
                    yx_SeleltorLoginView = new Yx_SeleltorLoginView(context);
                }
            }
        }
        return yx_SeleltorLoginView;
    }

    /**
     * The outcome does not come back through this method; this dialog only reacts to the
     * loginPageReceiver broadcasts.
     */
    private void quickRegister() {
        JSONObject object = new JSONObject();
        try {
            object.put("method_name", "Native");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mLoginModel.quickRegister(object, new ParamsGenerate(mContext));
    }

    /**
     * Dismisses first so only one of the two dialogs is showing when Yx_Register appears.
     */
    public void showAccountLogin() {
        dismiss();
        Yx_Register.getInstance(mContext, true).show();
    }

    @Override
    protected void loadLayout() {
        setContentView(XResourceUtil.getLayoutId(mContext, "yx_seletorlogin"));
    }

    @Override
    protected void findViewById() {
        Ln_quickLogin = findViewById(XResourceUtil.getId(mContext, "Ln_quickLogin"));
        Ln_accountLogin = findViewById(XResourceUtil.getId(mContext, "Ln_accountLogin"));
    }

    @Override
    protected void setListener() {
        Ln_quickLogin.setOnClickListener(this);
        Ln_accountLogin.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        // Loads the stored credentials into userName and password without sending a login request.
        loadLastAccount();
        mIsAutoLogin = XPreferenceUtil.getPreference(mContext, "account_auto_login", true);
        // Built without a Looper argument, so it binds to the thread that runs processLogic; every
        // callback below posts here and needs it to exist before login or a broadcast arrives.
        mHandler = new Handler() {

            // Holds the LoginResult from the latest ID_VERIFY or BIND_PHONE message.
            LoginResult obj;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        Bundle o = (Bundle) msg.obj;
                        String u = o.getString("userName");
                        String p = o.getString("password");
                        break;
                    case error:
                        CommonUtil.showMessage(mContext, (String) msg.obj);
                        break;
                    // The stored password was already cleared in login, so the account dialog is
                    // opened to have it typed again.
                    case password_error:
                        CommonUtil.showMessage(mContext, (String) msg.obj);
                        showAccountLogin();
                        break;
                    case quick_login_error:
                        ToastUtils.toastShort(mContext, "账号信息已过期,请重新输入密码进行登陆");
                        break;
                    // This runs after loginComplete has already been called for the same result,
                    // since that branch in login does not return.
                    case ID_VERIFY:
                        obj = (LoginResult) msg.obj;
                        Main_idcard_Dialog.getInstance(mContext).show();
                        break;
                    case BIND_PHONE:
                        ToastUtils.toastShort(mContext, "为了您的账号安全,需要绑定手机才能进入游戏!");
                        obj = (LoginResult) msg.obj;
                        Main_BindMobileDialog.getInstance(mContext).show();
                        break;
                }
            }
        };

    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each click, and isFastDoubleClick is keyed by the same id,
        // so each button is debounced on its own.
        if (v.getId() == XResourceUtil.getId(mContext, "Ln_quickLogin")) {
            if (!ButtonUtil.isFastDoubleClick(XResourceUtil.getId(mContext, "Ln_quickLogin"))) {
                quickRegister();
            }
        } else if (v.getId() == XResourceUtil.getId(mContext, "Ln_accountLogin")) {
            if (!ButtonUtil.isFastDoubleClick(XResourceUtil.getId(mContext, "Ln_accountLogin"))) {
                showAccountLogin();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver lives only between onStart and onStop, so broadcasts sent while the dialog
        // is stopped are not received.
        registerLoginPageReceiver();
    }


    @Override
    protected void onStop() {
        super.onStop();
        unregisterLoginPageReceiver();
    }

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
     * Same lookup as loadLastAccount, but then logs in at once with no loading tip; with no stored
     * account nothing happens.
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
     * Session id, token, timestamp and the JSON of the whole result are saved only when a callback
     * exists; e.g. timestamp 12345 is stored as the string "12345".
     */
    private void loginComplete(LoginResult sr) {
        Activity context = mContext;
        if (mCallback != null) {
            String sessionId = sr.getSession_id();
            String token = sr.getToken();
            long timestamp = sr.getTimestamp();
            String username = sr.getUsername();
            MasterAPI.getInstance().setUsername(username);
            XPreferenceUtil.savePreference(context, "sessionId", sessionId);
            XPreferenceUtil.savePreference(context, "token", token);
            XPreferenceUtil.savePreference(context, "timestamp", "" + timestamp);
            //保存登陆信息
            XPreferenceUtil.savePreference(context, "loginInfo", new Gson().toJson(sr));
            mCallback.onSuccess(1, sr);
        }
        // Runs even with no callback, saving the password this dialog sent, since the server
        // result carries no password.
        CommonUtil.saveLoginAccount(context, sr.getUsername(), password, "cslogin");
        dismiss();
    }

    /**
     * Checks run in order: an empty userName only shows a toast, while an empty password also
     * opens the account dialog, as there is nothing to send.
     */
    private void login(boolean isNeedTip) {

        if (TextUtils.isEmpty(userName)) {
            ToastUtils.toastShort(mContext, XResourceUtil.getStringId(mContext, "yx_txt_edt_account"));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.toastShort(mContext, XResourceUtil.getStringId(mContext, "yx_txt_edt_password"));
            showAccountLogin();
            return;
        }

        ParamsGenerate generate = new ParamsGenerate(mContext);
        generate.put("username", userName);
        generate.put("password", password);
        // All login fields go into the single "data" form value built by getHttpParams for
        // Constant.LOGIN.
        String param = generate.getHttpParams(Constant.LOGIN, 1);
        OkHttpParams params = new OkHttpParams();
        //create data key for post param
        params.put("data", param);
        String URL = generate.getPrefixURL(Constant.BASE_URL);
        String loadingTip = mContext.getString(XResourceUtil.getStringId(mContext, "yx_login_loding"));
        String tip = isNeedTip ? loadingTip : "";
        OkHttp.getInstance(mContext).post(URL, params, true, new OKHttpCallback<LoginUserInfo>(tip) {

            @Override
            public void onSuccess(String json, LoginUserInfo info) {
                Message msg = new Message();
                // Status 0 is success; any other status is handled in the else branch below.
                if (info.getStatus() == 0) {
                    String phone = info.getUser().getPhone();
                    String id_Card = info.getUser().getId_card();
                    XPreferenceUtil.savePreference(mContext, "phone", phone);
                    XPreferenceUtil.savePreference(mContext, "id_card", id_Card);
                    String Force_adult_verify = info.getUser().getForce_adult_verify();
                    XPreferenceUtil.savePreference(mContext, "Force_adult_verify", Force_adult_verify);
                    String IsShowIdcard = info.getUser().getIsShowIdcard();
                    XPreferenceUtil.savePreference(mContext, "IsShowIdcard", IsShowIdcard);
                    String IsShowPhone = info.getUser().getIsShowPhone();

                    String ws_host = info.getUser().getWs_host();
                    if (!TextUtils.isEmpty(ws_host) && !Constant.WEBSOCKET_URL.startsWith("ws://") && !Constant.WEBSOCKET_URL.startsWith("wss://")) {
                        if (ws_host.startsWith("ws://") || ws_host.startsWith("wss://")) {
                            Constant.WEBSOCKET_URL = ws_host + Constant.WEBSOCKET_URL;
                        } else {
                            Constant.WEBSOCKET_URL = "ws://" + ws_host + Constant.WEBSOCKET_URL;
                        }
                    }

                    LoginResult sr = new LoginResult();
                    sr.setStatus(info.getStatus());
                    sr.setUsername(info.getUser().getUsername());
                    sr.setSession_id(info.getSession_id());
                    sr.setToken(info.getUser().getToken());
                    sr.setMsg(info.getMsg());
                    sr.setTimestamp(info.getTimestamp());
                    // Real-name status is inferred only from a non-empty id_card, and it is
                    // mirrored into the shared MasterAPI flag.
                    sr.setIs_real_auth(!TextUtils.isEmpty(id_Card));
                    MasterAPI.getInstance().is_real_auth = !TextUtils.isEmpty(id_Card);
                    Log.i("YXSDK", "onSuccess: " + MasterAPI.getInstance().is_real_auth);
                    // Returns before loginComplete, so with binding required and no phone, the
                    // login callback is not called from here and the dialog stays open.
                    if (IsShowPhone != null && IsShowPhone.equals("1") && TextUtils.isEmpty(phone)) {
                        msg.what = BIND_PHONE;
                        msg.obj = sr;
                        mHandler.sendMessage(msg);
                        return;
                    }

                    // Unlike the phone case, there is no return, so loginComplete still runs and
                    // the ID dialog is shown when the handler gets the message.
                    if (IsShowIdcard != null && IsShowIdcard.equals("1") && TextUtils.isEmpty(id_Card)) {
                        msg.what = ID_VERIFY;
                        msg.obj = sr;
                        mHandler.sendMessage(msg);
                    }
                    loginComplete(sr);
                } else {
                    // For status -1 or -5, the saved password for this userName is blanked so the
                    // next automatic login asks for it instead of failing again.
                    if (info.getStatus() == quick_login_error || info.getStatus() == password_error) {
                        Account account = CommonUtil.getLoginAccount(userName);
                        if (account != null) {
                            account.setPassword("");
                            CommonUtil.saveLoginAccount(account);
                        } else {
                            Account newAccount = new Account();
                            newAccount.setUserName(userName);
                            newAccount.setPassword("");
                            newAccount.setStatus(1);
                            CommonUtil.saveLoginAccount(getContext(), userName, "", "");
                        }
                        // Passing the server status as msg.what selects the matching
                        // quick_login_error or password_error case in mHandler.
                        msg.what = info.getStatus();
                        msg.obj = info.getMsg();
                        mHandler.sendMessage(msg);
                        return;
                    }
                    // Any other nonzero status only shows the server message.
                    msg.what = error;
                    msg.obj = info.getMsg();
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
        // A null receiver means not registered, so repeated onStart calls register only once.
        if (loginPageReceiver == null) {
            mReceiverRegistered = true;
            loginPageReceiver = new LoginPageReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.sp.loginpage");
            // From API 33 a runtime receiver must declare whether it is exported;
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(loginPageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(loginPageReceiver, filter);
            }
        }
    }

    private void unregisterLoginPageReceiver() {
        if (loginPageReceiver != null && mReceiverRegistered) {
            mContext.unregisterReceiver(loginPageReceiver);
            // Clearing the field lets the next onStart register a new receiver.
            loginPageReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        //取消登录回调
        if (mCallback != null) {
            // Code 202 tells the caller the login was cancelled; this is sent before the dialog
            // closes.
            mCallback.onFailure(202);
        }
        unregisterLoginPageReceiver();
        super.onBackPressed();
    }

    public class LoginPageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter already limits it to
            // "com.sp.loginpage".
            if (intent != null && intent.getAction().equals("com.sp.loginpage")) {
                String Native = intent.getStringExtra("Native");
                // Both "register" and "quick_register" reload the last stored account and log in
                // with it; only the quick variant shows a toast.
                if ("register".equals(Native)) {
                    initAccount();
                } else if ("quick_register".equals(Native)) {
                    ToastUtils.toastLong(mContext, "注册成功,请点击'进入游戏' 按钮进入游戏");
                    initAccount();
                } else if ("error_tip".equals(Native)) {
                    Message msg = new Message();
                    msg.what = error;
                    msg.obj = intent.getStringExtra("msg");
                    mHandler.sendMessage(msg);
                } else {

                    // Any other "Native" value forwards all extras as message 1; an intent with no
                    // extras is dropped.
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        Message msg = new Message();
                        msg.obj = extras;
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }
    }
}

/*
 * Connects a game to two login and payment back ends: a channel implementation set through
 * setChannelAPI, and the shared MasterAPI. onCreate has to run first. It checks that both configs
 * are loaded, reads an OAID on Android 10 and later when enabled, and asks the channel to create
 * itself. The channel's init callback then requests phone-state and storage permissions. Only once
 * both are held does it set the endpoints, the database name and MasterAPI, set isInit and answer
 * the game's InitCallback. login, pay, logout, exit and certification then go to MasterAPI or the
 * channel, chosen by sdkChannel and MasterAPI's login system value. Permission denials come back
 * through onRequestPermissionsResult or a dialog that runs initChannel again.
 */
package com.evdalio.sdk.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.bytedance.applog.AppLog;
import com.kwai.monitor.log.TurboAgent;
import com.evdalio.sdk.activity.MainDialog;
import com.evdalio.sdk.activity.SplashActivity;
import com.evdalio.sdk.core.callback.CertificationCallback;
import com.evdalio.sdk.core.callback.ExitListener;
import com.evdalio.sdk.core.callback.InitCallback;
import com.evdalio.sdk.core.callback.LoginCallback;
import com.evdalio.sdk.core.callback.LogoutCallback;
import com.evdalio.sdk.core.callback.PayCallback;
import com.evdalio.sdk.core.callback.SPCallback;
import com.evdalio.sdk.entity.Account;
import com.evdalio.sdk.entity.CPParams;
import com.evdalio.sdk.entity.ConfigParams;
import com.evdalio.sdk.entity.GameData;
import com.evdalio.sdk.entity.LoginResult;
import com.evdalio.sdk.entity.ParamsGenerate;
import com.evdalio.sdk.entity.PayOrder;
import com.evdalio.sdk.http.OkHttp;
import com.evdalio.sdk.http.WsStatusListener;
import com.evdalio.sdk.logic.Constant;
import com.evdalio.sdk.logic.MsgBroadcastReceiver;
import com.evdalio.sdk.master.CertificationInfoCallback;
import com.evdalio.sdk.master.IChannelAPI;
import com.evdalio.sdk.master.IGameController;
import com.evdalio.sdk.utils.AESEncryptor;
import com.evdalio.sdk.utils.CommonUtil;
import com.evdalio.sdk.utils.ExceptionCrashHandler;
import com.evdalio.sdk.utils.PermissionUtils;
import com.evdalio.sdk.utils.SensorManagerHelper;
import com.evdalio.sdk.utils.XDeviceManager;
import com.evdalio.sdk.utils.XResourceUtil;
import com.evdalio.sdk.view.FloatManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;
import okio.ByteString;

/**
 * Reached only through getInstance, so every field below is shared by all callers in the process.
 * The game activity, saved state and callbacks held here are those of the most recent onCreate.
 */
public class MainController implements IGameController {

    /**
     * Set once the splash is launched and never cleared, so SplashActivity starts at most once per
     * process even if onCreate runs again after the activity is recreated.
     */
    private boolean isRunSplash = false;

    /**
     * Stays null until init reads DEBUG_TAG, so the first log line in onCreate is written before
     * the tag exists.
     */
    private String TAG;

    /**
     * The game's init callback is kept so it can be answered later: by initChannel once
     * permissions are held, or with code 404 from the permission dialog.
     */
    private InitCallback mSPInitCallback;

    /**
     * Serves as the context for permission requests, UI-thread posting, dialogs, broadcasts and
     * the websocket.
     */
    private Activity mGameActivity;

    private ConfigParams mConfigParams;

    /**
     * Kept so that initChannel can hand it to the channel's onCreate, including the reruns after a
     * permission grant.
     */
    private Bundle mSavedInstanceState;

    /**
     * Passed on to MasterAPI.init inside initChannel.
     */
    private int mScreenOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Every channel call dereferences this without a null check, so setChannelAPI must be called
     * before onCreate or any forwarded lifecycle event.
     */
    private IChannelAPI mIChannelAPI;


    /**
     * Called first by logout, before either back end logs out.
     */
    private LogoutCallback mLogoutListener;

    private MainController() {

    }


    /**
     * Replaces the channel used by all later calls. It does not re-run initialisation on the new
     * channel.
     */
    public void setChannelAPI(IChannelAPI ichannelApi) {
        this.mIChannelAPI = ichannelApi;
    }

    /**
     * Becomes true only at the end of a completed initChannel and is never reset. While it is
     * false, login and pay answer with status 404 instead of routing.
     */
    private boolean isInit = false;

    /**
     * The holder class is initialised on the first call, so the single instance is created lazily,
     * and the JVM's class initialisation makes that creation thread-safe.
     */
    public static MainController getInstance() {
        return SPGameControllerHolder.INSTANCE;
    }


    private static class SPGameControllerHolder {
        private final static MainController INSTANCE = new MainController();
    }

    /**
     * Stores the activity, callback and orientation for later steps. It then checks the configs
     * and starts channel initialisation, either directly or after the OAID lookup. Everything
     * after the config checks runs asynchronously.
     */
    private void init(Activity activity, int screenOrientation, InitCallback initCallback) {


        this.mGameActivity = activity;

        this.mSPInitCallback = initCallback;

        this.mScreenOrientation = screenOrientation;

        // A missing base config or game config throws a RuntimeException that names the package
        // and the asset file to check. onCreate therefore fails before the splash or receiver
        // setup.
        if (MainSDK.getSdkBaseConfig() == null) {
            throw new RuntimeException("包名:" + mGameActivity.getPackageName() + "--请检查MainSDK的init方法是否调用,其次是检查文件'unicorn_plugin_config.properties'是否在Assets目录下");
        }
        if (MainSDK.getGameConfig() == null) {
            throw new RuntimeException("包名:" + mGameActivity.getPackageName() + "--请检查MainSDK的init方法是否调用,其次是检查文件'unicorn_game_config.properties'是否在Assets目录下");

        }


        mConfigParams = new ConfigParams(MainSDK.getSdkBaseConfig());


        // The same tag is also stored in the static Constant.TAG, so other classes log under it.
        Constant.TAG = mConfigParams.getString("DEBUG_TAG");

        TAG = mConfigParams.getString("DEBUG_TAG");

        /**
         *     获取oaid信息
         */
        Log.i(TAG, "start sp init..." );
        // The OAID lookup runs only on API 29 and later when Constant.JLibraryInit is set.
        // initChannel is called inside the listener whether or not an identifier is supported, so
        // initialisation continues without an OAID. The VAID and AAID are read, but their values
        // are discarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Constant.JLibraryInit) {
            MdidSdkHelper.InitSdk(activity, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                    if (idSupplier != null && isSupport) {
                        String oaid = idSupplier.getOAID();
                        XDeviceManager.getInstance().setOAID(oaid);
                        idSupplier.getVAID();
                        idSupplier.getAAID();
                    }
                    initChannel();
                }
            });
        } else {
            initChannel();
        }

    }

    /**
     * Channel creation is asynchronous. Its result is handled on the UI thread, which gates
     * everything else on permissions. This method can run several times: once from init, and again
     * after each grant or dialog confirmation. Each run calls the channel's onCreate again.
     */
    private void initChannel() {
        Log.i(TAG, "start sp initChannel..." );
        mIChannelAPI.onCreate(mGameActivity, mSavedInstanceState, mConfigParams, new InitCallback() {
            @Override
            public void onResult(int code, String msg) {

                mGameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // When the phone-state check returns false, the method stops here. The
                        // answer arrives in onRequestPermissionsResult under code 207, which calls
                        // initChannel again, so this block is reached anew through the channel's
                        // onCreate.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (!PermissionUtils.checkPermissionAndRequest(mGameActivity, android.Manifest.permission.READ_PHONE_STATE, 207)) {
                                    return;
                                }
                            }
                        }


                        /*****Android 6.0 的权限处理*****/
                        String[] permissions = null;

                        // On API 16 and later both storage permissions are checked, otherwise only
                        // write. A denial is reported under code 202.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            permissions = new String[]{
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                            };
                        } else {
                            permissions = new String[]{
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                            };
                        }
                        if (!PermissionUtils.checkMorePermissionAndRequest(mGameActivity, permissions, 202)) {
                            return;
                        }

                        String gameId = MainSDK.getGameConfig().get("game_id");

                        String spChannel = MainSDK.getGameConfig().get("sp_channel");

                        String sdkUrl = mConfigParams.getString("SDK_URL");

                        // Only game_id and sp_channel are passed to MasterAPI.init. Other game
                        // config keys are read directly where needed.
                        Map<String, String> gameCfg = new HashMap<String, String>();
                        gameCfg.put("game_id", gameId);
                        // parseInt throws if SDK_CHANNEL is missing or not numeric. That happens
                        // on the UI thread, so isInit stays false. Until this line runs,
                        // sdkChannel keeps its default of 1, the channel mode.
                        sdkChannel = Integer.parseInt(MainSDK.getGameConfig().get("SDK_CHANNEL"));//0:pp渠道  1.CP渠道
                        gameCfg.put("sp_channel", spChannel);
                        Constant.BASE_URL = sdkUrl;

                        // The key is read from a string resource only when the SDK_URL host
                        // differs from the default host. When the hosts match,
                        // ParamsGenerate.ENCRYPT_KEY keeps whatever value it already had. A
                        // missing resource falls back to a fixed literal.
                        if (!CommonUtil.getHost("http://api.sdk-platform.example/").equals(CommonUtil.getHost(sdkUrl))) {
                            try {
                                ParamsGenerate.ENCRYPT_KEY = mGameActivity.getResources().getString(XResourceUtil.getStringId(mGameActivity, "yx_unicorn_client_id"));

                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                                ParamsGenerate.ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";
                            }
                        }
                        // The last package segment is used. For example, "com.example.game"
                        // becomes "game", giving a DB_NAME of "yx_game_" followed by the host of
                        // SDK_URL. With no dot, lastIndexOf returns -1 and the whole name is kept.
                        String packageName = "";
                        try {
                            packageName = mGameActivity.getPackageName();

                            packageName = packageName.substring(packageName.lastIndexOf(".") + 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CommonUtil.DB_NAME = "yx_" + packageName + "_" + CommonUtil.getHost(sdkUrl);

                        // The crash handler and MasterAPI are set up only after both permission
                        // checks have passed. isInit is set before the game's callback, so login
                        // can be called from inside that callback. The channel's code and message
                        // are passed on unchanged.
                        ExceptionCrashHandler.getInstance().init(mGameActivity);
                        MasterAPI.getInstance().init(mGameActivity, gameCfg, mScreenOrientation, true);

                        isInit = true;
                        if (mSPInitCallback != null) {

                            mSPInitCallback.onResult(code, msg);
                        }
                    }
                });
            }
        });

    }


    /**
     * Entry point the game calls from its activity. Because init finishes asynchronously, the
     * splash may be shown and the receiver registered before initialisation completes.
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState, int orientation, InitCallback initCallback) {
        Log.i(TAG, "start sp onCreate" );
        mSavedInstanceState = savedInstanceState;

        init(activity, orientation, initCallback);

        Intent intent;

        // Any non-zero SDK_SPLASH shows the splash. The extras pass the splash image resource name
        // and the orientation.
        int is_splash = mConfigParams.getInt("SDK_SPLASH");
        boolean isShowSplash = (is_splash != 0);

        if (!isRunSplash && isShowSplash) {
            isRunSplash = true;
            intent = new Intent();
            intent.setClass(mGameActivity, SplashActivity.class);
            intent.putExtra("splashImgName", "yx_splash_img");
            intent.putExtra("orientation", orientation);
            mGameActivity.startActivity(intent);
        }

        // One receiver instance is reused across onCreate calls. It is registered for "com.sp.msg"
        // on whichever activity is passed in, and onDestroy unregisters it from its activity.
        if (mMsgBroadcastReceiver == null) {
            mMsgBroadcastReceiver = new MsgBroadcastReceiver();
        }

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.sp.msg");

        activity.registerReceiver(mMsgBroadcastReceiver, intentFilter);

    }

    /**
     * Defaults to channel mode. initChannel overwrites it from SDK_CHANNEL, and 0 routes login,
     * pay, logout, exit and certification straight to MasterAPI.
     */
    int sdkChannel=1;//游戏渠道
    boolean flagpermission = true;

    /**
     * The result always arrives through loginCallback. It carries status 404 when the SDK is not
     * ready or an update is required, and the back end's status otherwise.
     */
    @Override
    public void login(LoginCallback loginCallback) {
        Log.i(TAG, "start sp doLogin..." );
        if (!isInit || MasterAPI.getInstance().getGameParams() == null) {

            if (loginCallback != null) {
                LoginResult loginResult = new LoginResult();
                loginResult.setMsg("SDK未能正常初始化,请重启游戏");
                loginResult.setStatus(404);
                loginCallback.onResult(loginResult);
            }

            Log.i(TAG, "Login error: SDK未能初始化");
        } else {
            // When a download URL is present and the update switch is 1, the update starts and
            // login is reported as failed with 404. The game has to call login again afterwards.
            int is_yx_update = MasterAPI.getInstance().getConfigInfo().getUpdate_switch();

            if (!TextUtils.isEmpty(MasterAPI.getInstance().getConfigInfo().getDownload_url()) && is_yx_update == 1) {
                //App更新可用
                MasterAPI.getInstance().updateApk();
                if (loginCallback != null) {
                    LoginResult loginResult = new LoginResult();
                    int status = 404;
                    String msg = "游戏版本过低需要更新才能游玩";
                    loginResult.setMsg(msg);
                    loginResult.setStatus(status);
                    loginCallback.onResult(loginResult);

                }

            } else {

                // In mode 0 the flow always goes to ppLogin. Otherwise getLoginSys decides: 1 or 2
                // go to ppLogin, while 0 and any other value use the channel's login wrapped by
                // the listener below.
                if (sdkChannel == 0) {
                    ppLogin(loginCallback);
                } else {
                    // Wraps the channel result. It records the username and starts the scrolling
                    // text on status 1. All further work runs on the UI thread and only when
                    // loginCallback is non-null, so with a null callback no accounts are saved.
                    LoginCallback listener = new LoginCallback() {

                        @Override
                        public void onResult(LoginResult response) {
                            MasterAPI.getInstance().setUsername(response.getUsername());
                            if (response.getStatus() == 1) {
                                MasterAPI.getInstance().startScrollText(mGameActivity);
                            }
                            if (loginCallback != null) {


                                mGameActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // parseInt throws if the game ID is not numeric, and then
                                        // neither the game nor the account store hears anything.
                                        final int game_id = Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId());

                                        // Status 8 means switch to the other login system. Every
                                        // stored account of this game that has an empty password
                                        // gets the encrypted device IMEI, all are written in one
                                        // transaction, and ppLogin then answers the game instead
                                        // of this result.
                                        if (response.getStatus() == 8) {
                                            MasterAPI.getInstance().updateLoginSys();
                                            List<Account> accounts = CommonUtil.getGameAllAccount(game_id);


                                            for (Account account : accounts) {
                                                if (TextUtils.isEmpty(account.getPassword())) {

                                                    String pwd = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456", XDeviceManager.getInstance().getImei(mGameActivity));
                                                    account.setPassword(pwd);

                                                }
                                            }
                                            CommonUtil.getDaoSession().getAccountDao().insertOrReplaceInTx(accounts);
                                            ppLogin(loginCallback);


                                        } else {
                                            LoginResult loginResult = new LoginResult();

                                            loginResult.setUsername(response.getUsername());
                                            loginResult.setSession_id(response.getSession_id());
                                            loginResult.setToken(response.getToken());
                                            loginResult.setMoney(response.getMoney());
                                            loginResult.setTimestamp(response.getTimestamp());
                                            loginResult.setMsg(response.getMsg());
                                            loginResult.setStatus(response.getStatus());
                                            loginResult.setIs_real_auth(response.isIs_real_auth());
                                            loginCallback.onResult(loginResult);

                                        }

                                        // Only on status 1: a first login of a username stores the
                                        // encrypted IMEI as its password, and later logins of that
                                        // username store it again with the password already on
                                        // record.
                                        if (response.getStatus() == 1) {
                                            //保存账号密码等信息
                                            Account oldAccount = CommonUtil.getLoginAccount(response.getUsername());
                                            if (oldAccount == null) {

                                                String pwd = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456", XDeviceManager.getInstance().getImei(mGameActivity));

                                                CommonUtil.saveLoginAccount(mGameActivity, response.getUsername(), pwd, game_id);
                                            } else {



                                                CommonUtil.saveLoginAccount(mGameActivity, response.getUsername(), oldAccount.getPassword(), game_id);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    };
                    switch (MasterAPI.getInstance().getLoginSys()) {
                        case 0:

                            mIChannelAPI.login(listener);

                            break;
                        case 1:

                            ppLogin(loginCallback);

                            break;
                        case 2:

                            ppLogin(loginCallback);
                            break;

                        default:
                            mIChannelAPI.login(listener);
                            break;
                    }

                }
            }

        }
    }

    /**
     * CP parameters are set from CP_NAME before MasterAPI.login, which depends on them. A
     * successful login is reported with status 1 and money 0.0, whatever the back end returned for
     * those two fields.
     */
    private void ppLogin(LoginCallback loginCallback) {
        CPParams cpParams = new CPParams(mConfigParams.getString("CP_NAME"));
        //初始化CP参数
        MasterAPI.getInstance().setCpParams(cpParams);


        MasterAPI.getInstance().login(mGameActivity, new SPCallback<LoginResult>() {
            @Override
            public void onSuccess(int code, LoginResult loginResp) {
                MasterAPI.getInstance().setUsername(loginResp.getUsername());
                //切换账号 跑马灯启动
                MasterAPI.getInstance().startScrollText(mGameActivity);
                if (loginCallback != null) {
                    LoginResult loginResult = new LoginResult();
                    loginResult.setStatus(1);
                    loginResult.setMsg("登陆成功");
                    loginResult.setMoney(0.0);
                    loginResult.setSession_id(loginResp.getSession_id());
                    loginResult.setTimestamp(loginResp.getTimestamp());
                    loginResult.setToken(loginResp.getToken());
                    loginResult.setUsername(loginResp.getUsername());
                    loginResult.setIs_real_auth(loginResp.isIs_real_auth());

                    loginCallback.onResult(loginResult);
                    // The float view is shown at once. The shake listener shows it again on any
                    // shake while a username is recorded. A new SensorManagerHelper is created on
                    // every successful login, and this setup runs only when loginCallback is
                    // non-null.
                    mGameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FloatManager.getInstance(mGameActivity).createView();
                            SensorManagerHelper sensorHelper = new SensorManagerHelper(mGameActivity);
                            //设置监听器
                            sensorHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
                                @Override
                                public void onShake() {

                                    if (!TextUtils.isEmpty(MasterAPI.getInstance().getUsername())) {
                                        FloatManager.getInstance(mGameActivity).createView();
                                    }

                                }
                            });

                        }
                    });

                    if (!TextUtils.isEmpty(Constant.WEBSOCKET_URL) && (Constant.WEBSOCKET_URL.startsWith("ws://") || Constant.WEBSOCKET_URL.startsWith("wss://"))) {
                        connectWebSocket(loginResp.getSession_id());
                    }

                }

            }

            // The certification and start-login notifications are ignored in this flow.
            @Override
            public void onGetCertificationInf(int code, String param) {

            }

            @Override
            public void onStartLogin(int code, String msg) {

            }

            @Override
            public void onShowCertificationInf(int code, String param) {

            }

            // Error 8 switches to channel login: the login system is updated, the float view
            // removed, and the channel result handled as in login, except that the scrolling text
            // is not started. Any other code reports 404; 202 means the user cancelled.
            @Override
            public void onFailure(int errorcode) {

                if (errorcode == 8) {
                    MasterAPI.getInstance().updateLoginSys();
                    FloatManager.getInstance(mGameActivity).removeView();
                    mIChannelAPI.login(new LoginCallback() {

                        @Override
                        public void onResult(LoginResult response) {
                            MasterAPI.getInstance().setUsername(response.getUsername());

                            if (loginCallback != null) {


                                mGameActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final int game_id = Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId());

                                        // Status 8 from the channel again fills in empty passwords
                                        // and comes back into ppLogin, so two back ends that both
                                        // keep answering 8 would alternate.
                                        if (response.getStatus() == 8) {
                                            MasterAPI.getInstance().updateLoginSys();
                                            List<Account> accounts = CommonUtil.getGameAllAccount(game_id);


                                            for (Account account : accounts) {
                                                if (TextUtils.isEmpty(account.getPassword())) {

                                                    String pwd = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456", XDeviceManager.getInstance().getImei(mGameActivity));
                                                    account.setPassword(pwd);

                                                }
                                            }
                                            CommonUtil.getDaoSession().getAccountDao().insertOrReplaceInTx(accounts);
                                            ppLogin(loginCallback);


                                        } else {
                                            LoginResult loginResult = new LoginResult();

                                            loginResult.setUsername(response.getUsername());
                                            loginResult.setSession_id(response.getSession_id());
                                            loginResult.setToken(response.getToken());
                                            loginResult.setMoney(response.getMoney());
                                            loginResult.setTimestamp(response.getTimestamp());
                                            loginResult.setMsg(response.getMsg());
                                            loginResult.setStatus(response.getStatus());
                                            loginResult.setIs_real_auth(response.isIs_real_auth());

                                            loginCallback.onResult(loginResult);

                                        }

                                        if (response.getStatus() == 1) {
                                            //保存账号密码等信息
                                            Account oldAccount = CommonUtil.getLoginAccount(response.getUsername());
                                            if (oldAccount == null) {

                                                String pwd = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456", XDeviceManager.getInstance().getImei(mGameActivity));

                                                CommonUtil.saveLoginAccount(mGameActivity, response.getUsername(), pwd, game_id);
                                            } else {



                                                CommonUtil.saveLoginAccount(mGameActivity, response.getUsername(), oldAccount.getPassword(), game_id);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {

                    if (loginCallback != null) {
                        LoginResult loginResult = new LoginResult();
                        int status = 404;
                        String msg = "登陆失败--SDK未初始化";
                        if (errorcode == 202) {
                            msg = "用户取消登陆";
                        }
                        loginResult.setStatus(status);
                        loginResult.setMsg(msg);
                        loginCallback.onResult(loginResult);
                    }

                }
            }
        });
    }

    /**
     * Connects using only the session ID. Incoming order notices are turned into local broadcasts
     * for the game.
     */
    public void connectWebSocket(String session_id) {
        WsStatusListener listener = new WsStatusListener() {
            @Override
            public void onOpen(Response response) {
                super.onOpen(response);

            }

            @Override
            public void onMessage(String text) {
                // Each text frame is logged under "YXSDK" before it is parsed.
                super.onMessage(text);
                Log.e("YXSDK", text);
                try {
                    JSONObject broadData = new JSONObject(text);


                    // The status field is read but its value is not used. A frame is forwarded
                    // only when order_id is non-empty and send is true. Malformed JSON is caught
                    // and dropped.
                    broadData.optInt("status");
                    String order_id = broadData.optString("order_id");
                    boolean isSend = broadData.optBoolean("send");

                    if (!TextUtils.isEmpty(order_id) && isSend) {
                        // The full frame text is rebroadcast under action "com.sp.ad" with ad_type
                        // "ad_purchase", so receivers parse the same JSON again.
                        Intent intent = new Intent();
                        intent.setAction("com.sp.ad");
                        intent.putExtra("ad_type", "ad_purchase");
                        intent.putExtra("ad_params", text);
                        mGameActivity.sendBroadcast(intent);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMessage(ByteString bytes) {
                super.onMessage(bytes);

            }

            @Override
            public void onClosing(int code, String reason) {
                super.onClosing(code, reason);
            }

            @Override
            public void onClosed(int code, String reason) {
                super.onClosed(code, reason);
            }

            @Override
            public void onFailure(Throwable t, Response response) {
                super.onFailure(t, response);
            }
        };

        // The query is appended directly, so WEBSOCKET_URL must already end with a separator such
        // as "?" or "&". A session "abc" adds "session_id=abc&order_id=" with an empty order_id.
        String socketUrl = Constant.WEBSOCKET_URL + "session_id=" + session_id + "&order_id=";
        OkHttp.getInstance(mGameActivity).connectWebSocket(mGameActivity, socketUrl, listener);
    }

    /**
     * The game's logout listener runs before either back end logs out. In channel mode with login
     * system 0, both MasterAPI and the channel log out. Otherwise only MasterAPI does.
     */
    @Override
    public void logout() {
        Log.i(TAG, "start sp doLogout..." );

        if (mLogoutListener != null) {
            mLogoutListener.onResult();
        }
        if (sdkChannel == 0) {
            MasterAPI.getInstance().logout();
        } else {
            if (MasterAPI.getInstance().getLoginSys() == 0) {

                MasterAPI.getInstance().logout();
                mIChannelAPI.logout();
            } else {

                MasterAPI.getInstance().logout();
            }
        }

    }

    @Override
    public void setLogoutListener(LogoutCallback logoutListener) {
        // The same listener is also handed to the channel, so it can be invoked from the channel
        // as well as from logout here.
        this.mLogoutListener = logoutListener;

        mIChannelAPI.setLogoutListener(logoutListener);
    }

    public LogoutCallback getLogoutListener() {
        return mLogoutListener;
    }


    /**
     * The result always arrives through payCallback: 404 when not initialised, the channel's order
     * in channel mode with login system 0, and otherwise an immediate status 7 after thirdPay
     * starts, before any payment outcome is known.
     */
    @Override
    public void pay(String price_yuan, String productdesc, String productname, String extendInfo, PayCallback payCallback) {
        Log.i(TAG, "start sp doPay..." );
        if (!isInit || MasterAPI.getInstance().getGameParams() == null) {

            if (payCallback != null) {
                PayOrder order = new PayOrder();
                order.setMsg("SDK未能正常初始化,请重启游戏");
                order.setStatus(404);
                payCallback.onResult(order);
            }

            Log.i(TAG, "Pay error: SDK未能初始化");

        } else {


            if (sdkChannel == 0) {
                MasterAPI.getInstance().pay_price = price_yuan;
                MasterAPI.getInstance().thirdPay(price_yuan, productname, extendInfo);
                PayOrder payOrder = new PayOrder();
                payOrder.setStatus(7);
                if (payCallback != null) {
                    payCallback.onResult(payOrder);
                }
            } else {
                if (MasterAPI.getInstance().getLoginSys() == 0) {
                    // The channel's order is copied field by field onto a new PayOrder and
                    // delivered on the UI thread. Nothing is delivered when payCallback is null.
                    mIChannelAPI.pay(price_yuan, productdesc, productname, extendInfo, new PayCallback() {
                        @Override
                        public void onResult(PayOrder response) {


                            if (payCallback != null) {

                                mGameActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PayOrder payOrder = new PayOrder();
                                        payOrder.setMoney(response.getMoney());
                                        payOrder.setExtendInfo(response.getExtendInfo());
                                        payOrder.setAccount(response.getAccount());
                                        payOrder.setAccountname(response.getAccountname());
                                        payOrder.setOrderid(response.getOrderid());
                                        payOrder.setProcessing(response.isProcessing());
                                        payOrder.setProductid(response.getProductid());
                                        payOrder.setProductname(response.getProductname());
                                        payOrder.setProductdesc(response.getProductdesc());
                                        payOrder.setStatus(response.getStatus());
                                        payCallback.onResult(payOrder);
                                    }
                                });
                            }

                        }
                    });

                } else {
                    MasterAPI.getInstance().thirdPay(price_yuan, productname, extendInfo);
                    PayOrder payOrder = new PayOrder();
                    payOrder.setStatus(7);
                    if (payCallback != null) {
                        payCallback.onResult(payOrder);
                    }

                    MasterAPI.getInstance().pay_price = price_yuan;
                }

            }

        }


    }

    // Parses the role level; null when it is not a number
    private static Integer parseLevel(String level) {
        // Integer.valueOf also throws NumberFormatException for null, so both "12a" and a null
        // level give null, while "12" gives 12.
        try {
            return Integer.valueOf(level);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Stamps the data type and the configured game name onto the caller's object before it is
     * forwarded, so the caller sees those changes. The channel receives it only when not in mode
     * 0.
     */
    @Override
    public void setGameData(GameData gameData, final int dataType) {
        Log.i(TAG, "start sp set gameData..." );

        gameData.setDataType(dataType);
        gameData.setGameName(mConfigParams.getString("game_name"));
        MasterAPI.getInstance().setGameData(gameData);

        if (sdkChannel != 0) {
            mIChannelAPI.setGameData(gameData);
        }

        // Ad platform 1 sends a "User" event with the role fields. When the level is not a number,
        // org.json's put with a null value removes the key, so the event has no level entry.
        if (MainSDK.getAdPlatform() == 1) {
            JSONObject gameRole = new JSONObject();
            try {

                gameRole.put("level", parseLevel(gameData.getLevel()));
                gameRole.put("rele", gameData.getRoleType());
                gameRole.put("Serverid", gameData.getServerid());
                gameRole.put("ServerName", gameData.getServerName());
                gameRole.put("RoleId", gameData.getRoleId());
                gameRole.put("RoleName", gameData.getRoleName());
                gameRole.put("Vip", gameData.getVip());

                AppLog.onEventV3("User", gameRole);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Ad platform 2 reports only role creation (type 1) and level-up (type 3). Types 2 and 4
        // send nothing.
        if (MainSDK.getAdPlatform() == 2) {
            if (gameData.getDataType() == 1) {
                TurboAgent.onGameCreateRole(gameData.getRoleType());
            } else if (gameData.getDataType() == 2) {


            } else if (gameData.getDataType() == 3) {
                TurboAgent.onGameUpgradeRole(parseLevel(gameData.getLevel()));
            } else if (gameData.getDataType() == 4) {


            }

        }
    }

    @Override
    public void validUser(String token, int os) {
        MasterAPI.getInstance().validUser(token, os);
    }

    @Override
    public void showCertification(CertificationCallback callback) {
        // With a null callback nothing is shown.
        if (callback != null) {
            MasterAPI.getInstance().showCertification(callback);
        }

    }

    @Override
    public void getCertificationInfo(CertificationInfoCallback callback) {
        // Unlike login and pay, this routing looks only at sdkChannel and not at the login system.
        if (sdkChannel == 0) {
            MasterAPI.getInstance().getCertificationInfo(callback);
        } else {
            mIChannelAPI.CertificationInfo(callback);
        }

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        Log.i(TAG, "start sp onActivityResult" );
        // The channel sees the result before MasterAPI, and both receive every request code.
        mIChannelAPI.onActivityResult(activity, requestCode, resultCode, data);
        MasterAPI.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    //SDK兼容Android6.0动态权限申请
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "start sp onRequestPermissionsResult:  "+requestCode );
        mIChannelAPI.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        // Only the first grant result is checked. Approval runs initChannel again, which re-checks
        // every permission and requests any still missing. Denial opens a dialog that explains the
        // need.
        switch (requestCode) {
            // 读写权限申请回调
            case 202:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    initChannel();
                } else {

                    String userMsg = "需要获取手机存储权限用于账号保存和新版本下载等功能";
                    String callbackMsg = "无法自动登陆,若要自动登陆请在设置中开启读写权限";
                    permission(userMsg, callbackMsg);

                }
                break;

            // 手机状态权限申请回调
            case 207:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    initChannel();
                } else {

                    String userMsg = "需要获取手机状态用于提供更优质的游戏服务";
                    String callbackMsg = "无法初始化SDK,请在设置里启用读取手机权限";

                    permission(userMsg, callbackMsg);

                }
                break;

            default:
                break;
        }
    }

    /**
     * Shown after a denial. Its confirm button runs initChannel again, which requests the
     * permission once more. Its cancel and other buttons report failure to the stored init
     * callback with code 404.
     */
    private void permission(String userMsg, String callbackMsg) {

        MainDialog dialog = new MainDialog(mGameActivity);

        dialog.setCancelIsGone(true);
        dialog.setOtherIsGone(true);
        dialog.setTitleText("权限申请");
        dialog.setTipText(userMsg);
        dialog.setCancelText("否");
        dialog.setOtherText("否");
        dialog.setConfirmText("授权");

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Returning true consumes every key except search, so the back key cannot dismiss
                // the dialog despite setCancelable(true). Touches outside are also ignored.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return false;
                }
                return true;
            }
        });
        dialog.setCanceledOnTouchOutside(false);


        dialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (mSPInitCallback != null) {
                    int code = 404;

                    mSPInitCallback.onResult(code, callbackMsg);
                }
            }
        });

        dialog.setOnOtherListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (mSPInitCallback != null) {
                    int code = 404;

                    // The message is fixed to the phone-state one, even when the denial that
                    // opened the dialog was for storage.
                    mSPInitCallback.onResult(code, "无法初始化SDK,请在设置里启用读取手机权限");
                }
            }
        });

        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                initChannel();
            }
        });
        dialog.setCancelable(true);

        dialog.show();
    }

    /**
     * The lifecycle forwarders below call the channel first and then MasterAPI, in the same order
     * each time.
     */
    @Override
    public void onStart(Activity activity) {
        mIChannelAPI.onStart(activity);
        MasterAPI.getInstance().onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        mIChannelAPI.onResume(activity);
        MasterAPI.getInstance().onResume(activity);

    }

    @Override
    public void onPause(Activity activity) {
        mIChannelAPI.onPause(activity);
        MasterAPI.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        mIChannelAPI.onStop(activity);
        MasterAPI.getInstance().onStop(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        mIChannelAPI.onRestart(activity);
        MasterAPI.getInstance().onRestart(activity);
    }

    /**
     * Only the channel receives new intents. MasterAPI is not told.
     */
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        mIChannelAPI.onNewIntent(activity, intent);
    }

    /**
     * Created on the first onCreate and never cleared, so later onCreate calls register the same
     * instance again.
     */
    private MsgBroadcastReceiver mMsgBroadcastReceiver;

    @Override
    public void onBackPressed(Activity activity) {
        // Only the channel is told of back presses.
        mIChannelAPI.onBackPressed(activity);

    }

    @Override
    public void onDestroy(Activity activity) {
        mIChannelAPI.onDestroy(activity);
        MasterAPI.getInstance().onDestroy(activity);


        if (mMsgBroadcastReceiver != null) {

            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered on this activity, for example when onDestroy is called twice.
            activity.unregisterReceiver(mMsgBroadcastReceiver);
        }
    }

    /**
     * Uses the same routing as pay. In mode 0, or with a login system other than 0, MasterAPI
     * handles the exit. Otherwise the channel's exit status and message are relayed to
     * exitListener when it is non-null.
     */
    @Override
    public void exit(final ExitListener exitListener) {
        Log.i(TAG, "start sp exit..." );
        if (sdkChannel == 0) {
            MasterAPI.getInstance().exit(exitListener);
        } else {
            if (MasterAPI.getInstance().getLoginSys() == 0) {
                mIChannelAPI.exit(new ExitListener() {
                    @Override
                    public void onExit(int status, String msg) {
                        if (exitListener != null) {
                            exitListener.onExit(status, msg);
                        }
                    }
                });
            } else {
                MasterAPI.getInstance().exit(exitListener);
            }
        }


    }


}

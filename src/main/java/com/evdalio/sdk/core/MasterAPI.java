/*
 * Acts as a single shared entry point between the game and the SDK's MainModel. init records
 * device and game parameters, loads configuration and starts the ad-attribution library that
 * MainSDK.getAdPlatform selects; login, setGameData, verificationLogin and the payment methods
 * then read the state it holds. The fields username, mGameParams, mGameData and mCpParams are
 * shared across calls, so the host must call init, then login, setGameData and verificationLogin
 * before reqPayOrder, or the payment checks stop with an error toast or broadcast. A payment runs
 * paySys, which asks MainModel for the pay type, then updatePayInfo, which chooses channel or
 * third-party pay. The lifecycle hooks pass activity events to the ad library and, after a flagged
 * payment, queue a delayed status query on mPayQueryHandler.
 */
package com.evdalio.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.qq.gdt.action.GDTAction;
import com.evdalio.sdk.HBView.view.Main_idcard_Dialog;
import com.evdalio.sdk.activity.MainDialog;
import com.evdalio.sdk.activity.SPWebviewActivity;
import com.evdalio.sdk.core.callback.CertificationCallback;
import com.evdalio.sdk.core.callback.ExitListener;
import com.evdalio.sdk.core.callback.LoginCallback;
import com.evdalio.sdk.core.callback.PayCallback;
import com.evdalio.sdk.core.callback.SPCallback;
import com.evdalio.sdk.entity.CPParams;
import com.evdalio.sdk.entity.ConfigInfo;
import com.evdalio.sdk.entity.GameData;
import com.evdalio.sdk.entity.GameParams;
import com.evdalio.sdk.entity.LoginResult;
import com.evdalio.sdk.entity.Notice;
import com.evdalio.sdk.entity.ParamsGenerate;
import com.evdalio.sdk.entity.PayOrder;
import com.evdalio.sdk.http.OKHttpCallback;
import com.evdalio.sdk.http.OkHttp;
import com.evdalio.sdk.http.OkHttpParams;
import com.evdalio.sdk.logic.Constant;
import com.evdalio.sdk.logic.MainModel;
import com.evdalio.sdk.master.CertificationInfoCallback;
import com.evdalio.sdk.utils.CommonUtil;
import com.evdalio.sdk.utils.FileManagerUtils;
import com.evdalio.sdk.utils.LogUtil;
import com.evdalio.sdk.utils.ToastUtils;
import com.evdalio.sdk.utils.XCommUtil;
import com.evdalio.sdk.utils.XDeviceManager;
import com.evdalio.sdk.utils.XDevicesUtil;
import com.evdalio.sdk.utils.XPreferenceUtil;
import com.evdalio.sdk.utils.XResourceUtil;
import com.evdalio.sdk.view.FloatManager;
import com.evdalio.sdk.view.MarqueeTextView;
import com.evdalio.sdk.view.Yx_QuickLogin;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterAPI {

    /**
     * The activity most recently passed to init or login. Dialogs, toasts, broadcasts and
     * MainModel calls all use it, so it has to be set before any other method runs.
     */
    private Activity mActivity;
    private MainModel mMainModel;
    private GameData mGameData;
    /**
     * An empty string means no one is logged in. thirdPay and updatePayInfo test it with
     * TextUtils.isEmpty, setUsername fills it, and logout resets it to empty.
     */
    private String username = "";
    private GameParams mGameParams;
    private WindowManager mWindowManager;
    private CPParams mCpParams;
    private PayOrder mPayOrder;
    private ConfigInfo mConfigInfo;
    /**
     * Replaced only when login receives a non-null listener, so a null argument keeps the earlier
     * callback for getLoginCallback.
     */
    private SPCallback<LoginResult> mLoginListener;
    /**
     * Set through setIsPay. onResume clears it when it schedules a status query, so each time the
     * flag is set at most one query is queued.
     */
    private boolean isPay;
    public static int SCREEN_ORIENTATION = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Written by reqPayOrder with the value MainModel.paySys reports. updatePayInfo treats 0 as
     * channel payment and any other value as third-party payment.
     */
    public static int payType;
    /**
     * Starts false and is set to true in init when any device check fires. Nothing shown resets it
     * afterwards.
     */
    public boolean isVirtualDevices;

    private boolean isSupportH5;

    /**
     * Controls the real-name dialog in thirdPay and the early return in showCertification. A
     * certification callback with code 1 sets it to true.
     */
    public boolean is_real_auth;
    public String gameurl;
    /**
     * onResume schedules a payment status query only while this is non-null.
     */
    public String pay_price;//支付金额
    public int vouchersStatus;
    public int mIsIdcardVerify;
    public int buoy;
    /**
     * Loaded by updateLoginSys from a local JSON file. getLoginSys uses it only when not under
     * review and obtainedStatus is 0.
     */
    public int mLoginSys;
    public int obtainedStatus;
    /**
     * 0 makes login open the H5 login page, and any other value shows the native quick-login
     * dialog. The constructor sets it to 1.
     */
    public int nativeStatus;//原生登录
    public static final int SDK_VERSION = 3;

    /**
     * Only defaults are set here. mConfigInfo starts as an empty ConfigInfo, so getConfigInfo
     * returns an object unless setConfigInfo is later given null.
     */
    private MasterAPI() {
        is_real_auth = false;
        isVirtualDevices = false;
        gameurl = "";
        isSupportH5 = false;
        vouchersStatus = 0;
        mIsIdcardVerify = 0;
        buoy = 0;
        mLoginSys = 0;
        isPay = false;
        mMainModel = new MainModel();
        obtainedStatus = 0;
        nativeStatus = 1;
        mConfigInfo = new ConfigInfo();

    }

    /**
     * The holder class is initialised on the first call, so the instance is built lazily and only
     * once. Because the constructor also builds mPayQueryHandler, the first call must come from a
     * thread that has a Looper.
     */
    public static MasterAPI getInstance() {
        return SPMasterAPIHolder.INSTANCE;
    }

    /**
     * Builds mGameParams from the gameConfig keys "game_id" and "sp_channel". Server fields hold
     * "-1" until setGameData supplies a real server id. initUrl runs before the model's requests
     * so the Constant URLs are in place. updateLoginSys reads mGameParams through getInstance, so
     * it has to run after mGameParams is built.
     */
    public void init(final Activity context, Map<String,String> gameConfig, int orientation, boolean isDebug) {
        mActivity = context;
        LogUtil.isDebug = isDebug;
        String imei;
        // Any one of the three checks is enough to mark the device as virtual. Here the flag is
        // only logged, and it is exposed through isVirtualDevices.
        if (XDevicesUtil.notHasLightSensorManager(context) || XDevicesUtil.isFeatures() || XDevicesUtil.checkIsNotRealPhone()) {
            isVirtualDevices = true;
        }
        LogUtil.i(Constant.TAG, "是否为模拟器: " + isVirtualDevices);

            mGameParams = new GameParams();
            String gameId = gameConfig.get("game_id");
            String referer = gameConfig.get("sp_channel");
            imei = XDeviceManager.getInstance().getImei(context);
            mGameParams.setGameId(gameId);
            mGameParams.setReferer(referer);
            mGameParams.setUnion("0");
            mGameParams.setDeveloperServer("-1");
            mGameParams.setAd_param("test");
            mGameParams.setPlatform(3);
            mGameParams.set_server("-1");
            mGameParams.setServer("-1");
            mGameParams.setDevice_imei(imei);
            // ORIENTATION_UNDEFINED falls back to the activity's current configuration. Any other
            // value is stored as given.
            if (orientation == Configuration.ORIENTATION_UNDEFINED) {
                mGameParams.setScreenOrientation(context.getResources().getConfiguration().orientation);
            } else {
                mGameParams.setScreenOrientation(orientation);
            }
            Log.w(Constant.TAG +"_CHANNEL", mGameParams.toString());
            // If SDK_IDCARD_VERIFY is missing or not numeric, Integer.parseInt throws
            // NumberFormatException and the rest of init does not run.
            mIsIdcardVerify = Integer.parseInt(MainSDK.getSdkBaseConfig().get("SDK_IDCARD_VERIFY"));

        CommonUtil.initDaoSession(context);
        initUrl();
        mMainModel.requestConfig(context);
        mMainModel.active(context);
        updateLoginSys();
        // getAdPlatform selects at most one attribution library: 1 is AppLog, 2 is TurboAgent, 3 is
        // GDTAction. Any other value sets up none of them.
        if(MainSDK.getAdPlatform() == 2){
            Log.i(Constant.TAG, "快手初始化");
            // The OAID proxy calls XDeviceManager each time the library asks for an OAID, so it
            // returns the current value rather than a value captured at init.
            TurboAgent.init(TurboConfig.TurboConfigBuilder.create(mActivity)
                    .setAppId(MainSDK.getSdkBaseConfig().get("kuaishou_appid"))
                    .setAppName(MainSDK.getSdkBaseConfig().get("kuaishou_name"))
                    .setOAIDProxy(new OAIDProxy() {
                        @Override
                        public String getOAID() {
                            return XDeviceManager.getInstance().getOAID();
                        }
                    }) // 设备提供方如果不对接OAID，则不需要实现该回调
                    .setEnableDebug(true)
                    .build());
        }
            Log.i(Constant.TAG, "imie: " + imei);
            Log.i(Constant.TAG, "OAID: " + XDeviceManager.getInstance().getOAID());
            // AppLog receives the IMEI as its user unique id before AppLog.init is called with the
            // config built from the base SDK settings.
            if(MainSDK.getAdPlatform() == 1) {
                Log.i(Constant.TAG, "头条初始化成功" + MainSDK.getSdkBaseConfig().get("teaagent_appid"));
                InitConfig config = new InitConfig(MainSDK.getSdkBaseConfig().get("teaagent_appid"), MainSDK.getSdkBaseConfig().get("teaagent_channel"));
                AppLog.setUserUniqueID(imei);
                AppLog.setEnableLog(false);
                config.setEnablePlay(true);
                AppLog.init(mActivity, config);
            }
            // This runs after TurboAgent.init above in the same call, so the library is
            // initialised before onAppActive.
            if(MainSDK.getAdPlatform() == 2){
                TurboAgent.onAppActive();
            }
            if(MainSDK.getAdPlatform() == 3){
                GDTAction.setUserUniqueId(imei);
            }

    }


    /**
     * sp登陆
     */
    public void login(Activity context, SPCallback<LoginResult> listener) {
        mActivity = context;
        // A null listener leaves the previous callback in place.
        if (listener != null) {
            this.mLoginListener = listener;
        }
        // With nativeStatus 0 the H5 login page at Constant.LOGIN_H5 opens in a web view. Any
        // other value shows the quick-login dialog.
        if(nativeStatus == 0) {
            XCommUtil.startWebViewActivity(mActivity, "", Constant.LOGIN_H5,"spsdk", true, null);
        } else {
            Yx_QuickLogin.getInstance(context).show();
        }

    }


    /**
     * 登出
     */
    public void logout() {
        //下线
        mCpParams = null;
        // Clearing username and mCpParams makes the payment checks in thirdPay, paySys and
        // updatePayInfo fail until the next login. Clearing the cookies drops the HTTP session.
        username = "";
        OkHttp.cleanCookie();
        FloatManager.getInstance(mActivity).removeView();
        FloatManager.getInstance(mActivity).clean();
    }

    public void setGameParams(GameParams params) {
        this.mGameParams = params;
    }

    public void validUser(String token, int type) {
        mMainModel.validUser(mActivity, token, type);
    }

    public SPCallback<LoginResult> getLoginCallback() {
        return mLoginListener;
    }


    public void setPayOrder(PayOrder payOrder) {
        this.mPayOrder = payOrder;
    }

    public void setConfigInfo(ConfigInfo configInfo) {
        this.mConfigInfo = configInfo;
    }

    public ConfigInfo getConfigInfo() {
        return mConfigInfo;
    }

    public GameParams getGameParams() {
        return mGameParams;
    }

    public void setGameData(GameData gameData) {
        this.mGameData = gameData;
        // Only data types 1 and 2 copy the server id into mGameParams and report to
        // MainModel.enterData. Other types are only stored. paySys rejects a server of "-1", so a
        // payment needs a type 1 or 2 call here first.
        if (mGameData != null) {
            if (mGameData.getDataType() == 1 || gameData.getDataType() == 2) {
                setServerID(mGameData.getServerid());
                mMainModel.enterData(mActivity, gameData, username);
            }
        }
    }

    public GameData getGameData() {
        return mGameData;
    }

    public boolean isVirtualDevices() {
        return this.isVirtualDevices;
    }

    public boolean isSupportH5() {
        return this.isSupportH5;
    }

    /**
     * Every case assigns the same BASE_H5_URL value.
     */
    public void initUrl() {
        switch (8) {
            case 1:
                Constant.BASE_H5_URL = "https://h5.example";
                break;
            case 2:
                Constant.BASE_H5_URL = "https://h5.example";
                break;
            case 3:
                Constant.BASE_H5_URL = "https://h5.example";
                break;
            case 4:
                Constant.BASE_H5_URL = "https://h5.example";
                break;
            case 5:
                Constant.BASE_H5_URL = "https://h5.example";
                break;
            case 6:
                Constant.BASE_H5_URL = "https://h5.example";
                break;
            case 7:
                Constant.BASE_H5_URL = "https://h5.example";
                break;
            case 8:
                Constant.BASE_H5_URL = "https://h5.example";
            default:
                Constant.BASE_H5_URL = "https://h5.example";
                break;
        }
        // This runs after BASE_H5_URL is assigned, so whatever it builds uses the new base.
        Constant.updateUrl();
    }

    public String getUsername() {
        return username;
    }

    public void setCpParams(CPParams cpParams) {
        this.mCpParams = cpParams;
    }


    public void setUsername(String username) {
        this.username = username;
    }

    public void setIsPay(boolean isPay)
    {
        this.isPay=isPay;
    }

    /**
     * Both server fields are written. paySys checks get_server, and updatePayInfo passes it to
     * channelPay.
     */
    private void setServerID(String serverID) {
        if (mGameParams != null) {
            mGameParams.setDeveloperServer(serverID);
            mGameParams.set_server(serverID);
        }
    }

    /**
     * MainModel.paySys calls this with the pay type, and reqPayOrder stores that value in payType.
     */
    public interface PaySysResult {
        void onResult(int type);
    }

    /**
     * 三方支付
     *
     * @param money
     * @param product_name
     * @param ext
     */
    public void thirdPay(String money, final String product_name, final String ext) {
        // The three checks run in this order, and each broadcasts its error code and returns
        // without paying. For example, with no setGameData call the result is 1001, even when the
        // user is not logged in.
        if (mGameData == null) {
            XCommUtil.sendBroadcast(mActivity, "无法获取游戏信息请确认已经进入游戏[错误码: 1001]");
            return;
        }
        if (mGameParams == null) {
            XCommUtil.sendBroadcast(mActivity, "游戏没有初始化,请初始化之后再支付[错误码: 1002]");
            return;
        }
        if (TextUtils.isEmpty(username)) {
            XCommUtil.sendBroadcast(mActivity, "您还没登陆,请登陆之后再支付[错误码: 1003]");
            return;
        }

        // The default is "", so an unset preference skips the real-name dialog. The dialog appears
        // only when the value is "1" and is_real_auth is false. Every other path calls
        // MainModel.thirdPay directly.
        String isIdcard = XPreferenceUtil.getPreference(mActivity,"IsShowIdcard","");
        final String price = money;
        final String productName = product_name;
        final String extInfo = ext;
        if(isIdcard != null) {
            if(isIdcard.equals("1")) {
                if(!is_real_auth){
                    final MainDialog dialog = new MainDialog(mActivity);
                    dialog.setCancelIsGone(true);
                    dialog.setTitleText("温馨提示");
                    dialog.setTipText("根据国家相关规定,不可向未实名用户提供付费服务");
                    dialog.setConfirmText("实名认证");
                    dialog.setOtherText("稍后认证");
                    // Confirm starts certification and does not pay, even when certification
                    // succeeds. The user has to start the payment again.
                    dialog.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            showCertification(new CertificationCallback() {
                                @Override
                                public void onResult(int code, String msg) {
                                    if(code == 1){
                                        ToastUtils.toastLong(mActivity,"认证成功,您已可以进行付费");
                                        is_real_auth= true;
                                    }
                                }
                            });
                        }
                    });
                    // "Later" still goes through with the payment after closing the dialog.
                    dialog.setOnOtherListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMainModel.thirdPay(mActivity, mGameData, username, price, productName, extInfo);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                } else {
                    mMainModel.thirdPay(mActivity, mGameData, username, price, productName, extInfo);
                }
            } else {
                mMainModel.thirdPay(mActivity, mGameData, username, price, productName, extInfo);
            }
        } else {
            mMainModel.thirdPay(mActivity, mGameData, username, price, productName, extInfo);
        }
    }

    /**
     * 展示认证界面
     */
    public void showCertification(CertificationCallback listener) {
        // When the user is already authenticated, only a toast is shown and the listener is never
        // called.
        if(is_real_auth) {
            ToastUtils.toastLong(mActivity, "您已实名认证!");
        } else {
            Main_idcard_Dialog.getInstance(mActivity).show();
            // The callback is attached after show, on the same dialog instance that getInstance
            // returns.
            Main_idcard_Dialog.getInstance(mActivity).setCertificationCallback(listener);
        }
    }

    /**
     * 获取认证信息
     */
    public void getCertificationInfo(CertificationInfoCallback listener) {
        // The callback is called with code 10 and age "0" on failure, 11 for an adult and 12 for a
        // minor. Other status values, and status 0 with is_adult outside 0 and 1, call nothing.
        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        String data = paramsGenerate.getHttpParams(Constant.ANTI_ADDICTION, 0);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String jsonStr, Object obj) {
                Log.i(Constant.TAG, jsonStr);
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    // optInt returns 0 for missing keys. A response without "status" or "is_adult"
                    // therefore counts as status 0 with a minor, giving code 12 with the parsed
                    // age.
                    int status = json.optInt("status");
                    int is_adult = json.optInt("is_adult");
                    int age = json.optInt("age");
                    String msg = json.optString("msg");
                    switch (status){
                        case -1:    //获取认证信息失败
                            if(listener != null){
                                listener.onResult(10,"0",msg);
                            }
                            break;
                        case 0:
                            if(is_adult == 1){   //已成年
                                if(listener != null){
                                    listener.onResult(11,String.valueOf(age), msg);
                                }
                            } else if(is_adult == 0){   //未成年
                                if(listener != null){
                                    listener.onResult(12,String.valueOf(age),msg);
                                }
                            }
                            break;
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    if(listener != null){
                        listener.onResult(10,"0",e.getMessage());
                    }
                }
            }
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                if(listener != null){
                    listener.onResult(10,"0",e.getMessage());
                }
            }
        });
    }

    /**
     * 退出游戏
     */
    public void exit(ExitListener exitListener) {
        // Both "继续游玩" buttons report 404 "继续游戏". Only confirm clears the floating view and reports
        // 1. Exiting is left to the listener.
        final MainDialog dialog = new MainDialog(mActivity);
        dialog.setCancelIsGone(true);
        dialog.setTitleText("退出");
        dialog.setTipText("大侠,您累了么,是否要退出游戏休息一下?");
        dialog.setCancelText("继续游玩");
        dialog.setOtherText("继续游玩");
        dialog.setConfirmText("休息一下");
        dialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (exitListener != null) {
                    exitListener.onExit(404, "继续游戏");
                }
            }
        });
        dialog.setOnOtherListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (exitListener != null) {
                    exitListener.onExit(404, "继续游戏");
                }
            }
        });
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatManager.getInstance(mActivity).clean();
                dialog.dismiss();
                if (exitListener != null) {
                    exitListener.onExit(1, "游戏正在退出");
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    //文件选择结果通过广播转发给网页回调
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored. The broadcast goes through mActivity, not the activity
        // argument.
        if (requestCode == SPWebviewActivity.FILE_CHOOSER_REQUEST) {
            Intent intent = new Intent();
            intent.setAction("action_js_callback_result");
            intent.putExtra("type", "file_select");
            intent.putExtra("resultCode", resultCode);
            intent.putExtra("data", data);
            mActivity.sendBroadcast(intent);
        }
    }

    /**
     * For each platform, a payment flagged with setIsPay and a non-null pay_price clears isPay and
     * posts a query 55000 ms later, using the platform number as the message code. For example,
     * platform 2, isPay true and pay_price "6" call onPageResume, set isPay to false, and about 55
     * s later call queryPayStatus(mActivity, 2). Platform 3 also logs START_APP on every resume.
     */
    public void onResume(Activity activity) {
        if(MainSDK.getAdPlatform() == 1) {
            if (isPay) {
                if (MainSDK.getAdPlatform() == 1) {
                    if (pay_price != null) {
                        isPay = false;
                        mPayQueryHandler.sendEmptyMessageDelayed(1, 55000);
                    }
                }
            }
        }
        if(MainSDK.getAdPlatform() == 2) {
            TurboAgent.onPageResume(activity);
            if (isPay) {
                if (MainSDK.getAdPlatform() == 2) {
                    if (pay_price != null) {
                        isPay = false;
                        mPayQueryHandler.sendEmptyMessageDelayed(2, 55000);
                    }
                }
            }
        }
        if(MainSDK.getAdPlatform() == 3) {
            GDTAction.logAction("START_APP");
            if (isPay) {
                if (MainSDK.getAdPlatform() == 3) {
                    if (pay_price != null) {
                        isPay = false;
                        mPayQueryHandler.sendEmptyMessageDelayed(3, 55000);
                    }
                }
            }
        }
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that built the singleton. Message
     * codes 1 to 3 map directly to the platform argument of queryPayStatus, and other codes are
     * ignored.
     */
    private Handler mPayQueryHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    mMainModel.queryPayStatus(mActivity, 1);
                    break;
                case 2:
                    mMainModel.queryPayStatus(mActivity, 2);
                    break;
                case 3:
                    mMainModel.queryPayStatus(mActivity, 3);
                    break;
                default:
                    break;
            }
        }
    };

    public void onRestart(Activity activity) {
    }

    public void onPause(Activity activity) {
        if(MainSDK.getAdPlatform() == 2){
            TurboAgent.onPagePause(activity);
        }
    }

    public void onStart(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        // Removing every pending message stops a status query posted less than 55 s before destroy
        // from running against a destroyed activity.
        mPayQueryHandler.removeCallbacksAndMessages(null);
    }

    public void onStop(Activity activity) {
    }

    public void startScrollText(Activity activity) {
        OkHttpParams params = new OkHttpParams();
        // mGameParams must already be built by init; a null value here throws before any request
        // is sent.
        params.put("game_id", mGameParams.getGameId());
        params.put("version", XDeviceManager.getVersionName(activity) + "");
        params.put("json", 1);
        OkHttp.getInstance(activity).post(Constant.SCROLL_TEXT_URL, params, new OKHttpCallback<Notice>() {
            @Override
            public void onSuccess(String json, final Notice data) {
                // A notice is shown only when its status is 1. showScrollText adds windows and
                // dialogs, so it is posted to the UI thread.
                if (data.getData() != null && data.getData().getStatus() == 1) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showScrollText(data.getData());
                        }
                    });
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

public int getObtainedStatus(){
        return obtainedStatus;
}

    public int getNativeStatus(){
        return nativeStatus;
    }
    public int getLoginSys(){
        // While under review, obtainedStatus is returned as is, including 0. Otherwise a non-zero
        // obtainedStatus wins. For example, obtainedStatus 0 and mLoginSys 2 give 2, while
        // obtainedStatus 3 gives 3.
        if(MainSDK.isReview){//审核状态使用后台状态
           return obtainedStatus;
        } else {//审核完成后后台状态为0时使用本地状态
            if (obtainedStatus == 0) {
                return mLoginSys;
            } else {
                return obtainedStatus;
            }
        }
    }
    public void showScrollText(final Notice.DataBean data) {
        // Start and end times are compared in epoch seconds. A notice shows only while start <=
        // now < end, and remainingSeconds is the number of seconds it has left. For example, start
        // 1000, end 1600 and now 1300 give remainingSeconds 300, so the timer runs for 300000 ms.
        long time = System.currentTimeMillis() / 1000;
        long remainingSeconds = data.getEnd_time() - time;
        if ((time >= data.getStart_time()) && (time < data.getEnd_time())) {
            // Type 1 shows a scrolling overlay and type 2 shows a dialog. Any other type shows
            // nothing.
            int showType = data.getType();
            switch (showType) {
                case 1:
                    final View view = View.inflate(mActivity, XResourceUtil.getLayoutId(mActivity, "yx_marquee_text_layout"), null);
                    final MarqueeTextView autoScroll = view.findViewById(XResourceUtil.getId(mActivity, "auto_scroll_text"));
                    final LinearLayout gotoView = view.findViewById(XResourceUtil.getId(mActivity, "goto_webview"));
                    ImageView closeView = view.findViewById(XResourceUtil.getId(mActivity, "close_marquee"));
                    // When scrolling stops, the link bar is hidden, and the close button stays.
                    autoScroll.setMarqueeScrollListener(new MarqueeTextView.MarqueeScrollListener() {
                        @Override
                        public void onScrollStatus(boolean status) {
                            if (!status) {
                                gotoView.setVisibility(View.GONE);
                            }
                        }
                    });
                    autoScroll.setText(data.getNotice());
                    autoScroll.setCircleTimes(5);
                    autoScroll.setSpeed(80);
                    autoScroll.startScrollShow();
                    autoScroll.run();
                    gotoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = data.getLink();
                            XCommUtil.startWebViewActivity(mActivity, mActivity.getString(XResourceUtil.getStringId(mActivity, "title_bulletin")), url, SPWebviewActivity.class);
                        }
                    });
                    // Closing removes the overlay at once. The timer's onFinish checks getParent,
                    // so it does not remove the overlay a second time.
                    closeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoView.setVisibility(View.GONE);
                            mWindowManager.removeView(view);
                        }
                    });
                    WindowManager.LayoutParams params;
                    // The window is added through the activity's WindowManager. Removing it later
                    // uses the same mWindowManager field.
                    mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
                    params = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    mWindowManager.addView(view, params);
                    // Only onFinish does any work. The countdown length comes from
                    // remainingSeconds computed above.
                    new CountDownTimer(remainingSeconds * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            gotoView.setVisibility(View.GONE);
                            // 用户可能已手动关闭
                            if (view.getParent() != null) {
                                mWindowManager.removeView(view);
                            }
                        }
                    }.start();
                    break;
                case 2:
                    // With the cancel and other buttons hidden, confirm is the only button. It
                    // opens the notice link and closes the dialog.
                    final MainDialog dialog = new MainDialog(mActivity);
                    dialog.setCancelIsGone(true);
                    dialog.setOtherIsGone(true);
                    dialog.setTipText(data.getNotice());
                    dialog.setTitleText("公告");
                    dialog.setConfirmText("查看详情");
                    dialog.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            XCommUtil.startWebViewActivity(mActivity, mActivity.getString(XResourceUtil.getStringId(mActivity, "title_bulletin")), data.getLink(), SPWebviewActivity.class);
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancelable(true);
                    dialog.show();
                    break;
            }
        }
    }

    //登陆验证是否合法
    public void verificationLogin(CPParams cpParams, LoginCallback callback) {
        // mCpParams is stored before the request, whatever the result, so paySys can see the
        // channel name. mGameParams has to exist, because its referer is read here.
        mCpParams = cpParams;
        mMainModel.verificationLogin(mActivity, cpParams, mGameParams.getReferer(), callback);
    }

    /**
     * 创建订单(服务端支付)
     * @param price
     * @param ext
     * @param product_id
     * @param product_name
     * @param callback
     */
    public void reqPayOrder(final String price, final String ext, final String product_id, final String product_name, final PayCallback callback) {
        // Delegates with a null CPParams, and that null is passed on to channelPay.
        reqPayOrder(price, ext, product_id, product_name, null, callback);
    }

    public void updateApk() {
        if(mMainModel != null){
            // If setConfigInfo has not yet been called, the version code and download URL come
            // from the empty ConfigInfo built in the constructor.
            mMainModel.requestVersionInfo(mActivity,mConfigInfo.getVersion_code(),mConfigInfo.getDownload_url());
        }
    }

    /**
     * 创建订单(服务端支付)
     * @param price
     * @param ext
     * @param product_id
     * @param product_name
     * @param cpParams
     * @param callback
     */
    public void reqPayOrder(final String price, final String ext, final String product_id, final String product_name, final CPParams cpParams, final PayCallback callback) {
        //支付系统开关
        paySys(new PaySysResult() {
            @Override
            public void onResult(int type) {
                payType = type;
                updatePayInfo(price, ext, product_id, product_name, cpParams, callback);
            }
        });
    }

    public PayOrder getPayOrder() {
        // The object is created lazily, and the same object is returned until setPayOrder replaces
        // it.
        if(mPayOrder == null){
            this.mPayOrder = new PayOrder();
        }
        return mPayOrder;
    }

    public void updateLoginSys() {
        // Only the last segment of the package name goes into the file name. For example, package
        // "com.demo.game" and game id "100" give "yx_100_game_login_sys.json" under
        // BASE_FILE_PATH. A missing file or invalid JSON leaves mLoginSys unchanged, and a missing
        // "status" sets it to 0.
        String packName = mActivity.getPackageName();
        packName = packName.substring(packName.lastIndexOf(".") + 1);
        String path = FileManagerUtils.BASE_FILE_PATH + "/yx_" + MasterAPI.getInstance().getGameParams().getGameId() + "_" + packName + "_login_sys.json";
        if (FileManagerUtils.exists(path)) {
            String json = FileManagerUtils.readFile(path);
            try {
                JSONObject object = new JSONObject(json);
                mLoginSys = object.optInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 支付系统
     */
    public void paySys(PaySysResult result){
        // The checks run in order. A missing init shows a toast and then throws. A missing channel
        // name or a server still at "" or "-1" shows a toast and returns without calling result,
        // so reqPayOrder never reaches updatePayInfo and its PayCallback is not called.
        if (mGameParams == null) {
            Toast.makeText(mActivity, "[错误码: 1002]游戏未能正常初始化,请重启游戏", Toast.LENGTH_SHORT).show();
            throw new RuntimeException("请初始化SDK");
        } else if (mCpParams == null || TextUtils.isEmpty(mCpParams.getCpName())) {
            Toast.makeText(mActivity, "[错误码: 1004]无法获取渠道信息,请确认是否登陆", Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(mGameParams.get_server()) || "-1".equals(mGameParams.get_server())) {
            Toast.makeText(mActivity, "[错误码: 1001]无法获取服务器信息,请重新登陆游戏", Toast.LENGTH_SHORT).show();
            return;
        }
        mMainModel.paySys(mActivity, result);
    }

    /**
     * 更新支付信息
     * @param price
     * @param ext
     * @param product_id
     * @param product_name
     * @param cpParams
     * @param callback
     */
    private void updatePayInfo(String price, String ext, String product_id, String product_name, CPParams cpParams, PayCallback callback) {
        if (!TextUtils.isEmpty(username)){
            // A payType of 0 uses the channel payment. Anything else goes through thirdPay,
            // which repeats its own game-data, init and login checks.
            if (payType==0) {
                // Channel payment uses the channel name and data saved by verificationLogin,
                // together with the server set by setGameData.
                mMainModel.channelPay(mActivity, price, ext, product_id, product_name, cpParams, mCpParams.getCpName(), mCpParams.getCPData(), username, mGameParams.get_server(), callback);
            }else{
                thirdPay(price, product_name, ext);
            }
        } else {
            // This is reached only if username was cleared between verificationLogin and the
            // pay-type result. No PayCallback is called here.
            XCommUtil.sendBroadcast(mActivity, "您还没登陆,请登陆后支付");
        }
    }

    private static class SPMasterAPIHolder {
        private static final MasterAPI INSTANCE = new MasterAPI();
    }
}

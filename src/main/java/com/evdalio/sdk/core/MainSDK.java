/*
 * Sets up the SDK. It records the review flag and the channel API, starts loading the X5 WebView
 * core, loads two required property files from assets, derives an ad platform code from the
 * channel name and configures Bugly crash reporting. The loaded maps and the platform code live in
 * static fields that the getters return, so the maps are null and the code is 0 until init has
 * run.
 */
package com.evdalio.sdk.core;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.evdalio.sdk.master.IChannelAPI;
import com.evdalio.sdk.utils.CommonUtil;
import com.evdalio.sdk.utils.XDeviceManager;
import com.evdalio.sdk.utils.XDevicesUtil;

import java.util.Map;

public class MainSDK {
    private static Map<String, String> mSdkBaseConfig;
    private static Map<String, String> mGameConfig;
    /**
     * 0 by default; init sets 1, 2 or 3 from substrings of sp_channel.
     */
    private static int adPlatform = 0;
    public static boolean isReview = false;

    public static void init(final Context context, final IChannelAPI channelAPI, boolean isReview) {
        MainSDK.isReview = isReview;
        MainController.getInstance().setChannelAPI(channelAPI);

        // init does not wait for this callback, which only logs whether the X5 core loaded.
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {

            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean x5Loaded) {

                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.d("yxsdk", " X5内核初始化" + x5Loaded);
            }
        });


        mSdkBaseConfig = CommonUtil.getAssetPropConfig(context, "unicorn_plugin_config.properties");
        // A missing file aborts init with a RuntimeException before any later step runs, so the
        // platform code and Bugly are not set up.
        if (mSdkBaseConfig == null) {
            throw new RuntimeException("文件'unicorn_plugin_config.properties'未找到,请添加该文件至Assets目录下");
        }
        mGameConfig = CommonUtil.getAssetPropConfig(context, "unicorn_game_config.properties");
        if (mGameConfig == null) {
            throw new RuntimeException("文件'unicorn_game_config.properties'未找到,请添加该文件至Assets目录下");
        }

        // 按渠道名区分投放平台
        String sp_channel = mGameConfig.get("sp_channel");
        // Checks run in order and the first match wins, so a channel containing both "ks" and
        // "gdt" gives 2; with no sp_channel key, adPlatform keeps its earlier value.
        if (sp_channel != null) {
            if (sp_channel.contains("jrtt")) {
                adPlatform = 1;
            } else if (sp_channel.contains("ks")) {
                adPlatform = 2;
            } else if (sp_channel.contains("gdt")) {
                adPlatform = 3;
            } else {
                adPlatform = 0;
            }
        }

        // If bugly_id is absent, null is passed as the app id.
        initBugly(context, mSdkBaseConfig.get("bugly_id"));
    }

    public static Map<String, String> getSdkBaseConfig() {
        return mSdkBaseConfig;
    }

    public static Map<String, String> getGameConfig() {
        return mGameConfig;
    }

    public static int getAdPlatform() {
        return adPlatform;
    }

    /**
     * 初始化腾讯Bugly的各项配置
     */
    private static void initBugly(Context context, String appId) {
        String packageName = context.getPackageName();
        String processName = XDevicesUtil.getAppProcessName(context);
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppPackageName(packageName);
        strategy.setAppVersion(XDeviceManager.getVersionName(context));
        // Crash reports are uploaded only from the process whose name equals the package name, or
        // when the process name cannot be found.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));

        CrashReport.initCrashReport(context, appId, false, strategy);
    }


}

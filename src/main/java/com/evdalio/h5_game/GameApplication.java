package com.evdalio.h5_game;

import android.app.Application;

import com.evdalio.sdk.core.MainSDK;
import com.evdalio.sdk.master.SdkChannel;

/**
 * The app's start: the SDK is set up with the app's channel before SysWebViewActivity runs
 * UnicornSDK.onCreate.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MainSDK.init(this, new SdkChannel(), false);
    }
}

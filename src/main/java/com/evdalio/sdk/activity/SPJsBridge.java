package com.evdalio.sdk.activity;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;

import com.evdalio.sdk.entity.LoginUserInfo;
import com.evdalio.sdk.http.OkHttp;
import com.evdalio.sdk.logic.LoginModel;
import com.evdalio.sdk.utils.ToastUtils;
import com.google.gson.Gson;

/**
 * The object a page of SPWebviewActivity reaches the SDK by, under the name in its "js_name"
 * extra. Calls arrive on the page's JavaScript thread and run on the main thread.
 */
public class SPJsBridge {
    private final Activity mActivity;
    private final boolean mIsLogin;

    public SPJsBridge(Activity activity, boolean isLogin) {
        mActivity = activity;
        mIsLogin = isLogin;
    }

    /**
     * On the H5 login page: the server's /login answer. A success completes the login as the
     * native screens do, in the page's session, and closes the page; a refusal shows its message.
     */
    @JavascriptInterface
    public void login(String answer) {
        if (!mIsLogin) {
            return;
        }
        final LoginUserInfo data = new Gson().fromJson(answer, LoginUserInfo.class);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data.getStatus() != 0) {
                    ToastUtils.toastShort(mActivity, data.getMsg());
                    return;
                }
                String url = mActivity.getIntent().getStringExtra("url");
                OkHttp.getInstance(mActivity).saveCookies(url, CookieManager.getInstance().getCookie(url));
                new LoginModel(mActivity).loginComplete(data, "");
                mActivity.finish();
            }
        });
    }
}

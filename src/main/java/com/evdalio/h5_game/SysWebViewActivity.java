/*
 * Hosts an H5 game in a full-screen WebView behind an SDK login, with a splash image and a start
 * button shown until login succeeds. onCreate reads an asset properties file and initializes the
 * SDK; an init result of 1 posts LOAD_GAME to the main-thread Handler, which builds the JavaScript
 * bridge, configures the WebView and starts a "relogin" login. Bridge callbacks post LOGIN_START,
 * LOGIN_SUCCESS or LOGIN_FAILURE back to that Handler, which toggles the start button and loads
 * the game URL. The fields url, isFirstLoad and beforeFirstLogin are shared between these
 * callbacks, the click listeners and the logout listener.
 */
package com.evdalio.h5_game;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evdalio.h5_game.utils.AndroidBug5497Workaround;
import com.evdalio.h5_game.utils.OnReturnValue;
import com.evdalio.h5_game.utils.QWebView;
import com.evdalio.h5_game.utils.SysDSBridgeApi;
import com.evdalio.sdk.UnicornSDK;
import com.evdalio.sdk.activity.MainDialog;
import com.evdalio.sdk.core.MasterAPI;
import com.evdalio.sdk.core.callback.ExitListener;
import com.evdalio.sdk.core.callback.InitCallback;
import com.evdalio.sdk.core.callback.LogoutCallback;
import com.evdalio.sdk.core.callback.SPCallback;
import com.evdalio.sdk.entity.LoginResult;
import com.evdalio.sdk.utils.ToastUtils;
import com.evdalio.sdk.utils.XCommUtil;
import com.evdalio.sdk.utils.XNetworkUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

/**
 * Every UI change driven by SDK or bridge callbacks is routed through mHandler or mWebView.post,
 * so view updates run on the main thread whatever thread the callback arrives on.
 */
public class SysWebViewActivity extends AppCompatActivity {

    /**
     * Message codes for mHandler; they only need to be distinct from one another, so LOGIN_SUCCESS
     * is 1 while the rest are 201 to 203.
     */
    private final static int LOGIN_SUCCESS = 1;     // 登录成功控制启动游戏界面显示
    private final static int LOGIN_START = 201;     // 登录开始
    private final static int LOGIN_FAILURE = 202;   // 登录失败控制启动游戏界面显示
    private final static int LOAD_GAME = 203;       // 加载游戏

    private ImageView mImageView;
    private ProgressBar mProgressBar;
    private QWebView mWebView;
    private Handler mHandler;
    private TextView mRefreshGame;
    private ImageView mStartGame;
    private SysDSBridgeApi mDsBridgeApi;
    private Map<String, String> h5Config;
    /**
     * Set from the start_page config key; when true the splash image is kept over the WebView
     * during loads instead of being hidden.
     */
    private boolean mIsShowStartPage = false;
    /**
     * These four values are copied from the LoginResult in onSuccess each time a login succeeds.
     */
    private String sessionId;
    private String token;
    private long timestamp;
    private String username;

    // 是否第一次加载
    private boolean isFirstLoad = true;

    /**
     * Both values of this flag lead startInit to post the same LOAD_GAME message.
     */
    private boolean dynamicUrl = true;
    /**
     * Stays true until the first LOGIN_SUCCESS; while true, a LOGIN_START message shows the start
     * button, afterwards it hides it.
     */
    private boolean beforeFirstLogin = true;

    /**
     * H5游戏地址
     */
    String url = "";
    /**
     * The debug URL entry row: mEtUrl holds a typed address and mTvPutIn loads it, visible only
     * when is_debug is "1".
     */
    private EditText mEtUrl;
    private TextView mTvPutIn;
    private LinearLayout mLlUrlEnter;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_webview);

        // Applied right after setContentView so it can act on the already inflated content view.
        AndroidBug5497Workaround.assistActivity(this);

        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //透明导航栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);


        // The properties asset must define game_url, start_page and is_debug; start_page and
        // is_debug are compared with equals on the looked-up value, so a missing key fails in
        // onCreate.
        h5Config = XCommUtil.getAssetPropConfig(this, "unicorn_game_config.properties");

        // findView must run after h5Config is read because it reads is_debug, and it creates
        // mHandler, which startInit relies on later.
        findView();


        url = h5Config.get("game_url");
        mIsShowStartPage = h5Config.get("start_page").equals("1");


        // The SDK reports its init outcome through this callback: code 1 continues to startInit,
        // 404 shows a one-button dialog with the SDK message, and any other code does nothing.
        UnicornSDK.getInstance().onCreate(this, savedInstanceState, Configuration.ORIENTATION_PORTRAIT, new InitCallback() {

            @Override
            public void onResult(int code, String msg) {
                switch (code) {
                    case 1:
                        startInit();
                        break;
                    case 404:
                        final MainDialog dialog = new MainDialog(SysWebViewActivity.this);
                        dialog.setCancelIsGone(true);
                        dialog.setConfirmText("确定");
                        dialog.setTipText(msg);
                        dialog.setOnConfirmListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                finish();
                                // Confirming the 404 dialog finishes the activity and then ends
                                // the whole process, so the app does not stay running without an
                                // initialized SDK.
                                System.exit(0);
                            }
                        });
                        dialog.show();
                        break;


                }
            }
        });
    }

    private void findView() {
        mWebView = findViewById(R.id.wb_dream_web);
        mImageView = findViewById(R.id.img_logo);
        mProgressBar = findViewById(R.id.progress_bar);
        mStartGame = findViewById(R.id.start_game);
        mRefreshGame = findViewById(R.id.refresh_game);
        mTvPutIn = findViewById(R.id.tv_put_in);
        mEtUrl = findViewById(R.id.et_url);
        mLlUrlEnter = findViewById(R.id.ll_url_enter);


        mImageView.setVisibility(View.VISIBLE);


        if (h5Config.get("is_debug").equals("1")) {
            mLlUrlEnter.setVisibility(View.VISIBLE);
        } else {
            mLlUrlEnter.setVisibility(View.GONE);
        }


        // The no-argument Handler binds to the looper of the thread that creates it, which is the
        // main thread here because findView runs from onCreate.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOGIN_SUCCESS:
                        // Clearing this flag makes later LOGIN_START messages hide the start
                        // button instead of showing it.
                        beforeFirstLogin = false;
                        mImageView.setImageDrawable(null);
                        mImageView.setVisibility(View.GONE);
                        mStartGame.setVisibility(View.GONE);


                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                // The SDK-supplied game URL takes priority: if it is non-empty and
                                // starts with "http" it replaces url, otherwise the game_url value
                                // from the config stays. For example an empty gameurl leaves the
                                // config address in place, and later refreshes reuse whichever
                                // address was stored.
                                String gameurl = MasterAPI.getInstance().gameurl;
                                if (!TextUtils.isEmpty(gameurl) && gameurl.startsWith("http")) {
                                    url = gameurl;
                                }

                                // 加载H5游戏地址
                                mWebView.loadUrl(url);
                                // The same URL is also passed to the cache interceptor together
                                // with the WebView's user agent, so the interceptor can serve the
                                // page's resources from shouldInterceptRequest.
                                WebViewCacheInterceptorInst.getInstance().loadUrl(url, mWebView.getSettings().getUserAgentString());
                            }
                        });


                        break;
                    case LOGIN_START:
                        if (beforeFirstLogin) {
                            mStartGame.setVisibility(View.VISIBLE);
                        } else {
                            mStartGame.setVisibility(View.GONE);
                        }

                        break;
                    case LOGIN_FAILURE:
                        mStartGame.setVisibility(View.VISIBLE);

                        break;
                    // init must precede login because it creates mDsBridgeApi and registers it on
                    // the WebView; the "relogin" tag is what makes onSuccess forward the result to
                    // the page.
                    case LOAD_GAME:
                        init();
                        mDsBridgeApi.login("relogin");


                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

    }

    private long mLastTime = 0;

    /**
     * Called once the SDK reports a successful init. It either shows the full-bleed splash image
     * or hides the logo, then defers the bridge setup and first login to the Handler.
     */
    private void startInit() {
        if (mIsShowStartPage) {
            // 显示启动页
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageView.setPadding(0, 0, 0, 0);
            mImageView.setImageResource(R.mipmap.start_game_bg);
        } else mImageView.setVisibility(View.GONE);
        if (dynamicUrl) {
            mHandler.sendEmptyMessage(LOAD_GAME);
        } else {
            mHandler.sendEmptyMessage(LOAD_GAME);
        }
    }


    private void init() {
        // The SPCallback keeps the method tag of the login in progress in methodName, so onSuccess
        // can tell whether it was started with "relogin".
        mDsBridgeApi = new SysDSBridgeApi(this, new SPCallback<LoginResult>() {
            String methodName;

            @Override
            public void onStartLogin(int code, String method) {
                methodName = method;
                mHandler.sendEmptyMessage(LOGIN_START);
            }

            @Override
            public void onShowCertificationInf(int code, String msg) {
                // The message is JSON-encoded with Gson and passed to the page's
                // showCertificationInf handler; the handler's return value is ignored.
                mWebView.callHandler("showCertificationInf", new Object[]{new Gson().toJson(msg)}, new OnReturnValue<String>() {

                    @Override
                    public void onValue(String s) {

                    }
                });
            }

            @Override
            public void onGetCertificationInf(int code, String msg) {
                // Same pattern as above but for the page's getCertificationInf handler; the return
                // value is ignored.
                mWebView.callHandler("getCertificationInf", new Object[]{new Gson().toJson(msg)}, new OnReturnValue<String>() {

                    @Override
                    public void onValue(String s) {

                    }
                });
            }


            @Override
            public void onSuccess(int code, LoginResult loginResult) {
                username = loginResult.getUsername();
                sessionId = loginResult.getSession_id();
                token = loginResult.getToken();
                timestamp = loginResult.getTimestamp();
                // The page's loginSuccess handler receives the whole LoginResult as JSON only for
                // logins tagged "relogin". LOGIN_SUCCESS is posted for every successful login
                // either way.
                if ("relogin".equals(methodName)) {
                    mWebView.callHandler("loginSuccess", new Object[]{new Gson().toJson(loginResult)}, new OnReturnValue<String>() {

                        @Override
                        public void onValue(String s) {

                        }
                    });
                }
                mHandler.sendEmptyMessage(LOGIN_SUCCESS);

            }

            @Override
            public void onFailure(int code) {
                // The failure code is not inspected; any failure shows the start button so the
                // player can retry.
                mHandler.sendEmptyMessage(LOGIN_FAILURE);

            }
        });


        // On logout the game page is torn down and the start screen restored after a delay.
        UnicornSDK.getInstance().setLogoutListener(new LogoutCallback() {
            @Override
            public void onResult() {
                // With a 1300 ms total and 1000 ms interval, onFinish runs about 1.3 seconds after
                // logout; onTick does nothing.
                new CountDownTimer(1300, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        /**显示开始游戏按钮**/
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mStartGame.setVisibility(View.VISIBLE);
                                // Resetting isFirstLoad lets the progress callback treat the next
                                // game load as a first load again.
                                isFirstLoad = true;
                                mImageView.setVisibility(View.VISIBLE);
                                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                mImageView.setPadding(0, 0, 0, 0);
                                mImageView.setImageResource(R.mipmap.start_game_bg);
                                if (null != mWebView) {
                                    mWebView.stopLoading();
                                    // Loading about:blank after stopLoading replaces the game
                                    // page, so the game no longer runs behind the start screen.
                                    mWebView.loadUrl("about:blank");
                                }
                            }
                        });
                    }
                }.start();
            }
        });


        // settingWeb has to run after mDsBridgeApi is assigned above, because it registers that
        // object with the WebView.
        settingWeb();


        mStartGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start button starts the same "relogin" login as LOAD_GAME, so a success both
                // notifies the page and reloads the game URL.
                mDsBridgeApi.login("relogin");


            }
        });

        mTvPutIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The typed address is trimmed and loaded as is, bypassing the url field,
                        // so a later refresh returns to the stored game URL.
                        String enteredUrl = mEtUrl.getText().toString().trim();
                        mWebView.loadUrl(enteredUrl);
                        WebViewCacheInterceptorInst.getInstance().loadUrl(enteredUrl, mWebView.getSettings().getUserAgentString());
                    }
                });
            }
        });


        /***重新加载**/
        mRefreshGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection the refresh button stays visible and only a toast
                // is shown; otherwise the stored url is reloaded and the splash is restored when
                // the start page is enabled.
                if (!XNetworkUtil.isNetworkConnected(SysWebViewActivity.this)) {
                    ToastUtils.toastLong(SysWebViewActivity.this, R.string.yx_no_network);
                } else {
                    mRefreshGame.setVisibility(View.GONE);

                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            // 加载H5游戏地址
                            mWebView.loadUrl(url);
                            WebViewCacheInterceptorInst.getInstance().loadUrl(url, mWebView.getSettings().getUserAgentString());
                            mStartGame.setVisibility(View.GONE);
                            if (mIsShowStartPage) {
                                isFirstLoad = true;
                                mImageView.setVisibility(View.VISIBLE);
                                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                mImageView.setPadding(0, 0, 0, 0);
                                mImageView.setImageResource(R.mipmap.start_game_bg);
                            } else mImageView.setVisibility(View.GONE);
                        }
                    });
                }
            }

        });
    }

    /**
     * Configures the WebView for the game: JavaScript, DOM storage, default caching, zoom, wide
     * viewport and multiple windows, then installs the bridge object and the WebView and Chrome
     * clients.
     */
    private void settingWeb() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);     //默认缓存模式
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);     //设置网站内容缓存空间
        webSettings.setAllowFileAccess(true);   //设置允许访问文件数据
        webSettings.setUseWideViewPort(true);   //设置自适应屏幕，两者合用
        webSettings.setBuiltInZoomControls(true);   //显示缩放按钮
        webSettings.setSupportMultipleWindows(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadWithOverviewMode(true);  //自适应屏幕
        mWebView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));         // 支持透明背景
        // setBackgroundResource replaces the transparent colour set just before with the start
        // image as the WebView background.
        mWebView.setBackgroundResource(R.mipmap.start_game_bg);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(true);

        // 调试版才开启调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is switched on only when the app is built
            // debuggable, as read from the ApplicationInfo flags.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        // Registers the bridge object with the WebView, passing null as the second argument.
        mWebView.addJavascriptObject(mDsBridgeApi, null);
        // setAllowUniversalAccessFromFileURLs exists from API 16; on older versions it is looked
        // up by reflection, and a missing method or failed call is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        else {
            try {
                Class<?> clazz = mWebView.getSettings().getClass();
                Method method = clazz.getMethod(
                        "setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(mWebView.getSettings(), true);
                }

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }


        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                WebViewCacheInterceptorInst.getInstance().loadUrl(url, mWebView.getSettings().getUserAgentString());
                return true;
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                WebViewCacheInterceptorInst.getInstance().loadUrl(request.getUrl().toString(), mWebView.getSettings().getUserAgentString());


                return true;
            }


            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // When a page finishes while the device is offline, the refresh button is shown so
                // the player can retry; otherwise it is hidden.
                if (!XNetworkUtil.isNetworkConnected(SysWebViewActivity.this)) {
                    mRefreshGame.setVisibility(View.VISIBLE);
                } else {
                    mRefreshGame.setVisibility(View.GONE);
                }

                super.onPageFinished(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Both shouldInterceptRequest variants defer to the cache interceptor; if it
                // returns null, the WebView fetches the resource normally.
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
            }
        });

        // 页面进度条
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // The progress bar is hidden at 100 and otherwise shown with the current value.
                // For example, steps of 10, 70 and 100 show the bar at 10 and 70, then hide it.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    mProgressBar.setProgress(newProgress);//设置进度值

                    if (mIsShowStartPage) {
                        // isFirstLoad is cleared on the first progress below 100 once the start
                        // page is enabled, and set again by logout and refresh.
                        if (isFirstLoad) {
                            // 首次加载进去
                            isFirstLoad = false;
                        }
                    }

                }

                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }


        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // Permission results are forwarded to the SDK after the framework handles them.
        UnicornSDK.getInstance().onRequestPermissionsResult(this,
                requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the SDK's exit flow; only an exit code of 1 finishes the activity and
        // ends the process, and any other code leaves the game running.
        UnicornSDK.getInstance().exit(new ExitListener() {
            @Override
            public void onExit(int code, String msg) {
                if (code == 1) {
                    finish();
                    System.exit(0);
                }
            }
        });

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed on to the SDK, which may have started the other activity.
        UnicornSDK.getInstance().onActivityResult(this, requestCode,
                resultCode, data);
    }


    @Override
    protected void onStart() {
        // Each lifecycle callback is forwarded to the SDK; onResume and onPause also resume and
        // pause the WebView.
        UnicornSDK.getInstance().onStart(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        UnicornSDK.getInstance().onResume(this);
        mWebView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        UnicornSDK.getInstance().onPause(this);
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        UnicornSDK.getInstance().onStop(this);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        UnicornSDK.getInstance().onRestart(this);
        super.onRestart();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this new intent rather than the one that
        // first started the activity.
        setIntent(intent);
        UnicornSDK.getInstance().onNewIntent(this, intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        UnicornSDK.getInstance().onDestroy(this);
        // Pending Handler messages are removed first so a late LOGIN_SUCCESS or LOAD_GAME cannot
        // touch the WebView after destroy.
        mHandler.removeCallbacksAndMessages(null);
        // resumeTimers applies to every WebView in the process, not only this one.
        mWebView.resumeTimers();
        mWebView.destroy();//销毁
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }


}

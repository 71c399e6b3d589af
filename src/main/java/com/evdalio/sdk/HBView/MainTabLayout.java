/*
 * Shows a full-screen account-centre dialog with three tabs: an account page, a red packet web
 * page and a gift web page. findViewById builds the tabs, caches the views, configures the red
 * packet WebView, then starts the WeChat status request and fills the settings labels from config
 * and stored preferences. setListener switches the visible panel and reloads each tab's content on
 * selection, and also routes button clicks to onClick. Most buttons hide this dialog, open a child
 * dialog and register a callback that shows this dialog again on success. WeChat binding results
 * come back as a broadcast caught by WxCallBackReceiver between onStart and onStop, which posts
 * the bind request and refreshes the nickname and avatar.
 */
package com.evdalio.sdk.HBView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.evdalio.sdk.HBView.view.Main_BindMobileDialog;
import com.evdalio.sdk.HBView.view.Main_CustomerDialog;
import com.evdalio.sdk.HBView.view.Main_DialogTiXian;
import com.evdalio.sdk.HBView.view.Main_PasswordDialog;
import com.evdalio.sdk.HBView.view.Main_idcard_Dialog;
import com.evdalio.sdk.R;
import com.evdalio.sdk.core.MainController;
import com.evdalio.sdk.core.MasterAPI;
import com.evdalio.sdk.entity.ParamsGenerate;
import com.evdalio.sdk.http.OKHttpCallback;
import com.evdalio.sdk.http.OkHttp;
import com.evdalio.sdk.http.OkHttpParams;
import com.evdalio.sdk.logic.Constant;
import com.evdalio.sdk.master.OnLoginWxlinener;
import com.evdalio.sdk.master.OnStatusAccountLiener;
import com.evdalio.sdk.utils.ToastUtils;
import com.evdalio.sdk.utils.XPreferenceUtil;
import com.evdalio.sdk.utils.XResourceUtil;
import com.evdalio.sdk.view.BaseMainDialog;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MainTabLayout extends BaseMainDialog {
    private TabLayout tab_layout1;
    private LinearLayout giftbag_centre, Accountuser_centre, redPacket_centre;
    /**
     * Used as the Context for resource lookups, receiver registration, preferences, HTTP calls and
     * child dialogs.
     */
    private Context activity;
    private ImageView iv_backs;
    private TextView mTvTitle;
    private WebView mRedPacketWebView;
    private WebView mGiftWebView;

    private TextView yx_contact_servers;//contact server
    private TextView yx_pwd_update;//password change
    private TextView yx_ouite_login;//Logout
    private TextView yx_bindphone;//bind the phone
    private TextView yx_btn_idcard;//id card

    private RelativeLayout yx_identity_verification;//real name
    private RelativeLayout yx_bind_wx;//bind the WeChat
    private TextView yx_btn_money_tv, yx_Game_conversionMoney, yx_btn_wxbind_tv, yx_btn_tv_qq, yx_btn_tv_qq_group;//game balance, game cash out, wechat binding, qq, qq group
    private ImageView yx_head_img;
    private TextView yx_username_tv, tv_username;
    /**
     * Static, so the last listener set through setItemOnClickInterface is shared by every
     * instance; it is only invoked when the WeChat bind row is clicked.
     */
    private static OnLoginWxlinener mOnLoginWxlinener;
    private WxCallBackReceiver mWxCallBackReceiver;
    /**
     * Balance text from the last successful check request; it stays null until that request
     * returns status "0", and the cash-out branch of onClick parses it.
     */
    private String money;
    private String wechat_openid;

    public MainTabLayout(Context activity) {
        super(activity, true);
        this.activity = activity;
    }

    /**
     * Replaces any listener set earlier; passing null makes the WeChat bind row do nothing on
     * click.
     */
    public static void setItemOnClickInterface(OnLoginWxlinener itemOnClickInterface) {
        mOnLoginWxlinener = itemOnClickInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the full-screen window flag so the dialog window hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onStart() {
        //Register a receiver for the WeChat login callback broadcast
        super.onStart();
        // A new receiver is created on each start and removed in onStop, so registrations pair up
        // across repeated show and hide cycles.
        mWxCallBackReceiver = new WxCallBackReceiver();
        // From API 33 the not-exported flag is passed, so the receiver does not take broadcasts
        // sent by other apps. Older releases use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mWxCallBackReceiver, new IntentFilter("wxback_sdks"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mWxCallBackReceiver, new IntentFilter("wxback_sdks"));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The receiver field is set on every onStart, so this check only matters if onStop runs
        // without a matching onStart.
        if (mWxCallBackReceiver != null)
            activity.unregisterReceiver(mWxCallBackReceiver);
    }

    @Override
    protected void loadLayout() {
        setContentView(XResourceUtil.getLayoutId(activity, "yx_maintablayotu"));
        // Back dismisses the dialog, but a touch outside the window does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void findViewById() {
        // View ids are looked up by name at run time through XResourceUtil rather than through
        // R.id, so the layout must define every name used below.
        tab_layout1 = findViewById(XResourceUtil.getId(activity, "tab_layout1"));
        tab_layout1.addTab(tab_layout1.newTab().setIcon(R.drawable.yx_tab_main), false);
        // The second tab (red packet) is added as the selected one, so the dialog opens on the red
        // packet panel. The other two tabs are added unselected.
        tab_layout1.addTab(tab_layout1.newTab().setIcon(R.drawable.yx_tab_honbao), true);
        tab_layout1.addTab(tab_layout1.newTab().setIcon(R.drawable.yx_tab_bagbig), false);
        // With a zero-height indicator, the selected tab is marked only by its icon.
        tab_layout1.setSelectedTabIndicatorHeight(0);

        Accountuser_centre = findViewById(XResourceUtil.getId(activity, "Accountuser_centre"));
        redPacket_centre = findViewById(XResourceUtil.getId(activity, "redPacket_centre"));
        giftbag_centre = findViewById(XResourceUtil.getId(activity, "giftbag_centre"));

        iv_backs = findViewById(XResourceUtil.getId(activity, "iv_back"));

        mTvTitle = findViewById(XResourceUtil.getId(activity, "iv_titile"));

        yx_contact_servers = findViewById(XResourceUtil.getId(activity, "yx_contact_server"));
        yx_pwd_update = findViewById(XResourceUtil.getId(activity, "yx_pwd_update"));
        yx_ouite_login = findViewById(XResourceUtil.getId(activity, "yx_ouite_login"));
        yx_bindphone = findViewById(XResourceUtil.getId(activity, "yx_bindphone"));
        yx_identity_verification = findViewById(XResourceUtil.getId(activity, "yx_identity_verification"));
        yx_bind_wx = findViewById(XResourceUtil.getId(activity, "yx_bind_wx"));
        yx_btn_money_tv = findViewById(XResourceUtil.getId(activity, "yx_btn_money_tv"));
        yx_btn_wxbind_tv = findViewById(XResourceUtil.getId(activity, "yx_btn_wxbind_tv"));
        yx_btn_tv_qq = findViewById(XResourceUtil.getId(activity, "yx_btn_tv_qq"));
        yx_btn_tv_qq_group = findViewById(XResourceUtil.getId(activity, "yx_btn_tv_qq_group"));
        yx_btn_idcard = findViewById(XResourceUtil.getId(activity, "yx_btn_idcard"));


        yx_head_img = findViewById(XResourceUtil.getId(activity, "yx_head_img"));
        yx_username_tv = findViewById(XResourceUtil.getId(activity, "yx_username_tv"));
        yx_Game_conversionMoney = findViewById(XResourceUtil.getId(activity, "yx_Game_conversionMoney"));
        tv_username = findViewById(XResourceUtil.getId(activity, "tv_username"));

        mRedPacketWebView = findViewById(XResourceUtil.getId(activity, "redbag_webiew"));
        // Only the red packet WebView gets the settings from settingWeb.
        settingWeb(mRedPacketWebView);
        mGiftWebView = findViewById(XResourceUtil.getId(activity, "gitbag_webiew"));

        // Starts the asynchronous status request. Its callback writes into views found above, so
        // it must come after those lookups.
        loadWechatBinding();//account
        initSetter();//qq qq group service phone binding number real name

        String username = MasterAPI.getInstance().getUsername();
        if (username != null) {
            tv_username.setText(username + "");
        }
    }

    /**
     * Enables JavaScript, disables the app cache and zoom controls, fits pages to the view width
     * and hides scroll bars. The WebViewClient keeps every link inside this view.
     */
    private void settingWeb(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setWebChromeClient(new WebChromeClient());

        // Both overrides load the link in the same view and return true, so navigation is handled
        // here instead of being passed to an outside browser; one covers the string-based callback
        // and the other the request-based one.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webView.loadUrl(webResourceRequest.getUrl().toString());
                } else {
                    webView.loadUrl(webResourceRequest.getUrl().toString());
                }
                return true;
            }
        });
    }

    /**
     * Sets the settings labels from local data without a network call: the support QQ and QQ group
     * come from the config, and the phone and ID card states come from stored preferences.
     */
    private void initSetter() {
        String gm_qq = MasterAPI.getInstance().getConfigInfo().getGm_qq();
        // An empty or null value shows a placeholder after the label instead of a number.
        if (TextUtils.isEmpty(gm_qq)) {
            yx_btn_tv_qq.setText("QQ:  " + "暂无");
        } else {
            yx_btn_tv_qq.setText("QQ:  " + gm_qq);
        }

        String gm_qq_group = MasterAPI.getInstance().getConfigInfo().getGm_qq_group();
        if (TextUtils.isEmpty(gm_qq_group)) {
            yx_btn_tv_qq_group.setText("Q群:  " + "暂无");
        } else {
            yx_btn_tv_qq_group.setText("Q群:  " + gm_qq_group);
        }


        // A non-empty stored phone marks the phone as bound. The button is disabled and given the
        // grey background so it cannot be pressed again.
        String phone = XPreferenceUtil.getPreference(activity, "phone", "");
        if (TextUtils.isEmpty(phone)) {
            yx_bindphone.setText("请点击绑定手机!");
        } else {
            yx_bindphone.setText("已绑定手机");
            yx_bindphone.setBackgroundResource(R.drawable.yx_mainhome_button_bg_4);
            yx_bindphone.setEnabled(false);
        }

        // The same rule for the ID card. Only the inner label is disabled; the surrounding
        // yx_identity_verification row still takes clicks, and onClick repeats the preference
        // check there.
        String id_card = XPreferenceUtil.getPreference(activity, "id_card", "");
        if (TextUtils.isEmpty(id_card)) {
            yx_btn_idcard.setText("未认证!");
        } else {
            yx_btn_idcard.setText("已认证");
            yx_btn_idcard.setEnabled(false);
            yx_btn_idcard.setBackgroundResource(R.drawable.yx_mainhome_button_bg_4);
        }
    }

    /**
     * Posts a "check" request for the current user and game. On status "0" it stores the balance
     * and openid and updates the avatar, nickname, balance label and WeChat bind button. Any other
     * status, or a failure, leaves the views unchanged.
     */
    public void loadWechatBinding() {
        ParamsGenerate paramsGenerate = new ParamsGenerate(activity);
        paramsGenerate.put("username", MasterAPI.getInstance().getUsername());
        paramsGenerate.put("json", "1");
        paramsGenerate.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
        paramsGenerate.put("type", "check");

        // The request fields are packed into one string sent as the single "data" form field to
        // the URL built from BASE_URL.
        String params = paramsGenerate.getHttpParams(Constant.COMBINE_GET_WECHAT, 1);
        final OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", params);
        final String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(activity)
                .post(url, okHttpParams, true, new OKHttpCallback() {
                    @Override
                    public void onSuccess(String json, Object data) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // getString throws JSONException when a key is missing. The catch
                            // below then stops the update part way, so fields read before the
                            // missing key stay set.
                            String status = jsonObject.getString("status");
                            if (status.equals("0")) {
                                money = jsonObject.getString("money");
                                String openId = jsonObject.getString("wechat_openid");
                                wechat_openid = openId;
                                String nickName = jsonObject.getString("nickName");//WeChat nickname
                                String headimgurl = jsonObject.getString("headimgurl");//WeChat headimgurl
                                setNicknameAndHeadImage(headimgurl, nickName); //Set the WeChat account nickName headimgurl
                                // An empty balance keeps the label's existing text; for example
                                // "12.50" is shown as "12.50  元".
                                if (!money.equals("")) {
                                    yx_btn_money_tv.setText(money + "  元");//balance
                                }
                                // An empty openid means no WeChat account is bound, so the row
                                // stays clickable; otherwise it is disabled and greyed.
                                if (openId.equals("")) {//WeChat binding
                                    yx_btn_wxbind_tv.setText("立即绑定");
                                    yx_bind_wx.setEnabled(true);
                                } else {
                                    yx_btn_wxbind_tv.setText("已绑定");
                                    yx_bind_wx.setEnabled(false);
                                    yx_btn_wxbind_tv.setBackgroundResource(R.drawable.yx_mainhome_button_bg_4);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Exception ex) {

                    }
                });
    }


    /**
     * Receives the decoded avatar bitmap from the download callback in setNicknameAndHeadImage and
     * sets it on the head image view in handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bitmap bitmap = (Bitmap) msg.obj;
            yx_head_img.setImageBitmap(bitmap);
        }
    };

    /**
     * Either argument may be null or empty, and then that part is skipped. The nickname is set at
     * once, while the avatar arrives later through the handler.
     */
    public void setNicknameAndHeadImage(String headimgurl, String nickName) {
        //Set the head Image to wechat
        if (headimgurl != null) {
            if (!headimgurl.equals("")) {
                OkHttp.getInstance(activity).get(headimgurl, new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // decodeStream returns null for data it cannot decode, and that null is
                        // still passed on in the message.
                        InputStream inputStream = response.body().byteStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        Message message = new Message();
                        message.obj = bitmap;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {

                    }
                });
            }
        }

        //set WeChat nickname
        if (nickName != null) {
            if (!nickName.equals("")) {
                yx_username_tv.setText(nickName);
            }
        }
    }

    /**
     * Expects a broadcast with action "wxback_sdks" carrying nickName, headimgurl and openId
     * extras. It forwards them to the server bind request and also shows them at once.
     */
    public class WxCallBackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String nickname = intent.getStringExtra("nickName");
                String headImgUrl = intent.getStringExtra("headimgurl");
                String openid = intent.getStringExtra("openId");
                bindWx(openid, nickname, headImgUrl);
                setNicknameAndHeadImage(headImgUrl, nickname);
            }
        }
    }

    /**
     * Posts a "bind" request with the openid, nickname and avatar URL. On status "0" it shows the
     * server's message and sets the bind row from the returned openid. It does not update the
     * stored money or openid fields.
     */
    public void bindWx(String openid, String nickName, String headImgUrl) {
        ParamsGenerate paramsGenerate = new ParamsGenerate(activity);
        paramsGenerate.put("username", MasterAPI.getInstance().getUsername());
        paramsGenerate.put("json", "1");
        paramsGenerate.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
        paramsGenerate.put("wechat_openid", openid);
        paramsGenerate.put("nickName", nickName);
        paramsGenerate.put("headimgurl", headImgUrl);
        paramsGenerate.put("type", "bind");

        final OkHttpParams okHttpParams = new OkHttpParams();
        String params = paramsGenerate.getHttpParams(Constant.COMBINE_GET_WECHAT, 1);
        okHttpParams.put("data", params);
        final String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(activity)
                .post(url, okHttpParams, true, new OKHttpCallback() {
                    @Override
                    public void onSuccess(String json, Object data) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String status = jsonObject.getString("status");
                            if (status.equals("0")) {
                                String msg = jsonObject.getString("msg");
                                ToastUtils.toastShort(activity, msg);
                                // Uses the openid echoed back by the server, not the one sent, to
                                // choose the bound or unbound state.
                                if (jsonObject.getString("wechat_openid").equals("")) {
                                    yx_btn_wxbind_tv.setText("立即绑定");
                                    yx_bind_wx.setEnabled(true);
                                } else {
                                    yx_btn_wxbind_tv.setText("已绑定");
                                    yx_bind_wx.setEnabled(false);
                                    yx_btn_wxbind_tv.setBackgroundResource(R.drawable.yx_mainhome_button_bg_4);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Exception ex) {

                    }
                });
    }


    /**
     * Starts with a short URL holding only game id and user name, then tries to build the full URL
     * with server id, server name and level from the game data.
     */
    private void loadRedPacketPage() {//red packet page; falls back to game id and user name when the game data is unavailable
        String baseurl = "http://app.gamevendor.example/game_wx/red_pack/index?game_id=";
        // For game id "100" and user "u1", the fallback ends in "?game_id=100&username=u1".
        String game_id = MasterAPI.getInstance().getGameParams().getGameId();
        String username = MasterAPI.getInstance().getUsername();
        String redPacketUrl = baseurl + game_id + "&username=" + username;
        // If reading the game data throws, redPacketUrl is only reassigned after the whole
        // concatenation finishes, so the short URL is kept.
        try {
            baseurl = baseurl + game_id + "&_sid=" +
                    MasterAPI.getInstance().getGameData().getServerid() + "&server=" +
                    MasterAPI.getInstance().getGameData().getServerName() +
                    "&username=" + username +
                    "&level=" + MasterAPI.getInstance().getGameData().getLevel();
            redPacketUrl = baseurl;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called at setup and on every selection of tab 1, so the page is reloaded each time.
        mRedPacketWebView.loadUrl(redPacketUrl);
    }

    private void loadGiftPage() {//礼包
        // The gift URL is the GAME_GIFT prefix plus the game id plus "?sdk=3"; for game id "100"
        // it ends in "100?sdk=3". It is reloaded on every selection of tab 2.
        String baseurl = Constant.GAME_GIFT + MasterAPI.getInstance().getGameParams().
                getGameId() + "?sdk=3";
        mGiftWebView.loadUrl(baseurl);
    }

    @Override
    protected void setListener() {
        tab_layout1.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Positions follow the tab order set in findViewById: 0 account, 1 red packet, 2
                // gift.
                int position = tab.getPosition();
                Log.i(Constant.TAG, "onTabSelected: " + position);
                if (position == 0) {
                    Accountuser_centre.setVisibility(View.VISIBLE);
                    giftbag_centre.setVisibility(View.GONE);
                    redPacket_centre.setVisibility(View.GONE);

                    mTvTitle.setText("个人中心");
                    // Going back to the account tab repeats the status request, so a balance or
                    // binding changed elsewhere is shown again.
                    loadWechatBinding();
                } else if (position == 1) {
                    redPacket_centre.setVisibility(View.VISIBLE);
                    Accountuser_centre.setVisibility(View.GONE);
                    giftbag_centre.setVisibility(View.GONE);

                    mTvTitle.setText("红包中心");
                    loadRedPacketPage();
                } else if (position == 2) {
                    giftbag_centre.setVisibility(View.VISIBLE);
                    Accountuser_centre.setVisibility(View.GONE);
                    redPacket_centre.setVisibility(View.GONE);

                    mTvTitle.setText("礼包中心");
                    loadGiftPage();
                }
            }

            // No cleanup or reload is needed when a tab loses focus or is selected again.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Every listed view sends its clicks to onClick on this dialog, which tells them apart by
        // resource id.
        yx_contact_servers.setOnClickListener(this);//contact server
        yx_pwd_update.setOnClickListener(this);//password change
        yx_ouite_login.setOnClickListener(this);//Logout
        yx_bindphone.setOnClickListener(this);//Bind the phone
        yx_identity_verification.setOnClickListener(this);//real name
        yx_bind_wx.setOnClickListener(this);//bind the WeChat
        iv_backs.setOnClickListener(this);//return
        yx_Game_conversionMoney.setOnClickListener(this);//game cash out

        // The red packet page is loaded here directly because the second tab was selected when it
        // was added, not through a selection event sent to this listener.
        loadRedPacketPage();

        // Moves the tab strip's scroll position to the start without changing which tab is
        // selected.
        tab_layout1.setScrollPosition(0, 0, false);
        // A transparent ripple colour removes the press highlight on tabs.
        tab_layout1.setTabRippleColor(ColorStateList.valueOf(Color.TRANSPARENT));

    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(View v) {

        // Ids are resolved by name again on each comparison. The order of branches does not matter
        // because each id matches one view.
        if (v.getId() == XResourceUtil.getId(activity, "yx_pwd_update")) {
            // This dialog is hidden before the password dialog is shown. The callback shows it
            // again only when that child reports success, so a cancelled child leaves this dialog
            // hidden.
            dismiss();
            Main_PasswordDialog.getInstance(activity).show();
            Main_PasswordDialog.callback(new OnStatusAccountLiener() {
                @Override
                public void succeed() {
                    show();
                }
            });
        } else if (v.getId() == XResourceUtil.getId(activity, "yx_ouite_login")) {
            dismiss();
            // Hides the dialog and hands logout to MainController without a return callback, so
            // the dialog is not shown again.
            MainController.getInstance().logout();
            Log.i(Constant.TAG, " 退出游戏");
        } else if (v.getId() == XResourceUtil.getId(activity, "yx_bindphone")) {
            // Reads the preference again at click time, so a phone bound after the labels were set
            // in initSetter is still treated as bound.
            String phone = XPreferenceUtil.getPreference(activity, "phone", "");
            if (!TextUtils.isEmpty(phone)) {
                ToastUtils.toastShort(activity, "已绑定手机");
            } else {
                dismiss();
                Main_BindMobileDialog.getInstance(activity).show();
                Main_BindMobileDialog.callback(new OnStatusAccountLiener() {
                    @Override
                    public void succeed() {
                        show();
                    }
                });
            }
        } else if (v.getId() == XResourceUtil.getId(activity, "yx_identity_verification")) {
            String idcard = XPreferenceUtil.getPreference(activity, "id_card", "");
            if (!TextUtils.isEmpty(idcard)) {
                ToastUtils.toastShort(activity, "已实名认证");
            } else {
                dismiss();
                Main_idcard_Dialog.getInstance(activity).show();
                Main_idcard_Dialog.callback(new OnStatusAccountLiener() {
                    @Override
                    public void succeed() {
                        show();
                    }
                });
            }
        } else if (v.getId() == XResourceUtil.getId(activity, "yx_contact_server")) {
            dismiss();
            Main_CustomerDialog.getInstance(activity).show();
            Main_CustomerDialog.callback(new OnStatusAccountLiener() {
                @Override
                public void succeed() {
                    show();
                }
            });
        } else if (v.getId() == XResourceUtil.getId(activity, "yx_bind_wx")) {
            // Only calls the outside listener to start the WeChat flow. The result comes back
            // later through WxCallBackReceiver, which needs the dialog to still be started to
            // receive it.
            if (mOnLoginWxlinener != null) {
                mOnLoginWxlinener.succeed();
            }
        } else if (v.getId() == XResourceUtil.getId(activity, "iv_back")) {
            // Back closes only this dialog and opens nothing else.
            dismiss();
        } else if (v.getId() == XResourceUtil.getId(activity, "yx_Game_conversionMoney")) {//game cash out
            dismiss();
            // If the check request has not succeeded, money is null and parseDouble throws. The
            // catch then keeps 0, so the cash-out dialog opens with a zero amount; for "12.50" it
            // gets 12.5.
            double canWithdrawMoney = 0;
            try {
                canWithdrawMoney = Double.parseDouble(money);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new cash-out dialog is created on each click, while the success callback is
            // registered through a static method after show, like the other child dialogs.
            new Main_DialogTiXian(activity, canWithdrawMoney).show();
            Main_DialogTiXian.callback(new OnStatusAccountLiener() {
                @Override
                public void succeed() {
                    show();
                }
            });
        }
    }
}

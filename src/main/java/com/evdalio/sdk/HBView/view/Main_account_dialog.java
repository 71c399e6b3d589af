/*
 * Account center for the current Activity: it shows the username, copies it to the clipboard on
 * long press, and opens the game's gift web page. Logging out dismisses it and reopens the
 * register dialog about 1.3 seconds later. The phone and ID rows skip their child dialog with a
 * toast when the matching preference is already set. An inner receiver is registered in onStart
 * and removed in onStop, so it lives from show to dismiss. It rewrites those rows, or closes the
 * dialog, when a child reports success.
 */
package com.evdalio.sdk.HBView.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalio.sdk.activity.SPWebviewActivity;
import com.evdalio.sdk.core.MainController;
import com.evdalio.sdk.core.MasterAPI;
import com.evdalio.sdk.logic.Constant;
import com.evdalio.sdk.master.OnStatusAccountLiener;
import com.evdalio.sdk.utils.ToastUtils;
import com.evdalio.sdk.utils.XCommUtil;
import com.evdalio.sdk.utils.XPreferenceUtil;
import com.evdalio.sdk.utils.XResourceUtil;
import com.evdalio.sdk.view.Yx_Register;


/**
 * Account center dialog. Each entry hides this dialog, opens a child dialog, and hands it a
 * callback that shows this one again when the child is left. Hidden, it still gets the child's
 * broadcasts.
 */
public class Main_account_dialog extends BaseAccoutn_Dialog {

    /**
     * Non-null exactly while registered, which keeps register and unregister paired across
     * start/stop cycles.
     */
    private UserPageReceiver userPageReceiver;

    //退出按钮
    private TextView mTextView_exit;
    //用户名
    private TextView mTextView_UserName;
    //礼包
    private LinearLayout mLayoutGift;
    //客服
    private LinearLayout customer_text_line;
    //修改密码
    private LinearLayout mRelativeLayout_change_password;
    //安全设置
    private LinearLayout mRelativeLayout_safe_setting;
    //实名认证
    private LinearLayout mRelativeLayout_identity_verification;
    //关闭
    private ImageView imageView_user_close;

    //标题
    private TextView tv_title;

    //绑定手机
    private  TextView mTextView_phone;

    //身份证
    private TextView mTvIdCard;

    /**
     * Held as an Activity for runOnUiThread and for the identity check in getInstance.
     */
    protected Activity mContext;

    public static final String mPhoneAction = "action_phone_callback_result";

    /**
     * Static, so the last Activity it was built for stays referenced until a different Activity
     * replaces it.
     */
    private static Main_account_dialog main_account_dialog;

    /**
     * Singleton for the Activity passed in; another Activity gets a new dialog.
     */
    public static Main_account_dialog getInstance(Activity activity){
         // The same Activity gets the cached dialog back even after dismiss, so its views and
         // disabled rows carry over. Only a different Activity gets a fresh one.
         if (main_account_dialog == null || main_account_dialog.mContext != activity){
             synchronized (Main_account_dialog.class){
                 if (main_account_dialog == null || main_account_dialog.mContext != activity){
                     main_account_dialog = new Main_account_dialog(activity);
                 }
             }
         }
             return main_account_dialog;
    }

    public Main_account_dialog(Activity activity) {
        super(activity, 1.0f);
        mContext = activity;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen flag so the dialog window covers the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    @Override
    protected void loadLayout() {
        setContentView("yx_main_dialog_ccounts");
        // The back key closes it, but a tap outside does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void findViewById() {

        mLayoutGift = findViewById(XResourceUtil.getId(mContext, "txt_floatmenu_service"));

        customer_text_line = findViewById(XResourceUtil.getId(mContext, "customer_text_line"));

        mRelativeLayout_change_password = findViewById(XResourceUtil.getId(mContext, "rl_change_password"));

        mRelativeLayout_safe_setting = findViewById(XResourceUtil.getId(mContext, "rl_user_safe_setting"));

        mRelativeLayout_identity_verification = findViewById(XResourceUtil.getId(mContext, "rl_identity_verification"));

        mTextView_exit = findViewById(XResourceUtil.getId(mContext, "txt_exit"));

        mTextView_UserName = findViewById(XResourceUtil.getId(mContext, "tv_username"));

        imageView_user_close = findViewById(XResourceUtil.getId(mContext, "yx_back_close"));

        mTextView_phone = findViewById(XResourceUtil.getId(mContext, "txt_user_safe_setting_next"));

        mTvIdCard = findViewById(XResourceUtil.getId(mContext, "txt_rl_identity_verification_next"));

        // Also set in onStart, since a reused instance may outlive a logout and a new login.
        String username = MasterAPI.getInstance().getUsername();
        mTextView_UserName.setText(username);

    }

    @Override
    protected void setListener() {

        mTextView_UserName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed.
                ToastUtils.toastShort(mContext, "已经把您的账号复制在剪切板中了哦！");
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(mTextView_UserName.getText().toString());
                return false;
            }
        });

        //礼包
        mLayoutGift.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The URL is the gift base, the game id, then "?sdk=3". This dialog stays
                        // showing beneath the web page.
                        XCommUtil.startWebViewActivity(mContext, mContext.getString(XResourceUtil.getStringId(mContext, "yx_title_package")), Constant.GAME_GIFT + MasterAPI.getInstance().getGameParams().getGameId() + "?sdk=3", "spsdk", SPWebviewActivity.class);

                    }
                });
            }
        });

        //客服
        customer_text_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // hide only makes the window invisible without calling onStop, so the receiver
                // stays registered for the child's broadcast.
                hide();

                Main_CustomerDialog.getInstance(mContext).show();
                Main_CustomerDialog.callback(new OnStatusAccountLiener() {
                    @Override
                    public void succeed() {

                        show();
                    }
                });

            }
        });


        //修改密码
        mRelativeLayout_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hide();

                Main_PasswordDialog.getInstance(mContext).show();
                Main_PasswordDialog.callback(new OnStatusAccountLiener() {
                    @Override
                    public void succeed() {
                        show();
                    }
                });
            }
        });

        //安全设置
        mRelativeLayout_safe_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A non-empty "phone" preference counts as already bound: only a toast, and this
                // dialog stays.
                String phone = XPreferenceUtil.getPreference(mContext, "phone", "");

                if (!TextUtils.isEmpty(phone)) {
                    ToastUtils.toastShort(mContext, "已绑定手机");
                    return;
                }


                hide();

                Main_BindMobileDialog.getInstance(mContext).show();
                Main_BindMobileDialog.callback(new OnStatusAccountLiener() {
                    @Override
                    public void succeed() {

                        show();
                    }
                });
            }
        });


        //实名认证
        mRelativeLayout_identity_verification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same rule with "id_card": a saved value means verification is done.
                String id_card = XPreferenceUtil.getPreference(mContext, "id_card", "");

                if (!TextUtils.isEmpty(id_card)) {
                    ToastUtils.toastShort(mContext, "已实名认证");

                    return;
                }


                hide();


                Main_idcard_Dialog.getInstance(mContext).show();
                Main_idcard_Dialog.callback(new OnStatusAccountLiener() {
                    @Override
                    public void succeed() {

                        show();
                    }
                });

            }
        });


        //退出
        mTextView_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss triggers onStop, which unregisters the receiver before logout.
                dismiss();
                MainController.getInstance().logout();

                Log.i(Constant.TAG, " 退出游戏");

                // 1300 ms with 1000 ms ticks gives one ignored tick. onFinish opens the register
                // dialog on the same Activity after about 1.3 s.
                new CountDownTimer(1300, 1000){

                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                        Yx_Register.getInstance(mContext,true).show();
                    }
                }.start();

            }
        });

        //关闭
        imageView_user_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plain close; no listener is involved, and onStop removes the receiver.
                dismiss();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        registerUserPageReceiver();
        // Hidden for a child and then dismissed, its view is still gone when it shows again.
        getWindow().getDecorView().setVisibility(View.VISIBLE);

        // Guard for a start before the views are bound.
        if (mTextView_UserName != null) {
            String username = MasterAPI.getInstance().getUsername();
            mTextView_UserName.setText(username);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterUserPageReceiver();
    }

    private void registerUserPageReceiver() {
        // Prevents a second registration if onStart repeats without onStop.
        if (userPageReceiver == null) {
            // 广播在绑定手机和实名登录成功后，账号弹窗动态刷新需要
            userPageReceiver = new UserPageReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.sp.userpage");
            getContext().registerReceiver(userPageReceiver, intentFilter);
        }
    }

    private void unregisterUserPageReceiver() {
        if (userPageReceiver != null) {
            // Clearing the field lets a later onStart register again and makes a second onStop a
            // no-op.
            getContext().unregisterReceiver(userPageReceiver);
            userPageReceiver = null;
        }
    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Inner class, so it updates this dialog's views directly.
     */
    public class UserPageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores other actions; the "type" extra picks the reaction.
            if (intent == null || !intent.getAction().equals("com.sp.userpage")) {
                return;
            }
            String type = intent.getStringExtra("type");
            // "idcard" marks the row verified and disables it. "bd_phone" shows the bound number
            // and disables the phone row. "dismiss", sent by the password dialog on success,
            // closes this hidden dialog.
            if ("idcard".equals(type)) {
                mTvIdCard.setText("已认证");
                if (mRelativeLayout_identity_verification.isEnabled()) {
                    mRelativeLayout_identity_verification.setEnabled(false);
                }
            } else if ("bd_phone".equals(type)) {
                String phone = intent.getStringExtra("phone");
                mTextView_phone.setText(phone);
                if (mRelativeLayout_safe_setting.isEnabled()) {
                    mRelativeLayout_safe_setting.setEnabled(false);
                }
            } else if ("dismiss".equals(type)) {
                dismiss();
            }
        }
    }


}

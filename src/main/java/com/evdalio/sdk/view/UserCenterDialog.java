/*
 * Shows the signed-in user's account page and opens the dialogs for changing the password, binding
 * a phone and verifying identity. Stored preferences decide, when the views are looked up, whether
 * the phone and identity rows can still be tapped. A broadcast receiver, registered between
 * onStart and onStop, updates those rows or closes the page. Each sub-dialog gets a callback that
 * shows this page again when it reports success, and logging out goes through MainController
 * before the page closes.
 */
package com.evdalio.sdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdalio.sdk.HBView.view.Main_BindMobileDialog;
import com.evdalio.sdk.HBView.view.Main_PasswordDialog;
import com.evdalio.sdk.HBView.view.Main_idcard_Dialog;
import com.evdalio.sdk.core.MainController;
import com.evdalio.sdk.core.MasterAPI;
import com.evdalio.sdk.master.OnStatusAccountLiener;
import com.evdalio.sdk.utils.XPreferenceUtil;
import com.evdalio.sdk.utils.XResourceUtil;

/**
 * 用户中心界面
 */
public class UserCenterDialog extends BaseDialog {
    protected Context mContext;
    private RelativeLayout mRelativeLayout_change_password;
    private RelativeLayout mRelativeLayout_safe_setting;
    private RelativeLayout mRelativeLayout_identity_verification;
    private TextView mTextView_exit;
    private TextView mTextView_phone;
    private TextView mTextView_UserName;
    private TextView mTvIdCard;
    private ImageView imageView_user_close;
    /**
     * Non-null only while registered; the null checks in register and unregister rely on this to
     * avoid registering twice or unregistering a receiver that is not registered.
     */
    private UserPageReceiver userPageReceiver;

    public static final String mPhoneAction="action_phone_callback_result";

    public UserCenterDialog(Context context) {
        super(context, true);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Needs mTextView_UserName already assigned by findViewById, or this throws a
        // NullPointerException.
        mTextView_UserName.setText(MasterAPI.getInstance().getUsername());
    }

    @Override
    protected void loadLayout() {
        setContentView("yx_user_center");
        // The back button closes the page, but a touch outside the window does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void findViewById() {
        mRelativeLayout_change_password =  findViewById(XResourceUtil.getId(mContext, "rl_change_password"));
        mRelativeLayout_safe_setting =  findViewById(XResourceUtil.getId(mContext, "rl_user_safe_setting"));
        mRelativeLayout_identity_verification = findViewById(XResourceUtil.getId(mContext, "rl_identity_verification"));
        mTextView_exit =  findViewById(XResourceUtil.getId(mContext, "txt_exit"));
        mTextView_phone = findViewById(XResourceUtil.getId(mContext, "txt_user_safe_setting_next"));
        mTextView_UserName = findViewById(XResourceUtil.getId(mContext, "tv_username"));
        mTvIdCard= findViewById(XResourceUtil.getId(mContext, "txt_rl_identity_verification_next"));
        imageView_user_close = findViewById(XResourceUtil.getId(mContext, "img_user_close"));
        // The empty default means a missing preference counts as not bound or not verified.
        String string_phone = XPreferenceUtil.getPreference(mContext, "phone", "");
        String string_idCard = XPreferenceUtil.getPreference(mContext, "id_card", "");
        // With a phone saved, its number is shown and the row is disabled so the binding dialog
        // cannot be opened again.
        if (!TextUtils.isEmpty(string_phone)) {
            mTextView_phone.setText(string_phone);
            if(mRelativeLayout_safe_setting.isEnabled()){
                mRelativeLayout_safe_setting.setEnabled(false);
            }
        }
        // With an ID saved, the row reads as verified and is disabled in the same way.
        if (!TextUtils.isEmpty(string_idCard)) {
            mTvIdCard.setText("已认证");
            if(mRelativeLayout_identity_verification.isEnabled()){
                mRelativeLayout_identity_verification.setEnabled(false);
            }
        }
    }

    @Override
    protected void setListener() {
        mRelativeLayout_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide() keeps this page without running onStop, so the receiver stays registered
                // and the success callback can bring the same page back with show().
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
        mRelativeLayout_safe_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        mRelativeLayout_identity_verification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the two rows above, this dismisses, which runs onStop and unregisters the
                // receiver; a later show() from the callback runs onStart and registers it again.
                dismiss();
                Main_idcard_Dialog.getInstance(mContext).show();
                Main_idcard_Dialog.callback(new OnStatusAccountLiener() {
                    @Override
                    public void succeed() {
                        show();
                    }
                });
            }
        });

        mTextView_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout runs before the page closes.
                MainController.getInstance().logout();
                dismiss();
            }
        });
        imageView_user_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration follows the dialog's visible lifetime: onStart registers and onStop
        // unregisters.
        registerUserPageReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterUserPageReceiver();
    }

    private void registerUserPageReceiver() {
        if (userPageReceiver == null) {
            userPageReceiver = new UserPageReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.sp.userpage");
            // From Android 13 (TIRAMISU), runtime receivers need an export flag;
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getContext().registerReceiver(userPageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(userPageReceiver, filter);
            }
        }
    }

    private void unregisterUserPageReceiver() {
        if (userPageReceiver != null) {
            getContext().unregisterReceiver(userPageReceiver);
            // Cleared so the next onStart builds and registers a new receiver.
            userPageReceiver = null;
        }
    }

    /**
     * 接收实名认证、绑定手机号码结果及关闭界面的广播
     */
    public class UserPageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("com.sp.userpage")) {
                   // The "type" extra selects the update, and an unknown or missing type changes
                   // nothing.
                   String type= intent.getStringExtra("type");
                    if("idcard".equals(type)){
                        mTvIdCard.setText("已认证");
                        if(mRelativeLayout_identity_verification.isEnabled()){
                            mRelativeLayout_identity_verification.setEnabled(false);
                        }
                    }else if("bd_phone".equals(type)){
                        // For a phone binding, the number arrives in the "phone" extra and
                        // replaces the row text.
                        String phone = intent.getStringExtra("phone");
                        mTextView_phone.setText(phone);
                        if (mRelativeLayout_safe_setting.isEnabled()) {
                            mRelativeLayout_safe_setting.setEnabled(false);
                        }
                    }else if("dismiss".equals(type)){
                        dismiss();
                    }
                }
            }
        }
    }

}

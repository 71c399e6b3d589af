/*
 * Dialog that binds a phone number to the account in two server steps through
 * LoginModel.bindingPhone. The code button sends step 1 with the number to request a verification
 * code, and the bind button sends step 2 with the number and the code. After a successful step 1
 * the code button stays disabled through a 60-second countdown. A successful step 2 stores a
 * masked number in preferences, broadcasts it and closes the dialog. getInstance keeps one shared
 * dialog per context, and a static listener set with callback gets succeed when the user leaves by
 * the back key or the back icon.
 */
package com.evdalio.sdk.HBView.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalio.sdk.entity.Response;
import com.evdalio.sdk.logic.DefNativeCallback;
import com.evdalio.sdk.logic.LoginModel;
import com.evdalio.sdk.master.OnStatusAccountLiener;
import com.evdalio.sdk.utils.ToastUtils;
import com.evdalio.sdk.utils.XPreferenceUtil;
import com.evdalio.sdk.utils.XResourceUtil;
import com.evdalio.sdk.view.BaseDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class Main_BindMobileDialog extends BaseDialog {

    /**
     * One cached instance per context; another context gets a new dialog.
     */
    private static Main_BindMobileDialog main_BindMobileDialog;
    private EditText mEtPhone, mEtCode;
    private TextView mTvTitle;
    private TextView mTvAnswer;
    private TextView mBtnCode;
    private EditText mEtPassWord, mEtPsAgain;
    private ImageView mIvBack;
    private Button mBtnBindingPhone;
    private Context mContext;
    /**
     * Static, so one listener is shared by every instance and kept until callback is called again;
     * null means nobody is notified.
     */
    private static OnStatusAccountLiener snStatusAccountLiener;

    public Main_BindMobileDialog(Context context) {
        super(context, 1.0f);
        this.mContext = context;
    }

    public static Main_BindMobileDialog getInstance(Context context) {
        // Contexts are compared by identity, so a different Activity always gets a fresh dialog
        // while the same one gets the cached dialog back; the inner recheck under the lock stops
        // two threads from both creating one.
        if (main_BindMobileDialog == null || main_BindMobileDialog.mContext != context) {
            synchronized (Main_account_dialog.class) {
                if (main_BindMobileDialog == null || main_BindMobileDialog.mContext != context) {
                    main_BindMobileDialog = new Main_BindMobileDialog(context);
                }
            }
        }
        return main_BindMobileDialog;
    }

    public static void callback(OnStatusAccountLiener accountLiener) {
        snStatusAccountLiener = accountLiener;
    }

    @Override
    protected void loadLayout() {
        setContentView("yx_main_bindphone");
    }

    @Override
    protected void findViewById() {
        mEtPhone = findViewById(XResourceUtil.getId(getContext(), "et_phone"));
        mEtCode = findViewById(XResourceUtil.getId(getContext(), "et_code"));
        mBtnCode = findViewById(XResourceUtil.getId(getContext(), "btn_code"));
        mBtnBindingPhone = findViewById(XResourceUtil.getId(getContext(), "btn_binding_phone"));
        mIvBack = findViewById(XResourceUtil.getId(getContext(), "iv_back"));
        mTvTitle = findViewById(XResourceUtil.getId(getContext(), "tv_title"));
        // The title is set in code here, replacing whatever text the layout gives it.
        mTvTitle.setText("绑定手机");
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mBtnCode.setOnClickListener(this);
        mBtnBindingPhone.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back key and back icon end the same way: the dialog closes, then the shared listener, if
        // set, gets succeed.
        super.onBackPressed();
        dismiss();
        if (snStatusAccountLiener != null) {
            snStatusAccountLiener.succeed();
        }
    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(View view) {
        // A LoginModel is built on every click, even the back icon, and the cast requires mContext
        // to be an Activity; a plain Context throws ClassCastException here.
        final LoginModel model = new LoginModel((Activity) mContext);
        if (view.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
            dismiss();
            if (snStatusAccountLiener != null) {
                snStatusAccountLiener.succeed();
            }
        }
        //发送验证码
        if (view.getId() == XResourceUtil.getId(getContext(), "btn_code")) {
            final String phone = mEtPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.toastShort(getContext(), "请输入手机号");
                return;
            }
            // The button is disabled before the request, so repeated taps cannot send step 1
            // twice; the callback turns it back on after a failure or when the countdown ends.
            if (mBtnCode.isEnabled()) {
                mBtnCode.setEnabled(false);
            }
            //调绑定第一步
            JSONObject obj = new JSONObject();
            // put with literal keys and string values is not expected to throw; if it did, the
            // error is only logged and the request is still sent.
            try {
                obj.put("binding_phone", phone);
                obj.put("step", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            model.bindingPhone(obj, new DefNativeCallback<Response>() {
                @Override
                public void onResult(String json, Response response) {
                    // Status 0 means the code was sent; the server message is shown only in the
                    // failure branch.
                    if (response.getStatus()==0){
                        ToastUtils.toastShort(mContext, "验证码发送成功，请注意查收");
                        // Counts down from 60000 ms in 1000 ms ticks and shows whole seconds, e.g.
                        // 59999 ms left gives 59s; only onFinish re-enables the button and
                        // restores its label.
                        CountDownTimer timer = new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                mBtnCode.setText((millisUntilFinished / 1000) + "s");
                            }
                            @Override
                            public void onFinish() {
                                mBtnCode.setEnabled(true);
                                mBtnCode.setText(getContext().getString(XResourceUtil.getStringId(getContext(), "yx_btn_validatecode")));
                            }
                        };
                        timer.start();
                    }else{
                        // On failure the button is re-enabled at once with its default label, so
                        // the user can ask again.
                        mBtnCode.setEnabled(true);
                        mBtnCode.setText(getContext().getString(XResourceUtil.getStringId(getContext(), "yx_btn_validatecode")));
                        ToastUtils.toastLong(mContext,response.getMsg());
                    }

                }
            });


        }
        //绑定提交
        if (view.getId() == XResourceUtil.getId(getContext(), "btn_binding_phone")) {
            final String phone = mEtPhone.getText().toString().trim();
            String code = mEtCode.getText().toString().trim();
            // Both fields only have to be non-empty after trimming; the number's format is not
            // checked here.
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.toastShort(getContext(), "请输入手机号");
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.toastShort(getContext(), "请输入验证码");
                return;
            }
            //调绑定第二步
            JSONObject obj = new JSONObject();
            try {
                obj.put("binding_phone", phone);
                obj.put("binding_code", code);
                obj.put("step", "2");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            model.bindingPhone(obj, new DefNativeCallback<Response>() {
                @Override
                public void onResult(String json, Response response) {
                    if (response.getStatus()==0){
                        // Keeps the first 3 characters and everything from index 7, so 13812345678
                        // becomes 138****5678; substring needs at least 7 characters, otherwise it
                        // throws StringIndexOutOfBoundsException inside the callback.
                        String format_phone = phone.substring(0,3)+"****"+phone.substring(7);
                        XPreferenceUtil.savePreference(mContext,"phone",format_phone );
                        Intent intent = new Intent();
                        intent.setAction("com.sp.userpage");
                        intent.putExtra("phone",format_phone);
                        intent.putExtra("type","bd_phone");
                        // The broadcast action com.sp.userpage carries the masked number and type
                        // bd_phone, so any receiver registered for that action gets the new value.
                        mContext.sendBroadcast(intent);
                        dismiss();
                    }
                    // The server message is shown after step 2 whether it succeeded or failed.
                    ToastUtils.toastLong(mContext,response.getMsg());
                }
            });

        }
    }

}

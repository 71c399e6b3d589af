/*
 * Shows a dialog where the user signs in with a phone number and an SMS code. Taps are routed
 * through onClick by resolved view id. Asking for a code calls LoginModel.getCode and, on success,
 * starts a 60-second resend lockout. Signing in sends a JSON payload to LoginModel.phoneLogin. The
 * dialog learns the outcome only through a "com.sp.registerpage" broadcast, whose receiver is
 * registered in onStart and removed in onStop. So the result is seen only while the dialog is
 * started.
 */
package com.evdalio.sdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalio.sdk.core.MasterAPI;
import com.evdalio.sdk.core.callback.SPCallback;
import com.evdalio.sdk.entity.LoginResult;
import com.evdalio.sdk.entity.ParamsGenerate;
import com.evdalio.sdk.logic.LoginModel;
import com.evdalio.sdk.master.PhotoRegisterCodeLiener;
import com.evdalio.sdk.master.RegisterandPhotoLiener;
import com.evdalio.sdk.utils.ButtonUtil;
import com.evdalio.sdk.utils.ToastUtils;
import com.evdalio.sdk.utils.XCommUtil;
import com.evdalio.sdk.utils.XResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Yx_photoRegister extends BaseDialog {
    private EditText yx_et_register_phone, yx_et_login_code;
    private TextView yx_login_forget_code, yx_register_phone, yx_user_deal;
    private ImageView yx_phoneRegisterback_close,yx_back_close;
    /**
     * Gets succeed() when the user leaves through the back arrow or the back key. It is not called
     * for the yx_back_close button or for a broadcast-driven dismissal.
     */
    public RegisterandPhotoLiener sregisterandPhotoLiener;
    private LoginModel mLoginModel;
    /**
     * Used for resource lookups and broadcast registration, and as the identity key that
     * getInstance compares by reference.
     */
    private Activity mContext;
    private SPCallback<LoginResult> mCallback;
    /**
     * Non-null only between registerLoginPageReceiver and unregisterLoginPageReceiver, so its null
     * state shows whether a registration is live.
     */
    private LoginPageReceiver loginPageReceiver;
    private static Yx_photoRegister yx_photoRegister ;
    /**
     * Lazy singleton with double-checked locking, one per activity. Later calls from the same
     * activity return that instance, ignoring their listener.
     */
    public static Yx_photoRegister getInstance(Activity context, RegisterandPhotoLiener registerandPhotoLiener) {
        // For example, a call from activity A and then one from activity B builds a second dialog
        // for B. A later call from A builds a new one again, because only the last instance is
        // kept.
        if (yx_photoRegister == null || yx_photoRegister.mContext != context) {
            synchronized (Yx_photoRegister .class) {
                if (yx_photoRegister == null || yx_photoRegister.mContext != context) {
                    yx_photoRegister= new Yx_photoRegister (context,registerandPhotoLiener);
                }
            }
        }
        return yx_photoRegister;
    }

    /**
     * The constructor is public, so callers can bypass getInstance and create extra dialogs. The
     * login callback is read from MasterAPI once, here, not per click.
     */
    public Yx_photoRegister(Activity context, RegisterandPhotoLiener loginchangeRegisterLiener) {
        super(context, 1.0f);
        mLoginModel = new LoginModel(context);
        mCallback = MasterAPI.getInstance().getLoginCallback();
        mContext = context;
        sregisterandPhotoLiener = loginchangeRegisterLiener;
    }

    @Override
    protected void loadLayout() {
        // The layout and every view id are looked up by resource name at runtime, so these names
        // must exist in the packaged resources.
        setContentView(XResourceUtil.getLayoutId(mContext, "yx_phonereight"));
    }

    @Override
    protected void findViewById() {
        yx_et_register_phone = findViewById(XResourceUtil.getId(mContext, "yx_et_register_phone"));
        yx_et_login_code = findViewById(XResourceUtil.getId(mContext, "yx_et_login_code"));
        yx_login_forget_code = findViewById(XResourceUtil.getId(mContext, "yx_login_forget_code"));
        yx_register_phone = findViewById(XResourceUtil.getId(mContext, "yx_register_phone"));
        yx_user_deal = findViewById(XResourceUtil.getId(mContext, "yx_user_deal"));
        yx_phoneRegisterback_close = findViewById(XResourceUtil.getId(mContext, "yx_phoneRegisterback_close"));
        yx_back_close = findViewById(XResourceUtil.getId(mContext, "yx_back_close"));
    }

    @Override
    protected void setListener() {
        yx_et_register_phone.setOnClickListener(this);
        yx_et_login_code.setOnClickListener(this);
        yx_login_forget_code.setOnClickListener(this);
        yx_register_phone.setOnClickListener(this);
        yx_user_deal.setOnClickListener(this);
        yx_phoneRegisterback_close.setOnClickListener(this);
        yx_back_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch resolves its id by name on every click. A view id matching no branch, such
        // as either text field, does nothing.
        if (v.getId() == XResourceUtil.getId(mContext, "yx_register_phone")) {
            // The button's own id is passed to the debounce check, so a rapid second tap on this
            // button is dropped.
            if (!ButtonUtil.isFastDoubleClick(XResourceUtil.getId(mContext, "yx_register_phone"))) {
                String phoneNumber = yx_et_register_phone.getText().toString().trim();
                String loginCode = yx_et_login_code.getText().toString().trim();
                // Both inputs are trimmed, so whitespace-only input counts as empty. The phone is
                // checked first, so only one toast appears even when both fields are blank.
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtils.toastShort(mContext, XResourceUtil.getStringId(mContext, "yx_edt_phone"));
                    return;
                }
                if (TextUtils.isEmpty(loginCode)) {
                    ToastUtils.toastShort(mContext, XResourceUtil.getStringId(mContext, "yx_edt_validate"));
                    return;
                }
                // If put throws, the exception is only printed, and the partly filled object is
                // still sent below.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("method_name", "Native");
                    jsonObject.put("username", phoneNumber);
                    jsonObject.put("captcha", loginCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ParamsGenerate paramsGenerate = new ParamsGenerate(mContext);
                // Nothing is handled here on return. The dialog closes only when the receiver gets
                // the "phone_login" tag.
                mLoginModel.phoneLogin(jsonObject, paramsGenerate);
            }
        } else if (v.getId() == XResourceUtil.getId(mContext, "yx_login_forget_code")) {
            if (!ButtonUtil.isFastDoubleClick(XResourceUtil.getId(mContext, "yx_login_forget_code"))) {
                String phoneNumber = yx_et_register_phone.getText().toString().trim();
                // A code request needs only the phone number. The code field is not read.
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtils.toastShort(mContext, XResourceUtil.getStringId(mContext, "yx_edt_phone"));
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("method_name", "Native");
                    jsonObject.put("phone", phoneNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ParamsGenerate paramsGenerate = new ParamsGenerate(mContext);
                mLoginModel.getCode(jsonObject, paramsGenerate, new PhotoRegisterCodeLiener() {
                    @Override
                    public void succeed() {
                        // Disabling before the timer starts keeps taps during the countdown from
                        // sending more code requests.
                        if (yx_login_forget_code.isEnabled()) {
                            yx_login_forget_code.setEnabled(false);
                        }
                        // Keep the resend button disabled for 60 seconds, showing the remaining time
                        CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Integer division floors the seconds. For example, 42,700 ms
                                // remaining shows "42s".
                                yx_login_forget_code.setText(millisUntilFinished / 1000 + "s");
                            }

                            @Override
                            public void onFinish() {
                                yx_login_forget_code.setEnabled(true);
                                // Re-enabling the button and restoring its resource label lets the
                                // user request another code.
                                yx_login_forget_code.setText(mContext.getString(XResourceUtil.getStringId(mContext, "yx_btn_validatecode")));
                            }
                        };
                        countDownTimer.start();
                    }
                });
            }
        } else if (v.getId() == XResourceUtil.getId(mContext, "yx_user_deal")) {
            // Opens the agreement page in the SDK's web view activity. No input is validated and
            // no debounce applies to this button.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String agreementUrl = "http://sdk-portal.example/agreement.html";

                    XCommUtil.startWebViewActivity(mContext, "用户协议", agreementUrl, "spsdk", false, null);
                }
            });
        } else if (v.getId() == XResourceUtil.getId(mContext, "yx_phoneRegisterback_close")) {
            // Dismisses first and then notifies the listener, unlike yx_back_close, which only
            // dismisses.
            dismiss();
            if (sregisterandPhotoLiener != null) {
                sregisterandPhotoLiener.succeed();
            }
        } else if (v.getId() == XResourceUtil.getId(mContext, "yx_back_close")) {
            dismiss();
        }
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairing this with the unregister in onStop keeps broadcasts from reaching the dialog
        // while it is stopped.
        registerLoginPageReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterLoginPageReceiver();
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same path as the back arrow: dismiss, then notify the listener if
        // one was given.
        super.onBackPressed();
        dismiss();
        if (sregisterandPhotoLiener != null) {
            sregisterandPhotoLiener.succeed();
        }
    }

    public class LoginPageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is handled, and the payload's meaning is chosen by the string extra
            // "Native".
            if (intent != null && intent.getAction().equals("com.sp.registerpage")) {
                String tag = intent.getStringExtra("Native");
                if ("phone_login".equals(tag)) {
                    // A "phone_login" tag closes the dialog without notifying the listener. Tags
                    // other than the two checked here are ignored.
                    Yx_photoRegister.this.dismiss();
                } else if ("error_tip".equals(tag)) {
                    String error = intent.getStringExtra("msg");
                    // A missing "msg" extra produces no toast rather than an empty one.
                    if (error != null) {
                        ToastUtils.toastShort(mContext, error);
                    }
                }
            }
        }
    }

    private void registerLoginPageReceiver() {
        // The null guard stops a second registration of the same dialog if onStart runs again
        // before onStop.
        if (loginPageReceiver == null) {
            loginPageReceiver = new Yx_photoRegister.LoginPageReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.sp.registerpage");
            mContext.registerReceiver(loginPageReceiver, filter);
        }
    }

    private void unregisterLoginPageReceiver() {
        if (loginPageReceiver != null) {
            // Clearing the field lets the next onStart register again. It also keeps a repeated
            // onStop from calling unregisterReceiver on a receiver that is no longer registered,
            // which Android rejects with IllegalArgumentException.
            mContext.unregisterReceiver(loginPageReceiver);
            loginPageReceiver = null;
        }
    }
}

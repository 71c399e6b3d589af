/*
 * Lets the logged-in user change their password. The old password is entered once and the new one
 * twice, all checked locally. They are sent through LoginModel.modifyPassword. On status 0 the
 * saved login account takes the new password and a "dismiss" broadcast goes out on
 * "com.sp.userpage". The overridden hooks load the layout, bind the views, route clicks to onClick
 * and pre-fill fields in processLogic. Leaving by the back key or the back icon closes the dialog
 * and calls the static listener set through callback. The account dialog uses that listener to
 * show itself again.
 */
package com.evdalio.sdk.HBView.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalio.sdk.core.MasterAPI;
import com.evdalio.sdk.entity.Account;
import com.evdalio.sdk.entity.Response;
import com.evdalio.sdk.logic.DefNativeCallback;
import com.evdalio.sdk.logic.LoginModel;
import com.evdalio.sdk.master.OnStatusAccountLiener;
import com.evdalio.sdk.utils.CommonUtil;
import com.evdalio.sdk.utils.ToastUtils;
import com.evdalio.sdk.utils.XDeviceManager;
import com.evdalio.sdk.utils.XResourceUtil;
import com.evdalio.sdk.view.BaseDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class Main_PasswordDialog extends BaseDialog {

    /**
     * Kept for string lookups, toasts, the Activity cast that LoginModel needs, and the success
     * broadcast.
     */
    private Context mContext;

    //返回
    private ImageView mIvBack;
    //标题
    private TextView mTvTitle;
    //提交修改（修改密码）
    private Button mBtnModifyPassWord;
    //输入框
    private EditText mEtPassWord;
    private EditText mEtPsAgain;
    private EditText mEtCode;
    private EditText mEtOldPassword;

    private TextView mTvAnswer;
    private EditText mEtAnswer;

    private View mView_oldPassword;

    //发送
    private Button mBtnCode;


    /**
     * Static, so one listener serves whichever instance is up. It stays after dismiss until
     * callback replaces it.
     */
    private static OnStatusAccountLiener snStatusAccountLiener;
    /**
     * Reused only while it is showing, so a dismissed dialog is rebuilt on the next getInstance
     * with empty fields.
     */
    private static Main_PasswordDialog main_PasswordDialog;

    /**
     * The dialog on screen, else a new one for this context, set up for the user logged in now.
     */
    public static Main_PasswordDialog getInstance(Context context){
         if (main_PasswordDialog == null || !main_PasswordDialog.isShowing()) {
             // The second check inside the lock keeps two callers that both found no showing
             // dialog from each building one. The monitor is Main_account_dialog's class object,
             // the same one that class's getInstance locks.
             synchronized (Main_account_dialog.class) {
                 if (main_PasswordDialog == null || !main_PasswordDialog.isShowing()) {
                     main_PasswordDialog = new Main_PasswordDialog(context);
                 }
             }
         }
          return main_PasswordDialog;
    }

    public Main_PasswordDialog(Context context) {
        super(context, 1.0f);
        mContext = context;

    }

    /**
     * Replaces the shared listener. The account dialog calls this right after show, which is in
     * time because the listener is read only when the dialog is left.
     */
    public static void callback(OnStatusAccountLiener onStatusAccountLiener){
        snStatusAccountLiener = onStatusAccountLiener;
    }

    @Override
    protected void loadLayout() {
        setContentView("yx_main_xiugaipwd");
    }

    @Override
    protected void findViewById() {
        mIvBack = findViewById(XResourceUtil.getId(getContext(), "iv_back"));
        mTvTitle = findViewById(XResourceUtil.getId(getContext(), "tv_title"));
        mBtnModifyPassWord = findViewById(XResourceUtil.getId(getContext(), "btn_modify_password"));
        
        mEtPassWord = findViewById(XResourceUtil.getId(getContext(), "et_password"));
        mEtPsAgain = findViewById(XResourceUtil.getId(getContext(), "et_password_again"));
        mEtOldPassword = findViewById(XResourceUtil.getId(getContext(), "et_old_password"));

        // Divider or row hidden together with the old-password field for device accounts.
        mView_oldPassword = findViewById(XResourceUtil.getId(getContext(),"v_old_password"));
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mBtnModifyPassWord.setOnClickListener(this);

    }

    @Override
    protected void processLogic() {
        //标题
        mTvTitle.setText(mContext.getString(XResourceUtil.getStringId(mContext,"yx_txt_modifypwd")));

        String imei = XDeviceManager.getInstance().getImei(mContext);

        // A null result means no saved account, so the old-password field stays visible.
        Account loginAccount = CommonUtil.getLoginAccount(MasterAPI.getInstance().getUsername());

        if (loginAccount != null) {
            // If getImei returns null, substring throws before the isEmpty checks and the catch
            // leaves the field visible.
            try {
                String password = loginAccount.getPassword();
                // 设备账号的默认密码为 IMEI 的后半段，此时隐藏旧密码输入
                String halfImei = imei.substring(imei.length() / 2);
                // The field is hidden only when the username is the IMEI itself and the saved
                // password is its second half. For example, a 15-character IMEI gives
                // substring(7), its last 8 characters. The hidden field is filled so the empty
                // check in onClick still passes.
                if (!TextUtils.isEmpty(imei) && !TextUtils.isEmpty(password) && MasterAPI.getInstance().getUsername().equals(imei) && halfImei.equals(password)) {
                    mEtOldPassword.setVisibility(View.GONE);
                    mEtOldPassword.setText(halfImei);
                    mView_oldPassword.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public void onBackPressed() {
        // dismiss runs after the base handling, so the dialog closes even when not cancelable. The
        // listener then lets the caller show itself again.
        super.onBackPressed();
        dismiss();
        if (snStatusAccountLiener != null) {
            snStatusAccountLiener.succeed();
        }
    }

    @Override
    public void onClick(View v) {
        // Same as the back key: close, then notify the listener.
        if (v.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
            dismiss();
            if (snStatusAccountLiener != null){
               snStatusAccountLiener.succeed();
            }

        }
        if (v.getId() == XResourceUtil.getId(getContext(), "btn_modify_password")) {
            // Checks run in order and stop at the first failure with a toast: old password empty,
            // new password empty, repeat differs, new equals old. An empty repeat with a non-empty
            // new password fails the mismatch check.
            String old_password = mEtOldPassword.getText().toString();
            String new_password = mEtPassWord.getText().toString();
            String new_password_again = mEtPsAgain.getText().toString();

            //密码
            if (TextUtils.isEmpty(old_password)) {
                ToastUtils.toastLong(mContext, mContext.getString(XResourceUtil.getStringId(mContext,"yx_old_password")));
                return;
            } else if (TextUtils.isEmpty(new_password)) {
                ToastUtils.toastLong(mContext, mContext.getString(XResourceUtil.getStringId(mContext,"yx_new_password")));
                return;
            } else if (!new_password.equals(new_password_again)) {
                ToastUtils.toastLong(mContext,"两次密码不一致");
                return;
            }else if (old_password.equals(new_password)){
                ToastUtils.toastLong(mContext,"新密码不能与旧密码相同");
                return;
            }

            // The cast needs mContext to be an Activity. The account dialog passes its own
            // Activity.
            LoginModel loginModel = new LoginModel((Activity) mContext);
            JSONObject params = new JSONObject();
            try {
                // Only old_password and password are sent; the repeat exists only for the local
                // check.
                params.put("old_password", old_password);
                params.put("password",new_password);
                loginModel.modifyPassword(params, new DefNativeCallback<Response>() {
                    @Override
                    public void onResult(String json, Response response) {

                        // Any status other than 0 leaves the dialog open for another try. The
                        // server message is toasted in both cases.
                        if (response.getStatus() == 0) {
                            dismiss();
                            // The saved password follows, so the next dialog asks for the new one.
                            Account account = CommonUtil.getLoginAccount(MasterAPI.getInstance().getUsername());
                            if (account != null) {
                                account.setPassword(new_password);
                                CommonUtil.saveLoginAccount(account);
                            }

                            // The account dialog is hidden, not stopped, so its receiver gets this
                            // and dismisses itself. The listener is not called here, so nothing
                            // reappears.
                            Intent intent = new Intent();
                            intent.setAction("com.sp.userpage");
                            intent.putExtra("type","dismiss");
                            mContext.sendBroadcast(intent);
                        }
                        ToastUtils.toastLong(mContext, response.getMsg());
                    }
                });
            } catch (JSONException e) {

                // Only put can throw here; on failure no request is made.
                e.printStackTrace();
            }
        }
    }
}

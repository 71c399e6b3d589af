/*
 * Shows a real-name verification dialog that takes a name and an ID number, submits them through
 * LoginModel.bindIdCard and reports the outcome to a CertificationCallback. Its overrides give
 * BaseDialog its layout, its views, its click listeners and a watcher that strips the name field
 * down to CJK characters. A stored Force_adult_verify preference of "0" lets the user leave by the
 * back icon or the back key. Any other value makes the back key only show a toast. On success it
 * saves the ID number, sends a refresh broadcast and sets MasterAPI's is_real_auth flag, which
 * onBackPressed later reads to choose its result code.
 */
package com.evdalio.sdk.HBView.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalio.sdk.core.MasterAPI;
import com.evdalio.sdk.core.callback.CertificationCallback;
import com.evdalio.sdk.entity.Response;
import com.evdalio.sdk.logic.DefNativeCallback;
import com.evdalio.sdk.logic.LoginModel;
import com.evdalio.sdk.master.OnStatusAccountLiener;
import com.evdalio.sdk.utils.ToastUtils;
import com.evdalio.sdk.utils.XPreferenceUtil;
import com.evdalio.sdk.utils.XResourceUtil;
import com.evdalio.sdk.view.BaseDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class Main_idcard_Dialog extends BaseDialog {

    private EditText mName;
    private EditText mIdCard;
    private Button mBtnVerification;
    private ImageView mIvBack;
    /**
     * Set per instance, so a dialog that getInstance creates for another context starts without a
     * callback until this setter is called again.
     */
    private CertificationCallback mCertificationCallback;
    private static Main_idcard_Dialog main_idcard_Dialog;
    /**
     * Static, so it is shared by every instance and is notified whenever the back icon closes any
     * of them.
     */
    private static OnStatusAccountLiener snStatusAccountLiener;
    private TextView mTvTitle;
    private String bd_name;
    private String bd_idcard;
    /**
     * Read once in findViewById and defaulting to "0" when the preference is absent; "0" is the
     * value that lets the user leave.
     */
    private String forceAdultVerify;
    private Context mContext;
    private Button mBtnForgetPassWord;

    /**
     * Singleton per context; another context gets a new dialog. The context must be an Activity,
     * because onClick casts it.
     */
    public static Main_idcard_Dialog getInstance(Context context) {
        if (main_idcard_Dialog == null || main_idcard_Dialog.mContext != context) {
            // The lock is taken on another dialog class, and the null and context check is
            // repeated inside it so two threads do not both build an instance.
            synchronized (Main_account_dialog.class) {
                if (main_idcard_Dialog == null || main_idcard_Dialog.mContext != context) {
                    main_idcard_Dialog = new Main_idcard_Dialog(context);
                }
            }
        }
        return main_idcard_Dialog;
    }

    public Main_idcard_Dialog(Context context) {
        super(context, 1.00f);
        mContext = context;
    }

    public void setCertificationCallback(CertificationCallback certificationCallback) {
        this.mCertificationCallback = certificationCallback;
    }

    public static void callback(OnStatusAccountLiener accountLiener){
        snStatusAccountLiener = accountLiener ;
    }

    @Override
    protected void loadLayout() {
        setContentView("yx_main_idcard");
    }

    @Override
    protected void findViewById() {
        mName = findViewById(XResourceUtil.getId(getContext(), "et_name"));
        mIdCard = findViewById(XResourceUtil.getId(getContext(), "et_id_card"));
        mBtnVerification = findViewById(XResourceUtil.getId(getContext(), "btn_identity_verification"));
        mIvBack = findViewById(XResourceUtil.getId(getContext(), "iv_back"));
        mTvTitle = findViewById(XResourceUtil.getId(getContext(), "tv_title"));
        mTvTitle.setText("实名认证");
        forceAdultVerify = XPreferenceUtil.getPreference(mContext,"Force_adult_verify","0");
        // Only in the "0" case is the back icon made visible and the dialog made non-cancelable;
        // otherwise both keep their layout and default state.
        if (forceAdultVerify!=null && forceAdultVerify.equals("0")){
            setCancelable(false);
            mIvBack.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mBtnVerification.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        //强制单一输入汉字
        mName.addTextChangedListener(new TextWatcher() {
            String filtered;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed slice, so pasted text is filtered
                // too.
                String typed = mName.getText().toString();
                filtered = filterNonChinese(typed);
                // The setText call fires this watcher again, but the second pass finds the text
                // already filtered and stops, so this comparison prevents endless recursion.
                if (!typed.equals(filtered)) {
                    mName.setText(filtered);
                    // Puts the cursor after the last kept character.
                    mName.setSelection(filtered.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 过滤掉非汉字字符
     */
    public static String filterNonChinese(String str) throws PatternSyntaxException {
        String regEx = "[^\u4E00-\u9FA5]"; // 按Unicode编码来判断中文汉字
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // Removes every character outside U+4E00 to U+9FA5, so for example "Li 李a明1" becomes "李明".
        return m.replaceAll("").trim();
    }

    @Override
    public void onBackPressed() {
        if (forceAdultVerify!=null && forceAdultVerify.equals("0")){
            setCancelable(false);
            mIvBack.setVisibility(View.VISIBLE);
        }
        // With a null preference neither branch runs and the back key does nothing.
        if (forceAdultVerify!=null){
            if (forceAdultVerify.equals("0")){
                // After the base back handling, the result code shows whether verification already
                // succeeded: 1 if is_real_auth is set, otherwise 404.
                super.onBackPressed();
                if (MasterAPI.getInstance().is_real_auth) {
                    if (mCertificationCallback != null) {
                        mCertificationCallback.onResult(1, "实名认证成功");
                    }
                } else {
                    if (mCertificationCallback != null) {
                        mCertificationCallback.onResult(404, "您未完成实名认证");
                    }
                }
            }else {
                ToastUtils.toastLong(mContext , "请实名认证，再继续游戏！");
            }
        }
    }

    /**
     * The 18-character branch needs at least 10 characters and the other branch at least 8, or
     * substring throws; non-digit characters there make parseInt throw.
     */
    public static int idNumberToAge(String idNumber){
        int length=idNumber.length();
        String birthYear="";
        //校验年龄
        if(length==18){
            // Indices 6 to 9 hold the birth year, and the result is the current year minus it,
            // ignoring month and day.
            birthYear= idNumber.substring(6,10);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
            int age=Integer.parseInt(sdf.format(new Date()))-Integer.parseInt(birthYear);
            return age;
        } else {  //旧身份证处理方式
            // For any other length, the two characters at indices 6 and 7 are returned as parsed,
            // without being subtracted from the current year.
            birthYear = idNumber.substring(6,8);
            return Integer.parseInt(birthYear);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
            // Closing by the icon counts as declining verification: the account listener is still
            // told succeed, while the certification callback gets 404.
            dismiss();
            if(snStatusAccountLiener != null){
                snStatusAccountLiener.succeed();
            }
            if (mCertificationCallback != null) {
                mCertificationCallback.onResult(404, "未实名认证,加入防沉迷");
            }
        } else if (v.getId() == XResourceUtil.getId(getContext(), "btn_identity_verification")) {
            bd_name = mName.getText().toString();
            bd_idcard = mIdCard.getText().toString();
            // Only emptiness is checked; no format check is made before sending.
            if (TextUtils.isEmpty(bd_name)) {
                ToastUtils.toastShort(mContext, "请输入您的姓名");
                return;
            }
            if (TextUtils.isEmpty(bd_idcard)) {
                ToastUtils.toastShort(mContext, "您还没输入身份证号码");
                return;
            }
            //自动认证
            LoginModel model = new LoginModel((Activity) mContext);
            // The LoginModel above needs mContext to be an Activity, or the cast throws
            // ClassCastException.
            JSONObject object = new JSONObject();
            try {
                object.put("bd_name",bd_name);
                object.put("bd_idcard",bd_idcard);
            } catch (JSONException e) {
                // A put failure is only logged, and the request is still sent with whatever fields
                // were added.
                e.printStackTrace();
            }
            model.bindIdCard(object, new DefNativeCallback<Response>() {
                @Override
                public void onResult(String json, Response response) {
                    // Status 0 means success; any other status leaves the dialog open so the user
                    // can correct the input.
                    if (response.getStatus() == 0) {
                        // Stores the ID number locally, then broadcasts action com.sp.userpage
                        // with type idcard so that receivers can refresh their verification state.
                        XPreferenceUtil.savePreference(mContext, "id_card", bd_idcard);
                        //实名认证状态刷新
                        Intent intent = new Intent();
                        intent.setAction("com.sp.userpage");
                        intent.putExtra("type", "idcard");
                        mContext.sendBroadcast(intent);
                        // Set before the callback runs, so code reacting to the result already
                        // sees the flag.
                        MasterAPI.getInstance().is_real_auth = true;
                        if (mCertificationCallback != null) {
                            mCertificationCallback.onResult(1, response.getMsg());
                        }
                        Main_idcard_Dialog.this.dismiss();
                    } else {
                        if (mCertificationCallback != null) {
                            // The flag is cleared only when a callback is registered.
                            MasterAPI.getInstance().is_real_auth = false;
                            mCertificationCallback.onResult(404, response.getMsg());
                        }
                    }
                    // The server message is shown as a toast for both outcomes.
                    ToastUtils.toastLong(mContext, response.getMsg());
                }
            });
        }
    }
}

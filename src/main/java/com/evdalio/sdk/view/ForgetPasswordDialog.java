/*
 * Runs a three-step password reset in a dialog. A picture challenge is fetched when processLogic
 * runs and again after step 0 or step 1 fails. The account and the picture answer go out as step
 * "0", and success there calls getCode, which sends step "1" to have a code sent. The code and the
 * new password then go out as step "2". The username field holds the account read at the last
 * step-0 or step-2 click, and getCode sends that value. Picture results reach the views only
 * through mHandler, so it must exist before any getImage call.
 */
package com.evdalio.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalio.sdk.HBView.view.Main_CustomerDialog;
import com.evdalio.sdk.entity.Account;
import com.evdalio.sdk.entity.ParamsGenerate;
import com.evdalio.sdk.http.OkHttp;
import com.evdalio.sdk.logic.Constant;
import com.evdalio.sdk.logic.DefNativeCallback;
import com.evdalio.sdk.logic.LoginModel;
import com.evdalio.sdk.utils.CommonUtil;
import com.evdalio.sdk.utils.ToastUtils;
import com.evdalio.sdk.utils.XResourceUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ForgetPasswordDialog extends BaseDialog {

    private EditText mEtUserName, mEtAnswer, mEtCode, mEtPassWord, mEtPsAgain;
    private Button mBtnForgetPassWord;
    private TextView mBtnCode;
    private ImageView mIvBack, mImAnswer;
    private TextView mTvAnswer, mTvTitle, mTvContactService;
    private Context mContext;
    private Handler mHandler;
    private LoginModel model;
    /**
     * Message codes for mHandler: SUCCESS carries the image bytes in obj, and FAIL carries
     * nothing.
     */
    private static final int SUCCESS = 1, FAIL = 2;
    /**
     * Account kept between the step-0 click and getCode, so step 1 sends the name read at that
     * click rather than whatever the field holds later.
     */
    private String username;
    /**
     * Answer to the picture challenge, sent only with step 0.
     */
    private String captcha;

    public ForgetPasswordDialog(Context context) {
        super(context, true);
        mContext = context;
        // The cast means this dialog must be built with an Activity context, or a
        // ClassCastException is thrown here.
        model=new LoginModel((Activity)mContext);
    }

    @Override
    protected void loadLayout() {
        setContentView("yx_forget_password");
    }

    @Override
    protected void findViewById() {
        mEtUserName = findViewById(XResourceUtil.getId(getContext(), "et_account"));
        mEtAnswer = findViewById(XResourceUtil.getId(getContext(), "et_answer"));
        mEtCode = findViewById(XResourceUtil.getId(getContext(), "et_code"));
        mEtPassWord = findViewById(XResourceUtil.getId(getContext(), "et_password"));
        mEtPsAgain = findViewById(XResourceUtil.getId(getContext(), "et_password_again"));
        mImAnswer = findViewById(XResourceUtil.getId(getContext(), "img_answer"));
        mTvAnswer = findViewById(XResourceUtil.getId(getContext(), "tv_answer"));
        mTvTitle = findViewById(XResourceUtil.getId(getContext(), "tv_title"));
        mTvContactService = findViewById(XResourceUtil.getId(getContext(), "tv_contact_service"));
        mBtnCode = findViewById(XResourceUtil.getId(getContext(), "btn_code"));
        mBtnForgetPassWord = findViewById(XResourceUtil.getId(getContext(), "btn_forget_password"));
        mIvBack = findViewById(XResourceUtil.getId(getContext(), "iv_back"));


    }

    @Override
    protected void setListener() {
        mImAnswer.setOnClickListener(this);
        mBtnCode.setOnClickListener(this);
        mBtnForgetPassWord.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mTvAnswer.setOnClickListener(this);
        mImAnswer.setOnClickListener(this);
        mTvContactService.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        // Image results arrive through this handler, so views are only touched on the looper of
        // the thread that ran processLogic. SUCCESS shows the decoded picture, and FAIL shows the
        // text so the user can tap it to retry.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SUCCESS:
                        // decodeByteArray returns null for bytes it cannot decode, and the image
                        // view is then shown with no bitmap.
                        byte[] imageBytes = (byte[]) msg.obj;
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                        mImAnswer.setImageBitmap(bitmap);
                        mImAnswer.setVisibility(View.VISIBLE);
                        mTvAnswer.setVisibility(View.GONE);
                        break;
                    case FAIL:
                        mTvAnswer.setVisibility(View.VISIBLE);
                        mImAnswer.setVisibility(View.GONE);
                        break;
                }
            }
        };
        // The first picture is requested only after mHandler exists, because both callbacks post
        // to it.
        getImage();
    }

    /**
     * 获取问题验证码
     */
    private void getImage() {

        // A transport error and a non-successful HTTP status both end in FAIL, which shows the
        // tap-to-retry text.
        OkHttp.getInstance(mContext).get(Constant.IMG_CODE_URL , new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = mHandler.obtainMessage();
                message.what = FAIL;
                mHandler.sendMessage(message);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // isSuccessful covers HTTP codes 200 to 299, and any other status goes to FAIL
                // without reading the body.
                if (response.isSuccessful()) {
                    try {
                        // Reads the whole body into memory, and a read error here also yields
                        // FAIL.
                        byte[] imageBytes = response.body().bytes();
                        Message message = mHandler.obtainMessage();
                        message.obj = imageBytes;
                        message.what = SUCCESS;
                        mHandler.sendMessage(message);
                    } catch (IOException e) {
                        mHandler.sendEmptyMessage(FAIL);
                        e.printStackTrace();
                    }
                } else {
                    mHandler.sendEmptyMessage(FAIL);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each click looks up resource ids by the same names that findViewById used, so a renamed
        // layout id must change in both places.
        if (v.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
            dismiss();
        } else if (v.getId() == XResourceUtil.getId(getContext(), "btn_code")) {
            username = mEtUserName.getText().toString();
            captcha = mEtAnswer.getText().toString();
            if (TextUtils.isEmpty(username)) {
                ToastUtils.toastShort(mContext,"请输入您的账号");
                return;
            }
            if (TextUtils.isEmpty(captcha)) {
                ToastUtils.toastShort(mContext,"您还没输入图片中的答案");
                return;
            }
            // Step "0" checks the picture answer for this account before any code is sent.
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("captcha",captcha);
                jsonObject.put("username",username);
                jsonObject.put("step","0");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            model.getPasswordCode(jsonObject, new DefNativeCallback<com.evdalio.sdk.entity.Response>() {
                @Override
                public void onResult(String json, com.evdalio.sdk.entity.Response result) {
                    // Status 0 moves on to step 1, while any other status shows the server message
                    // and fetches a fresh picture.
                    if(result.getStatus()==0){
                       getCode();
                    }else {
                        getImage();//请求错误重新加载验证码图片
                        ToastUtils.toastLong(mContext,result.getMsg());
                    }
                }
            });
        } else if (v.getId() == XResourceUtil.getId(getContext(), "btn_forget_password")) {
            // Only the account, the code and matching entries are checked, so two empty password
            // fields count as matching.
            String code = mEtCode.getText().toString();
            String passWord = mEtPassWord.getText().toString();
            String passWordAgain = mEtPsAgain.getText().toString();
            username = mEtUserName.getText().toString();
            if (TextUtils.isEmpty(username)) {
                ToastUtils.toastShort(mContext,"请输入您的账号");
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.toastShort(mContext,"您还没输入验证码");
                return;
            }
            if (!passWord.equals(passWordAgain)) {
                ToastUtils.toastLong(mContext,"两次密码不一致");
                return;
            }
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("username",username);
                // Step "2" carries the received code and the new password, and getPassword also
                // gets a ParamsGenerate built from the context.
                jsonObject.put("step","2");
                jsonObject.put("code",code);
                jsonObject.put("password",passWord);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            model.getPassword(jsonObject, new ParamsGenerate(mContext), new DefNativeCallback<com.evdalio.sdk.entity.Response>() {
                @Override
                public void onResult(String json, com.evdalio.sdk.entity.Response result) {
                    // On status 0 the saved copy of this account has its stored password blanked
                    // and the login page is told by broadcast; without a saved account only the
                    // dialog closes.
                    if(result.getStatus()==0){
                        ToastUtils.toastShort(mContext,"密码修改成功");
                        Account account=CommonUtil.getLoginAccount(username);
                        if(account!=null){
                            account.setPassword("");
                            CommonUtil.saveLoginAccount(account);
                            Intent intent=new Intent();
                            intent.setAction("com.sp.loginpage");
                            intent.putExtra("Native","register");
                            getContext().sendBroadcast(intent);//登陆页面修改密码，移除原来密码
                        }
                        dismiss();
                    }
                    // Runs for every result, so on success the server message follows the success
                    // toast.
                    ToastUtils.toastLong(mContext,result.getMsg());
                }
            });
        } else if (v.getId() == XResourceUtil.getId(getContext(), "img_answer")) {
            // Tapping the picture, or the fallback text below, requests a new picture.
            getImage();
        } else if (v.getId() == XResourceUtil.getId(getContext(), "tv_answer")) {
            getImage();
        }else if(v.getId()==XResourceUtil.getId(getContext(),"tv_contact_service")){
            // This dialog closes before the customer-service dialog opens.
            dismiss();
            Main_CustomerDialog.getInstance(mContext).show();
        }
    }

    /**
     * Step "1" asks the server to send a code to the account stored in username.
     */
    private void getCode() {
        // The button stays disabled until the countdown ends or step 1 fails, so no second request
        // can start meanwhile.
        if (mBtnCode.isEnabled()) {
            mBtnCode.setEnabled(false);
        }
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("username",username);
            jsonObject.put("step","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        model.getPasswordCode(jsonObject, new DefNativeCallback<com.evdalio.sdk.entity.Response>() {
            @Override
            public void onResult(String json, com.evdalio.sdk.entity.Response result) {
                if (result.getStatus() == 0) {
                    ToastUtils.toastShort(mContext,"验证码发送成功，请注意查收");
                    // Counts down 60 seconds in 1-second ticks; with 42,300 ms left, integer
                    // division gives 42 and the label reads "42s".
                    new CountDownTimer(60 * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            mBtnCode.setText(millisUntilFinished / 1000 + "s");
                        }

                        @Override
                        public void onFinish() {
                            mBtnCode.setEnabled(true);
                            // After the minute the button is enabled again and its label is
                            // restored from the string resource.
                            mBtnCode.setText(getContext().getString(XResourceUtil.getStringId(getContext(), "yx_btn_validatecode")));
                        }
                    }.start();
                } else {
                    // On failure the button is re-enabled at once and a new picture loads, so the
                    // user repeats step 0 with a fresh answer.
                    getImage();//重新加载验证码图片
                    mBtnCode.setEnabled(true);
                    ToastUtils.toastLong(mContext,result.getMsg());
                }
            }


        });
    }
}

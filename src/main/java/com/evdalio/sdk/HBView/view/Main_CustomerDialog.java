/*
 * Customer service dialog that shows the support phone, QQ, QQ group and home page from
 * MasterAPI's config info, and opens each through an Intent when tapped. processLogic fills in the
 * labels, shows 暂无 and disables any row whose config value is empty, and picks the home page URL.
 * setListener wires the rows to callPhone, joinQQ and joinQQGroup, a browser view, or an in-app
 * web page, and wires the back icon to close the dialog. getInstance keeps one dialog per context,
 * and the static listener from callback gets succeed when the user leaves by the back key or the
 * back icon. When an activity cannot be started, the catch blocks show a toast, and in most cases
 * they also log the exception.
 */
package com.evdalio.sdk.HBView.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdalio.sdk.core.MainSDK;
import com.evdalio.sdk.core.MasterAPI;
import com.evdalio.sdk.master.OnStatusAccountLiener;
import com.evdalio.sdk.utils.PermissionUtils;
import com.evdalio.sdk.utils.ToastUtils;
import com.evdalio.sdk.utils.XCommUtil;
import com.evdalio.sdk.utils.XResourceUtil;
import com.evdalio.sdk.view.BaseDialog;

//客服dialog
public class Main_CustomerDialog extends BaseDialog {

    /**
     * One cached instance per context; another context gets a new dialog.
     */
    private static Main_CustomerDialog main_CustomerDialog;
    private TextView mTextView_callphone;//手机客服
    private TextView mTextView_weburl;//主页
    private TextView mTvTitle;
    private RelativeLayout mRelativeLayout_qq;//QQ
    private RelativeLayout mRelativeLayout_qq_group;//QQ群
    private ImageView mImageView_Back;
    private Button mButton_contact;
    private TextView mTxtCustomerServiceQQ, mTxtCustomerServiceQQGroup;
    private static OnStatusAccountLiener snStatusAccountLiener;
    /**
     * Holds a single space until processLogic replaces it with a mobile_site that starts with
     * http; the home page label and its tap both use whatever value it holds at that time.
     */
    private String service_url = " ";

    /**
     * Must be an Activity for callPhone, which casts it when passing it to the permission check.
     */
    protected Context mContext;

    public Main_CustomerDialog(Context context) {
        super(context, true);
        this.mContext = context;
    }

    public static Main_CustomerDialog getInstance(Context context) {
        if (main_CustomerDialog == null || main_CustomerDialog.mContext != context) {
            synchronized (Main_account_dialog.class) {
                if (main_CustomerDialog == null || main_CustomerDialog.mContext != context) {
                    main_CustomerDialog = new Main_CustomerDialog(context);
                }
            }
        }
        return main_CustomerDialog;
    }

    public static void callback(OnStatusAccountLiener accountLiener) {
        snStatusAccountLiener = accountLiener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void loadLayout() {
        setContentView("yx_main_dialog_customer");
        // The back key may close the dialog, handled in onBackPressed, but outside touches may
        // not.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);

    }

    @Override
    protected void findViewById() {
        mRelativeLayout_qq = findViewById(XResourceUtil
                .getId(mContext, "rlayout_qq"));
        mRelativeLayout_qq_group = findViewById(XResourceUtil
                .getId(mContext, "rlayout_qq_group"));

        mTextView_callphone = findViewById(XResourceUtil.getId(
                mContext, "txt_callPhone"));
        mTextView_weburl = findViewById(XResourceUtil.getId(
                mContext, "txt_web_url"));

        mImageView_Back = findViewById(XResourceUtil.getId(
                mContext, "iv_back"));
        mTvTitle = findViewById(XResourceUtil.getId(mContext, "tv_title"));
        mButton_contact = findViewById(XResourceUtil.getId(mContext, "btn_contact"));
        mTxtCustomerServiceQQ = findViewById(XResourceUtil.getId(mContext, "txt_customer_service_qq"));
        mTxtCustomerServiceQQGroup = findViewById(XResourceUtil.getId(mContext, "txt_customer_service_qq_group"));

    }

    @Override
    public void onBackPressed() {
        // Same exit path as the back icon: the dialog closes, then the shared listener, if set,
        // gets succeed.
        super.onBackPressed();
        dismiss();
        if (snStatusAccountLiener != null) {
            snStatusAccountLiener.succeed();
        }
    }

    @Override
    protected void setListener() {
        mTextView_callphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The config is read at tap time, not taken from the label; a row that
                // processLogic disabled does not respond to taps at all.
                callPhone(MasterAPI.getInstance().getConfigInfo().getGm_phone());

            }
        });

        mRelativeLayout_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinQQ(MasterAPI.getInstance().getConfigInfo().getGm_qq());

            }
        });

        mRelativeLayout_qq_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group key, not the group number shown in the label, is what joinQQGroup
                // appends to its URI.
                joinQQGroup(MasterAPI.getInstance().getConfigInfo().getGm_qq_group_key());
            }
        });

        mTextView_weburl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure to start the view activity, such as no app for the URL, lands in the
                // catch and ends in a toast.
                try {
                    Uri uri = Uri.parse(service_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.toastShort(mContext, "您未安装浏览器,无法打开网页,请'联系客服'进行解决");

                }

            }
        });

        mImageView_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (snStatusAccountLiener != null) {
                    snStatusAccountLiener.succeed();
                }
            }
        });

        mButton_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to the SDK base config's USER_SERVICE_URL when gm_url is empty or
                // does not start with http, e.g. a bare host name without a scheme.
                String appeal_url = MainSDK.getSdkBaseConfig().get("USER_SERVICE_URL");
                String url = MasterAPI.getInstance().getConfigInfo().getGm_url();
                if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
                    url = appeal_url;
                }

                // The page title comes from the yx_txt_appeal string resource; the last argument
                // is passed as null.
                XCommUtil.startWebViewActivity(mContext, mContext.getString(XResourceUtil.getStringId(mContext, "yx_txt_appeal")), url, null);

            }
        });
    }

    public void joinQQGroup(String key) {
        // A null or empty key stops here with a toast, so no intent is sent that ends with an
        // empty key.
        if (TextUtils.isEmpty(key)) {
            ToastUtils.toastLong(mContext, "暂时无法打开QQ群,请点击'联系客服'");
            return;
        }
        Intent intent = new Intent();
        // The key is appended as it is at the very end of this fixed URI string, with no further
        // encoding.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // No action is set, so the intent resolves on the data URI alone; if nothing handles it,
        // the catch shows a toast without logging.
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            ToastUtils.toastLong(mContext, "未安装手Q或安装的版本不支持");

        }
    }

    public void joinQQ(String qq) {
        // Unlike joinQQGroup there is no empty check here; the row is disabled when the number is
        // empty, and a failed start ends in a toast.
        try {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.toastLong(mContext, "请检查是否安装QQ");
        }

    }

    public void callPhone(String phone) {
        // Returns early until CALL_PHONE is granted, passing request code 203 to the permission
        // helper; this method does not retry, so the user must tap again after granting.
        if (!PermissionUtils.checkPermissionAndRequest((Activity) mContext, Manifest.permission.CALL_PHONE, 203)) {
            return;
        }
        try {
            // ACTION_CALL places the call directly, which is why the permission check above is
            // needed; any exception, such as a missing dialer, ends in the toast.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.toastLong(mContext, "您的手机暂时无法拨打客服电话");

        }


    }

    @Override
    protected void processLogic() {
        mTvTitle.setText(mContext.getString(XResourceUtil.getStringId(mContext, "yx_customer_service")));
        String gm_phone = MasterAPI.getInstance().getConfigInfo().getGm_phone();
        // Each empty contact value shows 暂无 and disables its row; e.g. an empty gm_phone gives the
        // phone label followed by " :暂无" and a row that ignores taps.
        if (TextUtils.isEmpty(gm_phone)) {
            gm_phone = "暂无";
            mTextView_callphone.setEnabled(false);
        }
        String phoneNumber = mContext.getString(XResourceUtil.getStringId(mContext, "yx_phone_number")) + " :" + gm_phone;
        mTextView_callphone.setText(phoneNumber);

        String gm_qq = MasterAPI.getInstance().getConfigInfo().getGm_qq();
            if (TextUtils.isEmpty(gm_qq)) {
            gm_qq = "暂无";
            mRelativeLayout_qq.setEnabled(false);
        }
        String qqNumber = mContext.getString(XResourceUtil.getStringId(mContext, "yx_txt_server")) + "QQ :" + gm_qq;
        mTxtCustomerServiceQQ.setText(qqNumber);

        String gm_qq_group = MasterAPI.getInstance().getConfigInfo().getGm_qq_group();
        if (TextUtils.isEmpty(gm_qq_group)) {
            gm_qq_group = "暂无";
            mRelativeLayout_qq_group.setEnabled(false);
        }
        String qqNumberGroup = mContext.getString(XResourceUtil.getStringId(mContext, "yx_txt_server")) + "QQ群 :" + gm_qq_group;
        mTxtCustomerServiceQQGroup.setText(qqNumberGroup);

        String mobile_site = MasterAPI.getInstance().getConfigInfo().getMobile_site();
        // Only a non-empty mobile_site starting with http replaces the default; otherwise the
        // label shows the default value.
        if (!TextUtils.isEmpty(mobile_site) && mobile_site.startsWith("http")) {
            service_url = mobile_site;
        }

        String homeurl = "主页 ：" + service_url;
        mTextView_weburl.setText("" + homeurl);


    }

    @Override
    public void onClick(View v) {

    }


}

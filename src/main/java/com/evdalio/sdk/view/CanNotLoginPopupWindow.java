/*
 * Popup offering three ways out of a failed login: a forgotten-password dialog, a
 * forgotten-account dialog and the customer dialog. The overrides fill hooks of BasePopupWindow:
 * the content comes from a layout looked up by name, the three text views are found by resource
 * name and routed to this class's onClick, and processLogic measures the content so that
 * showUpOnCenter can place the popup by its measured size. Each choice opens its dialog and then
 * dismisses the popup with its animation.
 */
package com.evdalio.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdalio.sdk.HBView.view.Main_CustomerDialog;
import com.evdalio.sdk.utils.XResourceUtil;

public class CanNotLoginPopupWindow extends BasePopupWindow {

    private TextView mTvForgetPassword;
    private TextView mTvForgetAccount;
    private TextView mTvContactUs;

    /**
     * layoutResId goes to the base class, while loadViewLayout sets the content from the layout
     * name "yx_can_not_login_pop".
     */
    public CanNotLoginPopupWindow(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    public void loadViewLayout() {
        setContentView("yx_can_not_login_pop");
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void findViewById() {
        mTvForgetPassword = (TextView) findViewById(XResourceUtil.getId(mContext, "tv_forget_password"));
        mTvForgetAccount = (TextView) findViewById(XResourceUtil.getId(mContext, "tv_forget_account"));
        mTvContactUs = (TextView) findViewById(XResourceUtil.getId(mContext, "tv_contact_us"));
    }

    @Override
    public void setListener() {
        mTvForgetPassword.setOnClickListener(this);
        mTvForgetAccount.setOnClickListener(this);
        mTvContactUs.setOnClickListener(this);
    }

    @Override
    public void processLogic() {
        //measure(真正显示出来的宽)完成之后才能拿到宽高
        mContentView.measure(makeDropDownMeasureSpec(getWidth()),
                makeDropDownMeasureSpec(getHeight()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == XResourceUtil.getId(mContext, "tv_forget_password")) {
            ForgetPasswordDialog forgetPasswordDlg = new ForgetPasswordDialog(mContext);
            forgetPasswordDlg.show();
            dismissAnimation();
        } else if (v.getId() == XResourceUtil.getId(mContext, "tv_contact_us")) {
            Main_CustomerDialog.getInstance(mContext).show();
            dismissAnimation();
        } else if (v.getId() == XResourceUtil.getId(mContext, "tv_forget_account")) {
            ForgetAccountDialog forgetAccountDlg = new ForgetAccountDialog(mContext);
            forgetAccountDlg.show();
            dismissAnimation();
        }
    }


    public void showUpOnCenter(View v) {
        //计算一下pop的相对v的位置
        int xoff = -(getContentView().getMeasuredWidth());
        // Example: with content measured at 300 by 200 and an anchor 40 high, xoff is -300 and
        // yoff is -(200 + 280) = -480. This moves the popup left by its own width and up by its
        // height plus seven anchor heights. It relies on processLogic having measured first;
        // before that, both measured sizes are 0.
        int yoff = -(getContentView().getMeasuredHeight() + v.getHeight() * 7);
        PopupWindowCompat.showAsDropDown(this, v, xoff, yoff, Gravity.START);
    }

    /**
     * WRAP_CONTENT is measured as UNSPECIFIED. Any other value, MATCH_PARENT (-1) included, is
     * measured EXACTLY, with getSize keeping only the low 30 bits of the value.
     */
    private static int makeDropDownMeasureSpec(int layoutSize) {
        int mode;
        if (layoutSize == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        } else {
            mode = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(layoutSize), mode);
    }
}

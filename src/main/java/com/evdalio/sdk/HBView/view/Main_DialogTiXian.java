/*
 * Cash-out dialog. It shows the balance it was given, checks the typed amount, and posts that
 * amount with the user name and game id to the server. A status 0 answer closes it. The back key,
 * the back icon and a successful cash-out all go through leave, which dismisses the dialog and
 * runs the shared static listener. Views are found by resource name, and onClick serves both
 * buttons.
 */
package com.evdalio.sdk.HBView.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdalio.sdk.core.MasterAPI;
import com.evdalio.sdk.entity.ParamsGenerate;
import com.evdalio.sdk.entity.Response;
import com.evdalio.sdk.http.OKHttpCallback;
import com.evdalio.sdk.http.OkHttp;
import com.evdalio.sdk.http.OkHttpParams;
import com.evdalio.sdk.logic.Constant;
import com.evdalio.sdk.master.OnStatusAccountLiener;
import com.evdalio.sdk.utils.ToastUtils;
import com.evdalio.sdk.view.BaseDialog;

/**
 * 提现: cashes out part of the game balance. An empty amount or one above the balance is refused;
 * otherwise the amount goes to Constant.PAY_USER_CASH with type "cash".
 */
public class Main_DialogTiXian extends BaseDialog {

    /**
     * Static, so it is set through callback() and shared by every dialog until replaced. While it
     * is null, leaving only dismisses.
     */
    private static OnStatusAccountLiener snStatusAccountLiener;
    private Context mContext;
    /**
     * The highest amount accepted, also shown in yuan on the balance label.
     */
    private double mBalance;
    private EditText mEtMoney;
    private View mIvBack, mBtnTiXian;

    public Main_DialogTiXian(Context context, double balance) {
        super(context, 1.0f);
        mContext = context;
        mBalance = balance;
    }

    /**
     * One listener for all instances; it runs when the dialog is left or the cash-out succeeds, so
     * the caller can show itself again.
     */
    public static void callback(OnStatusAccountLiener onStatusAccountLiener) {
        snStatusAccountLiener = onStatusAccountLiener;
    }

    @Override
    protected void loadLayout() {
        setContentView("yx_tixian");
    }

    @Override
    protected void findViewById() {
        mEtMoney = (EditText) findViewById("et_money");
        mIvBack = findViewById("iv_back");
        mBtnTiXian = findViewById("btn_tixian");
        ((TextView) findViewById("tv_balance")).setText("可提现余额: " + mBalance + " 元");
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        // The dialog itself handles both clicks, and onClick tells the buttons apart by view.
        mBtnTiXian.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs the listener as well, so the back key acts like the back icon.
        leave();
    }

    private void leave() {
        dismiss();
        if (snStatusAccountLiener != null) {
            snStatusAccountLiener.succeed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mIvBack) {
            leave();
            return;
        }
        // Blank or non-numeric text such as "" or "abc" fails to parse and gets the enter-amount
        // toast.
        String money = mEtMoney.getText().toString().trim();
        double amount;
        try {
            amount = Double.parseDouble(money);
        } catch (NumberFormatException e) {
            ToastUtils.toastShort(mContext, "请输入提现金额");
            return;
        }
        // Example: with a balance of 10.5, "12" is refused. "10.5" passes, because only amounts
        // above the balance are refused.
        if (amount > mBalance) {
            ToastUtils.toastShort(mContext, "提现金额不能大于可提现余额");
            return;
        }
        ParamsGenerate paramsGenerate = new ParamsGenerate(mContext);
        paramsGenerate.put("username", MasterAPI.getInstance().getUsername());
        paramsGenerate.put("json", "1");
        paramsGenerate.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
        paramsGenerate.put("type", "cash");
        // The trimmed text is sent exactly as typed, not the parsed double, so "05" is posted as
        // "05".
        paramsGenerate.put("money", money);
        OkHttpParams params = new OkHttpParams();
        // The generated parameters for the cash-out action travel inside one "data" field.
        params.put("data", paramsGenerate.getHttpParams(Constant.PAY_USER_CASH, 1));
        OkHttp.getInstance(mContext).post(paramsGenerate.getPrefixURL(Constant.BASE_URL), params, true, new OKHttpCallback<Response>() {
            @Override
            public void onSuccess(String json, Response response) {
                ToastUtils.toastShort(mContext, response.getMsg());
                // The server's message is shown for every answer. Only status 0 closes the dialog
                // and runs the listener.
                if (response.getStatus() == 0) {
                    leave();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A network error shows the exception message and leaves the dialog open, so the
                // user can try again.
                ToastUtils.toastShort(mContext, e.getMessage());
            }
        });
    }
}
